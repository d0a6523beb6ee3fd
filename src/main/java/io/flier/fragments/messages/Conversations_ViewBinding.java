/*
 * Binds the list, refresh layout and empty layout fields of Conversations from a view hierarchy,
 * and sends clicks on the empty-layout button to emptyLayoutButtonClicked. The constructor must
 * run before the fragment uses those fields. unbind nulls the fields, detaches the listener and
 * clears target, so it can run only once.
 */
package io.flier.fragments.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.EmptyLayout;

public class Conversations_ViewBinding<T extends Conversations> implements Unbinder {
  protected T target;

  private View view2131493156;

  @UiThread
  public Conversations_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or if the view is of a different type than asked.
    target.rvMessages = Utils.findRequiredViewAsType(source, R.id.frag_arch_msg_list, "field 'rvMessages'", RecyclerView.class);
    target.sRefreshLayout = Utils.findRequiredViewAsType(source, R.id.frag_arch_swipelayout, "field 'sRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.frag_arch_msg_emptylayout, "field 'emptyLayout'", EmptyLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.empty_layout_button, "method 'emptyLayoutButtonClicked'");
    view2131493156 = view;
    // DebouncingOnClickListener ignores a click that comes right after another one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emptyLayoutButtonClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvMessages = null;
    target.sRefreshLayout = null;
    target.emptyLayout = null;

    view2131493156.setOnClickListener(null);
    view2131493156 = null;

    this.target = null;
  }
}
