/*
 * Connects a SelectedEvent screen to the views in its layout and routes their clicks to its
 * handler methods. The constructor looks up each view by resource id under the given root, stores
 * most of them in the target's fields, and gives the clickable ones a click listener that calls
 * one target method. Each clickable view is also kept in a private field so that unbind can detach
 * its listener later. unbind reverses the work: it nulls the target's view fields, clears every
 * listener and drops the target, after which a second unbind throws.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

/**
 * T is bounded by SelectedEvent, so the binder can write that class's view fields and call its
 * click handlers directly, without casts.
 */
public class SelectedEvent_ViewBinding<T extends SelectedEvent> implements Unbinder {
  /**
   * Non-null from the constructor until unbind finishes; unbind reads it to tell whether the
   * bindings have already been cleared.
   */
  protected T target;

  /**
   * The thirteen view fields below each hold one view that got a click listener, including the
   * back and location views, which have no target field. unbind needs them to reach those views
   * again after the target's fields are nulled.
   */
  private View view2131624325;

  private View view2131624352;

  private View view2131624349;

  private View view2131624350;

  private View view2131624351;

  private View view2131624339;

  private View view2131624326;

  private View view2131624341;

  private View view2131624342;

  private View view2131624343;

  private View view2131624347;

  private View view2131624324;

  private View view2131624332;

