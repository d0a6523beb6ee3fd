/*
 * Connects a ShareHistory activity to its layout: it finds five required views and stores them on
 * the target, and it wires the close icon to closeClicked through a debounced listener. unbind,
 * called once, clears those fields and detaches that listener.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.EmptyLayout;

public class ShareHistory_ViewBinding<T extends ShareHistory> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the close listener, because the target has no field for this
   * view.
   */
  private View closeView;

  /**
   * Each lookup throws if its id is missing from source, and each cast throws if the view has
   * another type. The binding therefore fails at once on a layout mismatch.
   */
  @UiThread
  public ShareHistory_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.act_share_history_emptylayout, "field 'emptyLayout'");
    target.emptyLayout = Utils.castView(view, R.id.act_share_history_emptylayout, "field 'emptyLayout'", EmptyLayout.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_recyclerview, "field 'recyclerView'");
    target.recyclerView = Utils.castView(view, R.id.act_share_history_recyclerview, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_loader, "field 'pgbLoader'");
    target.pgbLoader = Utils.castView(view, R.id.act_share_history_loader, "field 'pgbLoader'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_swipelayout, "field 'sRefreshLayout'");
    target.sRefreshLayout = Utils.castView(view, R.id.act_share_history_swipelayout, "field 'sRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_tv_header, "field 'tvHeader'");
    target.tvHeader = Utils.castView(view, R.id.act_share_history_tv_header, "field 'tvHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_iv_close, "method 'closeClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
  }

  /**
   * A second call finds target null and throws. The target is cleared last so that the guard
   * holds.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emptyLayout = null;
    target.recyclerView = null;
    target.pgbLoader = null;
    target.sRefreshLayout = null;
    target.tvHeader = null;

    // Detaching the listener stops a tap from reaching the target through the captured reference
    // after unbind.
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
