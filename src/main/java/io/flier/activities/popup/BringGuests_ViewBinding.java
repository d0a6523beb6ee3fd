/*
 * ButterKnife binding for BringGuests: the constructor finds the description, see-guests and close
 * views. It also gives the see-guests, close and add-guest views debouncing click listeners that
 * call the activity's handlers. unbind clears the fields and listeners and may be called only
 * once.
 */
package io.flier.activities.popup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class BringGuests_ViewBinding<T extends BringGuests> implements Unbinder {
  protected T target;

  /**
   * This field and the two below keep the clicked views so unbind can remove their listeners.
   */
  private View view2131624879;

  private View view2131624882;

  private View view2131624880;

  @UiThread
  public BringGuests_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.popup_bring_guests_tv_desc, "field 'tvDesc'", TextView.class);
    // The see-guests and close views each serve as both a field and a click target, so they are
    // found once and then cast.
    view = Utils.findRequiredView(source, R.id.popup_bring_guests_btn_see_guests, "field 'btnSeeGuests' and method 'seeGuestsClicked'");
    target.btnSeeGuests = Utils.castView(view, R.id.popup_bring_guests_btn_see_guests, "field 'btnSeeGuests'", Button.class);
    view2131624879 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seeGuestsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.popup_bring_guests_close, "field 'ivClose' and method 'closeClicked'");
    target.ivClose = Utils.castView(view, R.id.popup_bring_guests_close, "field 'ivClose'", ImageView.class);
    view2131624882 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
    // The add-guest button has a click handler but no field in the activity.
    view = Utils.findRequiredView(source, R.id.popup_bring_guests_btn_add_guest, "method 'addGuestClicked'");
    view2131624880 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addGuestClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDesc = null;
    target.btnSeeGuests = null;
    target.ivClose = null;

    view2131624879.setOnClickListener(null);
    view2131624879 = null;
    view2131624882.setOnClickListener(null);
    view2131624882 = null;
    view2131624880.setOnClickListener(null);
    view2131624880 = null;

    this.target = null;
  }
}
