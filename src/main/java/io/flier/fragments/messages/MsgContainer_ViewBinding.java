/*
 * Binds the add button and pager fields of MsgContainer from a view hierarchy, and sends
 * add-button clicks through a debouncing listener to addClicked. unbind nulls both fields,
 * detaches the listener and clears target, so calling it twice throws.
 */
package io.flier.fragments.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class MsgContainer_ViewBinding<T extends MsgContainer> implements Unbinder {
  protected T target;

  private View view2131493170;

  @UiThread
  public MsgContainer_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The add view is looked up once and serves both as the btnAdd field and as the click source.
    // castView throws if it is not a Button.
    view = Utils.findRequiredView(source, R.id.frag_msg_container_add, "field 'btnAdd' and method 'addClicked'");
    target.btnAdd = Utils.castView(view, R.id.frag_msg_container_add, "field 'btnAdd'", Button.class);
    view2131493170 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addClicked();
      }
    });
    // The pager lookup throws if source lacks this id or if the view is not a ViewPager.
    target.pager = Utils.findRequiredViewAsType(source, R.id.frag_msg_container_viewpager, "field 'pager'", ViewPager.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnAdd = null;
    target.pager = null;

    view2131493170.setOnClickListener(null);
    view2131493170 = null;

    this.target = null;
  }
}
