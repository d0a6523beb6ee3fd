/*
 * Wires an EventCheckin to its layout. The constructor fills the three view fields and routes
 * clicks on the right and left buttons to doneClicked and rightClicked. unbind reverses all of it
 * and can run only once.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class EventCheckin_ViewBinding<T extends EventCheckin> implements Unbinder {
  protected T target;

  /**
   * The two button views are kept so unbind can detach their click listeners.
   */
  private View view2131624211;

  private View view2131624209;

  @UiThread
  public EventCheckin_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the quoted field if the id is missing from the layout
    // or belongs to another view type.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.act_event_checkin_et_search, "field 'etSearch'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.act_event_checkin_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.tvEventHeader = Utils.findRequiredViewAsType(source, R.id.act_event_checkin_tv_event, "field 'tvEventHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.act_event_checkin_btn_right, "method 'doneClicked'");
    view2131624211 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // does not call doneClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_event_checkin_btn_left, "method 'rightClicked'");
    view2131624209 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etSearch = null;
    target.recyclerView = null;
    target.tvEventHeader = null;

    view2131624211.setOnClickListener(null);
    view2131624211 = null;
    view2131624209.setOnClickListener(null);
    view2131624209 = null;

    this.target = null;
  }
}
