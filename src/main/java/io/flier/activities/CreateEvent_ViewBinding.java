/*
 * Wires the views of a CreateEvent screen to its fields and handlers, and clears them again in
 * unbind. The constructor looks up each required view in source and casts it into a target field;
 * for views with a handler it also keeps the view in a private field and sets a listener that
 * forwards to a target method. The location field gets a touch listener whose return value comes
 * from locationClicked, the rest get click listeners. unbind nulls the target fields, removes each
 * listener and then drops target, so it can run once.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import io.flier.flierapp.R;
import io.flier.layout.Pulse;

/**
 * Fields written here, such as spinnerGroups, must not be private in CreateEvent, since this class
 * assigns them directly from the same package.
 */
public class CreateEvent_ViewBinding<T extends CreateEvent> implements Unbinder {
  protected T target;

  /**
   * Each of these keeps a view that has a listener attached so unbind can detach it; views without
   * handlers are stored only on target.
   */
  private View etLocationView;
  private View startDateView;
  private View startTimeView;
  private View endDateView;
  private View endTimeView;
  private View rsvpBeforeView;
  private View allowGuestView;
  private View rsvpDateView;
  private View attachFileView;
  private View findOnGoogleView;
  private View closeView;
  private View saveView;

  /**
   * Must run on the UI thread; findRequiredView throws if an id is absent from source, so the
   * layout needs every id listed, and the quoted text names the field or method for that error.
   */
  @UiThread
  public CreateEvent_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.spinnerGroups = Utils.findRequiredViewAsType(source, R.id.act_create_event_spinner, "field 'spinnerGroups'", MaterialBetterSpinner.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.act_create_event_tv_header, "field 'tvHeader'", TextView.class);
    // etLocation is first found as a plain View and then cast, because the same view also gets a
    // listener and is kept in etLocationView.
    view = Utils.findRequiredView(source, R.id.act_create_event_et_location, "field 'etLocation' and method 'locationClicked'");
    target.etLocation = Utils.castView(view, R.id.act_create_event_et_location, "field 'etLocation'", EditText.class);
    etLocationView = view;
    // A touch listener, not a click listener: locationClicked sees every touch event, and its
    // boolean tells Android whether the event was consumed, so returning true keeps the EditText
    // from handling that touch itself.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.locationClicked(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_event_tv_startdate, "field 'tvStartDate' and method 'startDateClicked'");
    target.tvStartDate = Utils.castView(view, R.id.act_create_event_tv_startdate, "field 'tvStartDate'", TextView.class);
    startDateView = view;
    // Like the other click handlers here, this uses ButterKnife's debouncing listener, so taps
    // landing together are collapsed before reaching startDateClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_event_tv_starttime, "field 'tvStartTime' and method 'startTimeClicked'");
    target.tvStartTime = Utils.castView(view, R.id.act_create_event_tv_starttime, "field 'tvStartTime'", TextView.class);
    startTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startTimeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_event_tv_enddate, "field 'tvEnddate' and method 'endDateClicked'");
    target.tvEnddate = Utils.castView(view, R.id.act_create_event_tv_enddate, "field 'tvEnddate'", TextView.class);
    endDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_event_tv_endtime, "field 'tvEndtime' and method 'endTimeClicked'");
    target.tvEndtime = Utils.castView(view, R.id.act_create_event_tv_endtime, "field 'tvEndtime'", TextView.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endTimeClicked();
      }
    });
    // Title and description have no handler, so they are cast straight from source with
    // findRequiredViewAsType and not kept for unbind.
    target.etEventTitle = Utils.findRequiredViewAsType(source, R.id.act_create_event_et_title, "field 'etEventTitle'", EditText.class);
    target.etDesc = Utils.findRequiredViewAsType(source, R.id.act_create_event_et_desc, "field 'etDesc'", EditText.class);
    // The stored view is named after the method rsvpBeforeClicked, not the field ivRsvpDate; it is
    // a different view from the rsvpdate text view bound below.
    view = Utils.findRequiredView(source, R.id.act_create_event_iv_rsvpdate, "field 'ivRsvpDate' and method 'rsvpBeforeClicked'");
    target.ivRsvpDate = Utils.castView(view, R.id.act_create_event_iv_rsvpdate, "field 'ivRsvpDate'", ImageView.class);
    rsvpBeforeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rsvpBeforeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_event_iv_allow_guests, "field 'ivAllowGuest' and method 'allowGuestClicked'");
    target.ivAllowGuest = Utils.castView(view, R.id.act_create_event_iv_allow_guests, "field 'ivAllowGuest'", ImageView.class);
    allowGuestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allowGuestClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_event_tv_rsvpdate, "field 'tvRsvpDate' and method 'rsvpDateClicked'");
    target.tvRsvpDate = Utils.castView(view, R.id.act_create_event_tv_rsvpdate, "field 'tvRsvpDate'", TextView.class);
    rsvpDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rsvpDateClicked();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.act_create_event_scrollview, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.act_create_event_btn_attach_file, "field 'btnAttachFile' and method 'attachFileClicked'");
    target.btnAttachFile = Utils.castView(view, R.id.act_create_event_btn_attach_file, "field 'btnAttachFile'", Button.class);
    attachFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachFileClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_event_btn_location, "field 'btnFindOnGoogle' and method 'findOnGoogle'");
    target.btnFindOnGoogle = Utils.castView(view, R.id.act_create_event_btn_location, "field 'btnFindOnGoogle'", Button.class);
    findOnGoogleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findOnGoogle();
      }
    });
    // pulse needs no listener, so only the target field is set.
    target.pulse = Utils.findRequiredViewAsType(source, R.id.act_create_event_loader, "field 'pulse'", Pulse.class);
    // Close and save have handlers but no target field, so only the private view fields hold them.
    view = Utils.findRequiredView(source, R.id.act_create_event_iv_close, "method 'closeClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_event_iv_save, "method 'saveClicked'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
  }

  /**
   * Target fields are cleared before listeners are removed; every view field is set during
   * construction, so none of the listener removals meets null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.spinnerGroups = null;
    target.tvHeader = null;
    target.etLocation = null;
    target.tvStartDate = null;
    target.tvStartTime = null;
    target.tvEnddate = null;
    target.tvEndtime = null;
    target.etEventTitle = null;
    target.etDesc = null;
    target.ivRsvpDate = null;
    target.ivAllowGuest = null;
    target.tvRsvpDate = null;
    target.scrollView = null;
    target.btnAttachFile = null;
    target.btnFindOnGoogle = null;
    target.pulse = null;

    // etLocationView had a touch listener, so it is the one view cleared with
    // setOnTouchListener(null).
    etLocationView.setOnTouchListener(null);
    etLocationView = null;
    startDateView.setOnClickListener(null);
    startDateView = null;
    startTimeView.setOnClickListener(null);
    startTimeView = null;
    endDateView.setOnClickListener(null);
    endDateView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
    rsvpBeforeView.setOnClickListener(null);
    rsvpBeforeView = null;
    allowGuestView.setOnClickListener(null);
    allowGuestView = null;
    rsvpDateView.setOnClickListener(null);
    rsvpDateView = null;
    attachFileView.setOnClickListener(null);
    attachFileView = null;
    findOnGoogleView.setOnClickListener(null);
    findOnGoogleView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    saveView.setOnClickListener(null);
    saveView = null;

    // Clearing target last marks the binding as spent for the check above.
    this.target = null;
  }
}
