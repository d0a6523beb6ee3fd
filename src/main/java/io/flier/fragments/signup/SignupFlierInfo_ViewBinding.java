/*
 * Connects SignupFlierInfo's annotated fields to views in its inflated layout and routes clicks on
 * the swatch and on the select button to changeColorClicked and colorWasSelected. The constructor
 * looks up every view and fails if a required id is missing or has the wrong type. unbind reverses
 * all of this and may run only once.
 */
package io.flier.fragments.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class SignupFlierInfo_ViewBinding<T extends SignupFlierInfo> implements Unbinder {
  protected T target;

  /**
   * Both click views are kept so unbind can detach their listeners.
   */
  private View viewChangeColor;

  private View viewColorSelect;

  @UiThread
  public SignupFlierInfo_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.llColorPicker = Utils.findRequiredViewAsType(source, R.id.frag_signup_finfo_ll_colorpicker_container, "field 'llColorPicker'", LinearLayout.class);
    // This view is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.frag_signup_finfo_change_color, "field 'rlChangeColor' and method 'changeColorClicked'");
    target.rlChangeColor = Utils.castView(view, R.id.frag_signup_finfo_change_color, "field 'rlChangeColor'", RelativeLayout.class);
    viewChangeColor = view;
    // DebouncingOnClickListener filters out repeated clicks that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeColorClicked();
      }
    });
    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.frag_signup_finfo_colorpicker, "field 'colorPicker'", ColorPicker.class);
    target.svBar = Utils.findRequiredViewAsType(source, R.id.frag_signup_finfo_svbar, "field 'svBar'", SVBar.class);
    target.flJobtitle = Utils.findRequiredViewAsType(source, R.id.frag_signup_finfo_fl_jobtitle, "field 'flJobtitle'", FloatLabel.class);
    target.flCompany = Utils.findRequiredViewAsType(source, R.id.frag_signup_finfo_fl_company, "field 'flCompany'", FloatLabel.class);
    target.flWebsite = Utils.findRequiredViewAsType(source, R.id.frag_signup_finfo_fl_website, "field 'flWebsite'", FloatLabel.class);
    target.tvNewUserNameHeader = Utils.findRequiredViewAsType(source, R.id.frag_signup_finfo_tv_header, "field 'tvNewUserNameHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.frag_signup_finfo_colorpicker_btn_select, "method 'colorWasSelected'");
    viewColorSelect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.colorWasSelected();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llColorPicker = null;
    target.rlChangeColor = null;
    target.colorPicker = null;
    target.svBar = null;
    target.flJobtitle = null;
    target.flCompany = null;
    target.flWebsite = null;
    target.tvNewUserNameHeader = null;

    // Removing the listeners stops the views from calling into the fragment after unbinding.
    viewChangeColor.setOnClickListener(null);
    viewChangeColor = null;
    viewColorSelect.setOnClickListener(null);
    viewColorSelect = null;

    this.target = null;
  }
}
