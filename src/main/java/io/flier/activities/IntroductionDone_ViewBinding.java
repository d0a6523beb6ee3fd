/*
 * Binds IntroductionDone's annotated fields to views found in a layout tree and wires five of them
 * to the activity's click handlers; unbind undoes all of it. The constructor looks up each view by
 * id, casting it to the field's type, and keeps the clickable ones so their listeners can be
 * removed later. Each click is routed through a debouncing listener that calls the matching
 * handler on target.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class IntroductionDone_ViewBinding<T extends IntroductionDone> implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  /**
   * The clickable views are kept only so unbind can detach their listeners.
   */
  private View viewSend;
  private View viewSoundFile;
  private View viewAddSound;
  private View viewImageFile;
  private View viewAddImage;

  @UiThread
  public IntroductionDone_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view has another type, using the description string in
    // the message.
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.act_ref_details_header, "field 'tvHeader'", TextView.class);
    target.tvSubHeader = Utils.findRequiredViewAsType(source, R.id.act_ref_details_sub_header, "field 'tvSubHeader'", TextView.class);
    target.rlBtnContainer = Utils.findRequiredViewAsType(source, R.id.act_ref_details_rl_done_con, "field 'rlBtnContainer'", RelativeLayout.class);
    target.tvRating = Utils.findRequiredViewAsType(source, R.id.act_ref_details_tv_rating, "field 'tvRating'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.act_ref_details_seekbar, "field 'seekBar'", DiscreteSeekBar.class);
    target.etCompany = Utils.findRequiredViewAsType(source, R.id.act_ref_details_company, "field 'etCompany'", EditText.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.act_ref_details_note, "field 'etNote'", EditText.class);
    // A view that is both a field and a click target is found once, cast to the field's type,
    // remembered and given a listener.
    view = Utils.findRequiredView(source, R.id.act_ref_details_send, "field 'btnSend' and method 'doneClicked'");
    target.btnSend = Utils.castView(view, R.id.act_ref_details_send, "field 'btnSend'", Button.class);
    viewSend = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doneClicked on target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClicked();
      }
    });
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.act_ref_details_loader, "field 'pgbLoader'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.act_ref_details_ll_sound_file, "field 'llSoundFile' and method 'soundResetClicked'");
    target.llSoundFile = Utils.castView(view, R.id.act_ref_details_ll_sound_file, "field 'llSoundFile'", LinearLayout.class);
    viewSoundFile = view;
    // Tapping the attached-sound row reaches soundResetClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.soundResetClicked();
      }
    });
    target.pgbSoundLoader = Utils.findRequiredViewAsType(source, R.id.act_ref_details_pgb_sound_loader, "field 'pgbSoundLoader'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.act_ref_details_tv_sound, "field 'tvAddSound' and method 'voiceButtonClicked'");
    target.tvAddSound = Utils.castView(view, R.id.act_ref_details_tv_sound, "field 'tvAddSound'", TextView.class);
    viewAddSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voiceButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_ref_details_ll_image_file, "field 'llImageFile' and method 'imageResetClicked'");
    target.llImageFile = Utils.castView(view, R.id.act_ref_details_ll_image_file, "field 'llImageFile'", LinearLayout.class);
    viewImageFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageResetClicked();
      }
    });
    target.pgbImageLoader = Utils.findRequiredViewAsType(source, R.id.act_ref_details_pgb_image_loader, "field 'pgbImageLoader'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.act_ref_details_tv_image, "field 'tvAddImage' and method 'imageButtonClicked'");
    target.tvAddImage = Utils.castView(view, R.id.act_ref_details_tv_image, "field 'tvAddImage'", TextView.class);
    viewAddImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageButtonClicked();
      }
    });
    // vAnchor is bound as a plain View with no cast and no listener.
    target.vAnchor = Utils.findRequiredView(source, R.id.act_ref_details_v_anchor, "field 'vAnchor'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets this.target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls every bound field so the activity drops its references to the views.
    target.tvHeader = null;
    target.tvSubHeader = null;
    target.rlBtnContainer = null;
    target.tvRating = null;
    target.seekBar = null;
    target.etCompany = null;
    target.etNote = null;
    target.btnSend = null;
    target.pgbLoader = null;
    target.llSoundFile = null;
    target.pgbSoundLoader = null;
    target.tvAddSound = null;
    target.llImageFile = null;
    target.pgbImageLoader = null;
    target.tvAddImage = null;
    target.vAnchor = null;

    // Removing the listeners releases the anonymous listeners that refer to target.
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewSoundFile.setOnClickListener(null);
    viewSoundFile = null;
    viewAddSound.setOnClickListener(null);
    viewAddSound = null;
    viewImageFile.setOnClickListener(null);
    viewImageFile = null;
    viewAddImage.setOnClickListener(null);
    viewAddImage = null;

    // Cleared last, so the null check above catches any repeated call.
    this.target = null;
  }
}
