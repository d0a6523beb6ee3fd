/*
 * Binds OnBehalf's two containers and its RecyclerView from a root view, and routes debounced
 * clicks on the close view to closeClicked, per ButterKnife's Unbinder. unbind nulls those fields,
 * removes the listener and drops the target. A second call throws IllegalStateException because
 * target is already null.
 */
package io.flier.activities.popup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class OnBehalf_ViewBinding<T extends OnBehalf> implements Unbinder {
  /**
   * The target has no field for this view, so it is kept here only to let unbind remove its
   * listener.
   */
  private View closeView;

protected T target;

  @UiThread
  public OnBehalf_ViewBinding(T target, View source) {
    this.target = target;

    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.pop_onbehalf_container, "field 'rlContainer'", RelativeLayout.class);
    target.rlInnerContainer = Utils.findRequiredViewAsType(source, R.id.pop_onbehalf_inner_container, "field 'rlInnerContainer'", RelativeLayout.class);
    target.recView = Utils.findRequiredViewAsType(source, R.id.pop_onbehalf_recv_contentlist, "field 'recView'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.pop_onbehalf_close, "method 'closeClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlContainer = null;
    target.rlInnerContainer = null;
    target.recView = null;

    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
