/*
 * Wires an EventSync to its layout. The constructor fills the spinner, both layouts, the success
 * text and the sync button fields, and attaches click handlers to the allow-sync, not-now and
 * got-it buttons. unbind clears the fields and the listeners and can run only once, after which
 * target is null.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import io.flier.flierapp.R;

public class EventSync_ViewBinding<T extends EventSync> implements Unbinder {
  protected T target;

  private View view2131624217;

  private View view2131624218;

  /**
   * The three clickable views are held so unbind can remove their listeners; each field keeps the
   * view of one button.
   */
  private View view2131624214;

  @UiThread
  public EventSync_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field description if the id is absent or its
    // view has another type.
    target.spinnerCalendars = Utils.findRequiredViewAsType(source, R.id.act_event_sync_spinner, "field 'spinnerCalendars'", MaterialBetterSpinner.class);
    target.llSelectCalendar = Utils.findRequiredViewAsType(source, R.id.act_event_sync_ll_select_calendar, "field 'llSelectCalendar'", LinearLayout.class);
    target.llSuccess = Utils.findRequiredViewAsType(source, R.id.act_event_sync_ll_success, "field 'llSuccess'", LinearLayout.class);
    target.tvSuccessText = Utils.findRequiredViewAsType(source, R.id.act_event_sync_tv_success, "field 'tvSuccessText'", TextView.class);
    // The allow-sync button is both a field and a click target, so one lookup serves both:
    // castView checks its type for the field, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.act_event_sync_btn_allow_sync, "field 'btnAllowSync' and method 'allowSyncClicked'");
    target.btnAllowSync = Utils.castView(view, R.id.act_event_sync_btn_allow_sync, "field 'btnAllowSync'", Button.class);
    view2131624217 = view;
    // Debouncing keeps a quick double tap from calling allowSyncClicked twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allowSyncClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_event_sync_btn_not_now, "method 'dismissPopup'");
    view2131624218 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissPopup();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_event_sync_btn_got_it, "method 'gotItClicked'");
    view2131624214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotItClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.spinnerCalendars = null;
    target.llSelectCalendar = null;
    target.llSuccess = null;
    target.tvSuccessText = null;
    // The fields are nulled first; the stored view references still reach the buttons for the
    // listener removal that follows.
    target.btnAllowSync = null;

    view2131624217.setOnClickListener(null);
    view2131624217 = null;
    view2131624218.setOnClickListener(null);
    view2131624218 = null;
    view2131624214.setOnClickListener(null);
    view2131624214 = null;

    this.target = null;
  }
}
