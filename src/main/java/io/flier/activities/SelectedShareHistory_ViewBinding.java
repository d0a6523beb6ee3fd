/*
 * Connects a SelectedShareHistory screen to its layout and releases it again later. The
 * constructor looks up each required view under the given root and stores it in the matching field
 * on the target. For clickable views, it also attaches a listener that forwards the tap to a
 * no-argument method on the target. It keeps its own reference to every clickable view so that
 * unbind can detach those listeners. Call unbind once, after the constructor: it clears the
 * target's view fields, removes every listener it added and drops the target.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.CircleProgressView;
import io.flier.imported.FloatLabel;
import io.flier.layout.Pulse;

import uk.co.senab.photoview.PhotoView;

public class SelectedShareHistory_ViewBinding<T extends SelectedShareHistory> implements Unbinder {
  /**
   * Set in the constructor and set to null only at the end of unbind, so a null value here means
   * the bindings were already released. A second unbind call trips the guard on this field.
   */
  protected T target;

  /**
   * These private view references exist only so unbind can reach each clicked view after the
   * target's fields are cleared. Views such as close, export and the currency options have no
   * field on the target, so these references are the only handle on them.
   */
  private View ivSoundFileView;

  private View ivImageFileView;

  private View actMailView;

  private View actMessageView;

  private View actCallView;

  private View tvLeadStateClosedView;

  private View tvLeadStateDoingBusinessView;

  private View tvLeadStateFlierSentView;

  private View tvCurrencyLabelView;

  private View closeView;

  private View exportView;

  private View curDdkView;

  private View curEurView;

  private View curUsdView;

  private View outcomeDoneView;

  private View saveView;

  /**
   * The source is the root searched for every id. Each findRequiredView call throws if the id is
   * absent, and each castView call throws if the view has another type. A layout that drops or
   * retypes any of these ids therefore fails here at bind time, not later at first use. The quoted
   * text only names the member in that error message.
   */
  @UiThread
  public SelectedShareHistory_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup and the cast are separate steps so that a missing view and a view of the wrong
    // type produce different errors. The same local view variable is reused for every id that
    // follows.
    view = Utils.findRequiredView(source, R.id.act_share_history_cprogress, "field 'circleProgressView'");
    target.circleProgressView = Utils.castView(view, R.id.act_share_history_cprogress, "field 'circleProgressView'", CircleProgressView.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_tv_rating, "field 'tvRating'");
    target.tvRating = Utils.castView(view, R.id.act_share_history_tv_rating, "field 'tvRating'", TextView.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_tv_creator, "field 'tvCreator'");
    target.tvCreator = Utils.castView(view, R.id.act_share_history_tv_creator, "field 'tvCreator'", TextView.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_tv_date, "field 'tvDate'");
    target.tvDate = Utils.castView(view, R.id.act_share_history_tv_date, "field 'tvDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_tv_viewcount, "field 'tvViewCount'");
    target.tvViewCount = Utils.castView(view, R.id.act_share_history_tv_viewcount, "field 'tvViewCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_ll_file_container, "field 'llFileContainer'");
    target.llFileContainer = Utils.castView(view, R.id.act_share_history_ll_file_container, "field 'llFileContainer'", LinearLayout.class);
    // This view serves both as a field and as a click target. The same object goes into
    // target.ivSound and into ivSoundFileView, so unbind can clear the field and still detach the
    // listener.
    view = Utils.findRequiredView(source, R.id.act_share_history_iv_sound_file, "field 'ivSound' and method 'soundClicked'");
    target.ivSound = Utils.castView(view, R.id.act_share_history_iv_sound_file, "field 'ivSound'", ImageView.class);
    ivSoundFileView = view;
    // DebouncingOnClickListener calls doClick in place of onClick and filters out rapid repeated
    // taps. The clicked view p0 is ignored, and the handler simply calls the target method, which
    // captures the final target parameter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.soundClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_iv_image_file, "field 'ivImage' and method 'imageClicked'");
    target.ivImage = Utils.castView(view, R.id.act_share_history_iv_image_file, "field 'ivImage'", ImageView.class);
    ivImageFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_fl_name, "field 'flName'");
    target.flName = Utils.castView(view, R.id.act_share_history_fl_name, "field 'flName'", FloatLabel.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_fl_jobtitle, "field 'flJobtitle'");
    target.flJobtitle = Utils.castView(view, R.id.act_share_history_fl_jobtitle, "field 'flJobtitle'", FloatLabel.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_fl_worksfor, "field 'flCompany'");
    target.flCompany = Utils.castView(view, R.id.act_share_history_fl_worksfor, "field 'flCompany'", FloatLabel.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_fl_mobile, "field 'flMobile'");
    target.flMobile = Utils.castView(view, R.id.act_share_history_fl_mobile, "field 'flMobile'", FloatLabel.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_fl_email, "field 'flEmail'");
    target.flEmail = Utils.castView(view, R.id.act_share_history_fl_email, "field 'flEmail'", FloatLabel.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_fl_note, "field 'flNote'");
    // Unlike the other fl ids, which are FloatLabel, this view is cast to EditText. The type given
    // here must match the view in the layout, or the cast throws.
    target.flNote = Utils.castView(view, R.id.act_share_history_fl_note, "field 'flNote'", EditText.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_sel_post_fl_container, "field 'rlFlContainer'");
    target.rlFlContainer = Utils.castView(view, R.id.act_share_history_sel_post_fl_container, "field 'rlFlContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_sel_post_pulse, "field 'pulse'");
    target.pulse = Utils.castView(view, R.id.act_share_history_sel_post_pulse, "field 'pulse'", Pulse.class);
    // Each of the three action icons (mail, message, call) is both stored on the target and wired
    // to its own target method. The pattern is the same as for the sound and image icons.
    view = Utils.findRequiredView(source, R.id.act_share_history_email_act_mail, "field 'actMail' and method 'sendEmail'");
    target.actMail = Utils.castView(view, R.id.act_share_history_email_act_mail, "field 'actMail'", ImageView.class);
    actMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_mobile_act_msg, "field 'actMessage' and method 'sendMessage'");
    target.actMessage = Utils.castView(view, R.id.act_share_history_mobile_act_msg, "field 'actMessage'", ImageView.class);
    actMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_mobile_act_call, "field 'actCall' and method 'callNumber'");
    target.actCall = Utils.castView(view, R.id.act_share_history_mobile_act_call, "field 'actCall'", ImageView.class);
    actCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callNumber();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_sel_post_iv_photo, "field 'photoView'");
    target.photoView = Utils.castView(view, R.id.act_share_history_sel_post_iv_photo, "field 'photoView'", PhotoView.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_tv_image_badge, "field 'tvImageBadge'");
    target.tvImageBadge = Utils.castView(view, R.id.act_share_history_tv_image_badge, "field 'tvImageBadge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_tv_sound_badge, "field 'tvSoundBadge'");
    target.tvSoundBadge = Utils.castView(view, R.id.act_share_history_tv_sound_badge, "field 'tvSoundBadge'", TextView.class);
    // Each of the three lead-state labels gets its own handler on the target, so a tap on one
    // calls only the method for that state.
    view = Utils.findRequiredView(source, R.id.act_share_history_tv_closed, "field 'tvLeadStateClosed' and method 'leadStateClosedClicked'");
    target.tvLeadStateClosed = Utils.castView(view, R.id.act_share_history_tv_closed, "field 'tvLeadStateClosed'", TextView.class);
    tvLeadStateClosedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leadStateClosedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_tv_doing_bus, "field 'tvLeadStateDoingBusiness' and method 'leadStateDoingBusinessClicked'");
    target.tvLeadStateDoingBusiness = Utils.castView(view, R.id.act_share_history_tv_doing_bus, "field 'tvLeadStateDoingBusiness'", TextView.class);
    tvLeadStateDoingBusinessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leadStateDoingBusinessClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_tv_flier_sent, "field 'tvLeadStateFlierSent' and method 'leadStateFlierSentClicked'");
    target.tvLeadStateFlierSent = Utils.castView(view, R.id.act_share_history_tv_flier_sent, "field 'tvLeadStateFlierSent'", TextView.class);
    tvLeadStateFlierSentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leadStateFlierSentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_outcome_rl_overlay, "field 'rlOutcomeOverlay'");
    target.rlOutcomeOverlay = Utils.castView(view, R.id.act_share_history_outcome_rl_overlay, "field 'rlOutcomeOverlay'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_outcome_rl_container, "field 'rlOutcomeContainer'");
    target.rlOutcomeContainer = Utils.castView(view, R.id.act_share_history_outcome_rl_container, "field 'rlOutcomeContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.act_share_history_outcome_ll_currency_container, "field 'llCurrencyDropDownContainer'");
    target.llCurrencyDropDownContainer = Utils.castView(view, R.id.act_share_history_outcome_ll_currency_container, "field 'llCurrencyDropDownContainer'", LinearLayout.class);
    // The currency label is both a field, so the target can change its text, and a click target
    // that calls currencyLabelClicked.
    view = Utils.findRequiredView(source, R.id.act_share_history_outcome_tv_currency, "field 'tvCurrencyLabel' and method 'currencyLabelClicked'");
    target.tvCurrencyLabel = Utils.castView(view, R.id.act_share_history_outcome_tv_currency, "field 'tvCurrencyLabel'", TextView.class);
    tvCurrencyLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.currencyLabelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_outcome_et_outcome_input, "field 'etOutcomeInput'");
    target.etOutcomeInput = Utils.castView(view, R.id.act_share_history_outcome_et_outcome_input, "field 'etOutcomeInput'", EditText.class);
    // From here on, views are bound only for their click method and get no field on the target.
    // The private field is the only reference kept, and unbind uses it.
    view = Utils.findRequiredView(source, R.id.act_share_history_sel_post_iv_close, "method 'closeClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_sel_post_iv_export, "method 'exportClicked'");
    exportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportClicked();
      }
    });
    // The three currency options are wired to separate methods, so which currency was picked is
    // known from the method called, not from the view passed to the handler.
    view = Utils.findRequiredView(source, R.id.act_share_history_outcome_tv_cur_ddk, "method 'curDdkClicked'");
    curDdkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.curDdkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_outcome_tv_cur_eur, "method 'curEurClicked'");
    curEurView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.curEurClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_outcome_tv_cur_usd, "method 'curUsdClicked'");
    curUsdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.curUsdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_btn_outcome_done, "method 'outcomeDoneClicked'");
    outcomeDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.outcomeDoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_share_history_sel_post_iv_save, "method 'saveClicked'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
  }

  /**
   * Runs in a fixed order: the guard check, then clearing the target's view fields, then detaching
   * and dropping every listener view, then nulling target. Only after that last step does the
   * guard reject a repeat call.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or one made after the fields were already released, throws here before it
    // touches any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's fields stops the target from holding views from a layout it no longer
    // uses. Any later read of these fields by the target sees null.
    target.circleProgressView = null;
    target.tvRating = null;
    target.tvCreator = null;
    target.tvDate = null;
    target.tvViewCount = null;
    target.llFileContainer = null;
    target.ivSound = null;
    target.ivImage = null;
    target.flName = null;
    target.flJobtitle = null;
    target.flCompany = null;
    target.flMobile = null;
    target.flEmail = null;
    target.flNote = null;
    target.rlFlContainer = null;
    target.pulse = null;
    target.actMail = null;
    target.actMessage = null;
    target.actCall = null;
    target.photoView = null;
    target.tvImageBadge = null;
    target.tvSoundBadge = null;
    target.tvLeadStateClosed = null;
    target.tvLeadStateDoingBusiness = null;
    target.tvLeadStateFlierSent = null;
    target.rlOutcomeOverlay = null;
    target.rlOutcomeContainer = null;
    target.llCurrencyDropDownContainer = null;
    target.tvCurrencyLabel = null;
    target.etOutcomeInput = null;

    // The listeners capture the target, so while they stay attached a view keeps the target
    // reachable, and a tap would still call into it. Setting the listener to null cuts that link
    // before the reference is dropped.
    ivSoundFileView.setOnClickListener(null);
    ivSoundFileView = null;
    ivImageFileView.setOnClickListener(null);
    ivImageFileView = null;
    actMailView.setOnClickListener(null);
    actMailView = null;
    actMessageView.setOnClickListener(null);
    actMessageView = null;
    actCallView.setOnClickListener(null);
    actCallView = null;
    tvLeadStateClosedView.setOnClickListener(null);
    tvLeadStateClosedView = null;
    tvLeadStateDoingBusinessView.setOnClickListener(null);
    tvLeadStateDoingBusinessView = null;
    tvLeadStateFlierSentView.setOnClickListener(null);
    tvLeadStateFlierSentView = null;
    tvCurrencyLabelView.setOnClickListener(null);
    tvCurrencyLabelView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    exportView.setOnClickListener(null);
    exportView = null;
    curDdkView.setOnClickListener(null);
    curDdkView = null;
    curEurView.setOnClickListener(null);
    curEurView = null;
    curUsdView.setOnClickListener(null);
    curUsdView = null;
    outcomeDoneView.setOnClickListener(null);
    outcomeDoneView = null;
    saveView.setOnClickListener(null);
    saveView = null;

    // Cleared last, so the guard at the top only starts rejecting calls once every earlier step
    // has run.
    this.target = null;
  }
}
