/*
 * Binds SignupPersonalDetails' photo view and its three name and phone fields from the layout and
 * sends debounced clicks on the photo to profilePictureImageClicked. unbind clears those fields
 * and the listener, and it throws if called twice.
 */
package io.flier.fragments.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class SignupPersonalDetails_ViewBinding<T extends SignupPersonalDetails> implements Unbinder {
  protected T target;

  private View viewAddPhoto;

  @UiThread
  public SignupPersonalDetails_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The photo view is both a field and a click target, so it is found once and then cast to
    // RoundedImageView.
    view = Utils.findRequiredView(source, R.id.frag_signup_iv_add_photo, "field 'roundedImageView' and method 'profilePictureImageClicked'");
    target.roundedImageView = Utils.castView(view, R.id.frag_signup_iv_add_photo, "field 'roundedImageView'", RoundedImageView.class);
    viewAddPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profilePictureImageClicked();
      }
    });
    target.flFirstname = Utils.findRequiredViewAsType(source, R.id.frag_signup_fl_fname, "field 'flFirstname'", FloatLabel.class);
    target.flLastname = Utils.findRequiredViewAsType(source, R.id.frag_signup_fl_lname, "field 'flLastname'", FloatLabel.class);
    target.flPhonenumber = Utils.findRequiredViewAsType(source, R.id.frag_signup_phonenumber, "field 'flPhonenumber'", FloatLabel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.roundedImageView = null;
    target.flFirstname = null;
    target.flLastname = null;
    target.flPhonenumber = null;

    // Detaching the listener stops clicks from reaching the fragment after unbinding.
    viewAddPhoto.setOnClickListener(null);
    viewAddPhoto = null;

    this.target = null;
  }
}
