/*
 * ButterKnife binding for AddGuest: the constructor looks up seven views in the source view and
 * stores them in the activity's fields. It also gives the delete, submit and close views
 * debouncing click listeners that call deleteWasClicked, submitWasClicked and closeWasClicked.
 * unbind reverses all of this and can only be called once.
 */
package io.flier.activities.popup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class AddGuest_ViewBinding<T extends AddGuest> implements Unbinder {
  /**
   * Set back to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * This field and the two below keep the views that were given click listeners, so unbind can
   * detach them.
   */
  private View view2131624875;

  private View view2131624872;

  private View view2131624874;

  @UiThread
  public AddGuest_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error ButterKnife raises when the view is missing or
    // has the wrong type.
    target.flName = Utils.findRequiredViewAsType(source, R.id.popup_add_guest_fl_name, "field 'flName'", FloatLabel.class);
    target.flCompany = Utils.findRequiredViewAsType(source, R.id.popup_add_guest_fl_company, "field 'flCompany'", FloatLabel.class);
    target.flEmail = Utils.findRequiredViewAsType(source, R.id.popup_add_guest_fl_email, "field 'flEmail'", FloatLabel.class);
    target.pbLoader = Utils.findRequiredViewAsType(source, R.id.popup_add_guest_pgb_loader, "field 'pbLoader'", ProgressBar.class);
    // The delete view serves both a field and a click handler, so it is looked up once, then cast
    // for the field and given the listener.
    view = Utils.findRequiredView(source, R.id.popup_add_guest_delete, "field 'ivDelete' and method 'deleteWasClicked'");
    target.ivDelete = Utils.castView(view, R.id.popup_add_guest_delete, "field 'ivDelete'", ImageView.class);
    view2131624875 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteWasClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.popup_add_guest_btn_add_guest, "field 'btnSubmit' and method 'submitWasClicked'");
    target.btnSubmit = Utils.castView(view, R.id.popup_add_guest_btn_add_guest, "field 'btnSubmit'", Button.class);
    view2131624872 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitWasClicked();
      }
    });
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.popup_add_guest_tv_header, "field 'tvHeader'", TextView.class);
    // The close view gets only a click handler and is not stored in any field of the activity.
    view = Utils.findRequiredView(source, R.id.popup_add_guest_close, "method 'closeWasClicked'");
    view2131624874 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeWasClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flName = null;
    target.flCompany = null;
    target.flEmail = null;
    target.pbLoader = null;
    target.ivDelete = null;
    target.btnSubmit = null;
    target.tvHeader = null;

    view2131624875.setOnClickListener(null);
    view2131624875 = null;
    view2131624872.setOnClickListener(null);
    view2131624872 = null;
    view2131624874.setOnClickListener(null);
    view2131624874 = null;

    this.target = null;
  }
}
