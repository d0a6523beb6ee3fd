/*
 * Binds ConnectionsList's views and click handler. The constructor looks up emptyLayout and the
 * empty-layout button, failing if either is missing, and routes button clicks through a debouncing
 * listener to emptyLayoutButtonClicked. unbind clears the field and the listener.
 */
package io.flier.fragments.connections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.EmptyLayout;

public class ConnectionsList_ViewBinding<T extends ConnectionsList> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View emptyLayoutButton;

  @UiThread
  public ConnectionsList_ViewBinding(final T target, View source) {
    this.target = target;

    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.frag_cons_emptylayout, "field 'emptyLayout'", EmptyLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.empty_layout_button, "method 'emptyLayoutButtonClicked'");
    emptyLayoutButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emptyLayoutButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emptyLayout = null;

    emptyLayoutButton.setOnClickListener(null);
    emptyLayoutButton = null;

    this.target = null;
  }
}