  /**
   * Every lookup is required, so a missing view or a view of the wrong class throws during
   * construction. The target is then left only partly bound, with no listeners on the views that
   * come later in this order.
   */
  @UiThread
  public SelectedEvent_ViewBinding(final T target, View source) {
    this.target = target;

    // One local is reused for each view that needs both a cast field and a listener: it is looked
    // up once, cast into the target field, stored in its view field and then given its listener.
    View view;
    // The description string only goes into the exception message when the id is missing from
    // source, so it names both the field and the handler that depend on this view.
    view = Utils.findRequiredView(source, R.id.act_selected_iv_export, "field 'btnExport' and method 'exportClicked'");
    target.btnExport = Utils.castView(view, R.id.act_selected_iv_export, "field 'btnExport'", ImageView.class);
    view2131624325 = view;
    // Butter Knife's debouncing listener drops repeat clicks that come before it re-arms, so a
    // quick double tap calls exportClicked once instead of twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_selected_event_iv_edit, "field 'ivEditEvent' and method 'editClicked'");
    target.ivEditEvent = Utils.castView(view, R.id.act_selected_event_iv_edit, "field 'ivEditEvent'", ImageView.class);
    view2131624352 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_selected_iv_attending, "field 'ivAttending' and method 'attendingClicked'");
    target.ivAttending = Utils.castView(view, R.id.act_selected_iv_attending, "field 'ivAttending'", ImageView.class);
    view2131624349 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attendingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_selected_iv_undecided, "field 'ivUndecided' and method 'undecidedClicked'");
    target.ivUndecided = Utils.castView(view, R.id.act_selected_iv_undecided, "field 'ivUndecided'", ImageView.class);
    view2131624350 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.undecidedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_selected_iv_not_attending, "field 'ivNotAttending' and method 'notAttendingClicked'");
    target.ivNotAttending = Utils.castView(view, R.id.act_selected_iv_not_attending, "field 'ivNotAttending'", ImageView.class);
    view2131624351 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notAttendingClicked();
      }
    });
    // These views are bound by id and type only, with no listener, so no view field is needed to
    // undo them; unbind just nulls the target field.
    target.flName = Utils.findRequiredViewAsType(source, R.id.act_selected_event_fl_name, "field 'flName'", FloatLabel.class);
    target.flLocation = Utils.findRequiredViewAsType(source, R.id.act_selected_event_fl_location, "field 'flLocation'", FloatLabel.class);
    target.flWhen = Utils.findRequiredViewAsType(source, R.id.act_selected_event_fl_when, "field 'flWhen'", FloatLabel.class);
    target.flOrganizer = Utils.findRequiredViewAsType(source, R.id.act_selected_event_fl_organizer, "field 'flOrganizer'", FloatLabel.class);
    target.flDesc = Utils.findRequiredViewAsType(source, R.id.act_selected_event_fl_desc, "field 'flDesc'", FloatLabel.class);
    target.tvRsvpDate = Utils.findRequiredViewAsType(source, R.id.act_selected_event_tv_rsvpdate, "field 'tvRsvpDate'", TextView.class);
    target.rlAttachedFiles = Utils.findRequiredViewAsType(source, R.id.act_selected_event_rl_attached_files, "field 'rlAttachedFiles'", RelativeLayout.class);
    // Clicks on ivFile go to attachedFileClicked, while the surrounding rlAttachedFiles just above
    // is bound without a listener.
    view = Utils.findRequiredView(source, R.id.act_selected_event_iv_file, "field 'ivFile' and method 'attachedFileClicked'");
    target.ivFile = Utils.castView(view, R.id.act_selected_event_iv_file, "field 'ivFile'", ImageView.class);
    view2131624339 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachedFileClicked();
      }
    });
    // Bound with findRequiredView and no cast, so the target field only needs to accept a plain
    // View.
    target.vLastLineSeperator = Utils.findRequiredView(source, R.id.act_selected_event_last_line_separator, "field 'vLastLineSeperator'");
    // ivGotoLocation is bound as a field only. The matching click handler, goToLocationClicked, is
    // attached further down to a different id, act_selected_event_btn_location.
    target.ivGotoLocation = Utils.findRequiredViewAsType(source, R.id.act_selected_iv_goto_location, "field 'ivGotoLocation'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.act_selected_event_rl_guests, "field 'rlGuests' and method 'guestsWasClicked'");
    target.rlGuests = Utils.castView(view, R.id.act_selected_event_rl_guests, "field 'rlGuests'", RelativeLayout.class);
    view2131624326 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.guestsWasClicked();
      }
    });
    target.tvGuestAmount = Utils.findRequiredViewAsType(source, R.id.act_selected_event_tv_guest_amount, "field 'tvGuestAmount'", TextView.class);
    target.pgbAttendeeLoader = Utils.findRequiredViewAsType(source, R.id.act_selected_event_attendee_loader, "field 'pgbAttendeeLoader'", ProgressBar.class);
    target.rvAttendees = Utils.findRequiredViewAsType(source, R.id.act_selected_event_recyclerview, "field 'rvAttendees'", RecyclerView.class);
    target.rlAttendeeContainer = Utils.findRequiredViewAsType(source, R.id.act_selected_event_rl_attendees, "field 'rlAttendeeContainer'", RelativeLayout.class);
    // tvComing, tvDeclined and tvNoreply each call their own handler, so the target can switch its
    // list between the three groups.
    view = Utils.findRequiredView(source, R.id.act_selected_tv_coming, "field 'tvComing' and method 'comingClicked'");
    target.tvComing = Utils.castView(view, R.id.act_selected_tv_coming, "field 'tvComing'", TextView.class);
    view2131624341 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_selected_tv_declined, "field 'tvDeclined' and method 'declinedClicked'");
    target.tvDeclined = Utils.castView(view, R.id.act_selected_tv_declined, "field 'tvDeclined'", TextView.class);
    view2131624342 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.declinedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_selected_tv_noreply, "field 'tvNoreply' and method 'noreplyClicked'");
    target.tvNoreply = Utils.castView(view, R.id.act_selected_tv_noreply, "field 'tvNoreply'", TextView.class);
    view2131624343 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noreplyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_selected_event_btn_checkin, "field 'btnCheckin' and method 'checkInClicked'");
    target.btnCheckin = Utils.castView(view, R.id.act_selected_event_btn_checkin, "field 'btnCheckin'", Button.class);
    view2131624347 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkInClicked();
      }
    });
    target.vCheckinLineSeperator = Utils.findRequiredView(source, R.id.act_selected_event_v_checkin_line, "field 'vCheckinLineSeperator'");
    // Bound for its click only, with no target field. The view field is the only reference to this
    // view, and unbind needs it to clear the listener.
    view = Utils.findRequiredView(source, R.id.act_selected_iv_back, "method 'backClicked'");
    view2131624324 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_selected_event_btn_location, "method 'goToLocationClicked'");
    view2131624332 = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToLocationClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reading the field into a local and checking it makes a second call fail at once with a clear
    // message, before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's fields stops the screen object from holding its views after unbind.
    target.btnExport = null;
    target.ivEditEvent = null;
    target.ivAttending = null;
    target.ivUndecided = null;
    target.ivNotAttending = null;
    target.flName = null;
    target.flLocation = null;
    target.flWhen = null;
    target.flOrganizer = null;
    target.flDesc = null;
    target.tvRsvpDate = null;
    target.rlAttachedFiles = null;
    target.ivFile = null;
    target.vLastLineSeperator = null;
    target.ivGotoLocation = null;
    target.rlGuests = null;
    target.tvGuestAmount = null;
    target.pgbAttendeeLoader = null;
    target.rvAttendees = null;
    target.rlAttendeeContainer = null;
    target.tvComing = null;
    target.tvDeclined = null;
    target.tvNoreply = null;
    target.btnCheckin = null;
    target.vCheckinLineSeperator = null;

    // Each anonymous listener holds the final target parameter, so the view would keep the target
    // reachable until its listener is cleared. These calls dereference the view fields without
    // null checks and depend on the constructor having set all thirteen.
    view2131624325.setOnClickListener(null);
    view2131624325 = null;
    view2131624352.setOnClickListener(null);
    view2131624352 = null;
    view2131624349.setOnClickListener(null);
    view2131624349 = null;
    view2131624350.setOnClickListener(null);
    view2131624350 = null;
    view2131624351.setOnClickListener(null);
    view2131624351 = null;
    view2131624339.setOnClickListener(null);
    view2131624339 = null;
    view2131624326.setOnClickListener(null);
    view2131624326 = null;
    view2131624341.setOnClickListener(null);
    view2131624341 = null;
    view2131624342.setOnClickListener(null);
    view2131624342 = null;
    view2131624343.setOnClickListener(null);
    view2131624343 = null;
    view2131624347.setOnClickListener(null);
    view2131624347 = null;
    view2131624324.setOnClickListener(null);
    view2131624324 = null;
    view2131624332.setOnClickListener(null);
    view2131624332 = null;

    // Cleared last, so a failure partway through unbind leaves target set.
    this.target = null;
  }
}
