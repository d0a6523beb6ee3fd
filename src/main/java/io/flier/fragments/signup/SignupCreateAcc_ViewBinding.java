/*
 * Binds SignupCreateAcc's views: the constructor looks up the two text fields and the create
 * button in the inflated view and wires the create, Facebook and LinkedIn buttons to the
 * fragment's click methods through debouncing listeners. The three clickable views are kept so
 * unbind can remove their listeners and null every bound field; unbind works once, and a second
 * call throws.
 */
package io.flier.fragments.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class SignupCreateAcc_ViewBinding<T extends SignupCreateAcc> implements Unbinder {
  protected T target;

  private View createAccountView;

  private View facebookView;

  private View linkedinView;

  @UiThread
  public SignupCreateAcc_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or has another type; the quoted
    // description names the field in that error.
    target.flEmail = Utils.findRequiredViewAsType(source, R.id.frag_signup_creacc_fl_email, "field 'flEmail'", TextInputEditText.class);
    target.flPassword = Utils.findRequiredViewAsType(source, R.id.frag_signup_creacc_fl_password, "field 'flPassword'", TextInputEditText.class);
    // The create button is both a bound field and a click target, so it is found once, then cast
    // and stored.
    view = Utils.findRequiredView(source, R.id.frag_signup_creacc_btn_create, "field 'btnCreateAccount' and method 'createClicked'");
    target.btnCreateAccount = Utils.castView(view, R.id.frag_signup_creacc_btn_create, "field 'btnCreateAccount'", Button.class);
    createAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_signup_creacc_btn_facebook, "method 'facebookClicked'");
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_signup_creacc_btn_linkedin, "method 'linkedinClicked'");
    linkedinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkedinClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the still-bound flag, since it is nulled at the end of unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flEmail = null;
    target.flPassword = null;
    target.btnCreateAccount = null;

    createAccountView.setOnClickListener(null);
    createAccountView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    linkedinView.setOnClickListener(null);
    linkedinView = null;

    this.target = null;
  }
}
