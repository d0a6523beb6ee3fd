/*
 * Connects a Login target's view fields and click handlers to the views inside a given root view,
 * and undoes that on unbind. The constructor looks up each view by id and stores it into the
 * target's fields. It also wires four views to call the target's handler methods, keeping those
 * views in its own fields so unbind can remove their listeners. unbind works once: it nulls every
 * field it set, the four listener views and the target, and a second call throws.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;

import io.flier.flierapp.R;

public class Login_ViewBinding<T extends Login> implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as cleared and makes any later unbind
   * throw.
   */
  protected T target;

  /**
   * Kept only so unbind can detach the click listener set on this view; the three view fields
   * below serve the same purpose for the other clickable views.
   */
  private View view2131624241;

  private View view2131624239;

  private View view2131624243;

  private View view2131624238;

  /**
   * Every lookup is required: a view missing from source makes the lookup fail with an exception
   * whose message quotes the description string, so the layout passed in must contain all these
   * ids.
   */
  @UiThread
  public Login_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvRecoverPass = Utils.findRequiredViewAsType(source, R.id.act_login_tv_recover, "field 'tvRecoverPass'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.act_login_textview_info, "field 'tvInfo'", TextView.class);
    target.etMail = Utils.findRequiredViewAsType(source, R.id.act_login_fl_email, "field 'etMail'", TextInputEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.act_login_fl_password, "field 'etPassword'", TextInputEditText.class);
    // This view is both stored in a field and given a click handler, so it is looked up once
    // untyped, cast for the field, and then reused for the listener.
    view = Utils.findRequiredView(source, R.id.act_login_btn_have_account, "field 'btnHaveAccount' and method 'haveAccountClicked'");
    target.btnHaveAccount = Utils.castView(view, R.id.act_login_btn_have_account, "field 'btnHaveAccount'", Button.class);
    view2131624241 = view;
    // The debouncing listener suppresses a repeat click arriving right after one it has just
    // handled, so haveAccountClicked runs once per quick burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.haveAccountClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_login_btn_signup, "field 'btnSignUp' and method 'signUpClicked'");
    target.btnSignUp = Utils.castView(view, R.id.act_login_btn_signup, "field 'btnSignUp'", Button.class);
    view2131624239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpClicked();
      }
    });
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.act_login_btn_login, "field 'btnLogin'", Button.class);
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.act_login_loader, "field 'pgbLoader'", ProgressBar.class);
    target.rlBottomBar = Utils.findRequiredViewAsType(source, R.id.act_login_rl_bottom_bar, "field 'rlBottomBar'", RelativeLayout.class);
    target.rlLoginContainer = Utils.findRequiredViewAsType(source, R.id.act_login_login_container, "field 'rlLoginContainer'", RelativeLayout.class);
    target.btnFacebook = Utils.findRequiredViewAsType(source, R.id.act_login_btn_facebook, "field 'btnFacebook'", LoginButton.class);
    target.rlLinkedinContainer = Utils.findRequiredViewAsType(source, R.id.act_login_rl_container_linkedin, "field 'rlLinkedinContainer'", RelativeLayout.class);
    target.rlHaveAccContainer = Utils.findRequiredViewAsType(source, R.id.act_login_rl_container_have_account, "field 'rlHaveAccContainer'", RelativeLayout.class);
    target.rlFacebookContainer = Utils.findRequiredViewAsType(source, R.id.act_login_rl_container_facebook, "field 'rlFacebookContainer'", RelativeLayout.class);
    // The linkedin button and the back view get handlers only; no field of the target receives
    // them.
    view = Utils.findRequiredView(source, R.id.act_login_btn_linkedin, "method 'linkedClicked'");
    view2131624243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_login_tv_back, "method 'backClicked'");
    view2131624238 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    // The same four button ids found above are looked up again and gathered into one list. The
    // facebook and linkedin entries are read as Button, so those views must be Button subclasses
    // or the lookup fails.
    target.signInButtons = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.act_login_btn_facebook, "field 'signInButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.act_login_btn_linkedin, "field 'signInButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.act_login_btn_have_account, "field 'signInButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.act_login_btn_signup, "field 'signInButtons'", Button.class));
  }

  /**
   * Removes the click listeners so the views no longer call into a target that is going away. Each
   * listener view is read before its field is nulled, so that order must hold.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, when the fields it would dereference below are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvRecoverPass = null;
    target.tvInfo = null;
    target.etMail = null;
    target.etPassword = null;
    target.btnHaveAccount = null;
    target.btnSignUp = null;
    target.btnLogin = null;
    target.pgbLoader = null;
    target.rlBottomBar = null;
    target.rlLoginContainer = null;
    target.btnFacebook = null;
    target.rlLinkedinContainer = null;
    target.rlHaveAccContainer = null;
    target.rlFacebookContainer = null;
    target.signInButtons = null;

    view2131624241.setOnClickListener(null);
    view2131624241 = null;
    view2131624239.setOnClickListener(null);
    view2131624239 = null;
    view2131624243.setOnClickListener(null);
    view2131624243 = null;
    view2131624238.setOnClickListener(null);
    view2131624238 = null;

    // Nulling the target last is what makes any later unbind hit the check above.
    this.target = null;
  }
}
