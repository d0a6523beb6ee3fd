/*
 * First signup page, which collects first name, last name and phone number and lets the user pick
 * a profile picture through the host activity. The host returns the picture URI via setBundle,
 * which shows a preview. goToNextClicked validates the input, asks StoreUser to update the name
 * and hands the phone number and image URI to the next page in a bundle keyed by SignupFlierInfo's
 * constants.
 */
package io.flier.fragments.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.flier.activities.interfaces.SignupParent;
import io.flier.div.Connected;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.layout.Marsbar;
import io.flier.model.domains.User;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StoreUser;

public class SignupPersonalDetails extends Fragment implements SignupChild {

    /**
     * Key under which the host passes back the picked image URI.
     */
    public static final String TAG_BUNDLE_IMAGE_URI = "io.flier.usersignup.selected.image.uri";

    @BindView(R.id.frag_signup_iv_add_photo)
    RoundedImageView roundedImageView;

    @BindView(R.id.frag_signup_fl_fname)
    FloatLabel flFirstname;

    @BindView(R.id.frag_signup_fl_lname)
    FloatLabel flLastname;

    @BindView(R.id.frag_signup_phonenumber)
    FloatLabel flPhonenumber;

    /**
     * These getters trim whitespace, so validation and the stored name ignore leading and trailing
     * spaces.
     */
    private String getFirstname() {
        return flFirstname.getEditText().getText().toString().trim();
    }

    private String getLastname() {
        return flLastname.getEditText().getText().toString().trim();
    }

    private String getPhonenumber() {
        return flPhonenumber.getEditText().getText().toString().trim();
    }

    @Nullable
    private SignupParent parent;

    @Nullable
    private Uri selectedUriForImage;

    @Override
    public void onAttach(Context context) {
        try {
            // The host must implement SignupParent; any other host fails here with a
            // ClassCastException naming it.
            parent = (SignupParent) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SignupParent");
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_signup, container, false);

        ButterKnife.bind(this, view);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return view;
    }

    /*
     *  CALLBACK IMPLEMENTATION
     */

    @OnClick(R.id.frag_signup_iv_add_photo)
    public void profilePictureImageClicked() {
        if(this.parent != null) {
            // The host handles the selection and later calls setBundle with the result.
            parent.startPictureSelect();
        }
    }

    @Override
    public void setBundle(@Nullable Bundle bundle) {
        if(bundle != null && bundle.containsKey(TAG_BUNDLE_IMAGE_URI)) {
            selectedUriForImage = Uri.parse(bundle.getString(TAG_BUNDLE_IMAGE_URI));

            // An empty URI string is not loaded into the preview, but it is still stored and
            // forwarded in goToNextClicked.
            if(selectedUriForImage != null && selectedUriForImage.toString().length() > 0) {
                Picasso.with(getContext()).load(selectedUriForImage).into(roundedImageView);
            }
        }
    }

    @Override
    public void goToNextClicked(SignupParent signupParent) {

        if(validatedUserInput()) {

            if (Connected.isNetworkConnected(getContext())) {

                Bundle bundle = new Bundle();

                bundle.putString(SignupFlierInfo.TAG_BUNDLE_PHONENUMBER, getPhonenumber());

                if(selectedUriForImage != null) {
                    bundle.putString(SignupFlierInfo.TAG_BUNDLE_IMAGE, selectedUriForImage.toString());
                }

                // The name is sent as "first last" joined by one space; the callback is empty, so
                // the result is ignored and goToNext runs without waiting for it.
                StoreUser.getInstance().updateName(getFirstname() + " " + getLastname(), getContext(), new AsyncStoreCallDone<User>() {
                    @Override
                    public void storeReloaded(ResultStatus resultStatus, @Nullable User object) {

                    }
                });

                signupParent.goToNext(bundle);
            } else {
                // Without a network neither the name update nor the page change happens.
                Marsbar.showError(getActivity(), "No network connection.");
            }
        }
    }

    /**
     * Each name needs at least two characters after trimming and the phone at least four, with the
     * names checked first; one toast shows the first problem found, so "Ann", "Lee", "123" fails
     * with the phone message, while "A" as first name gives the name message whatever the phone.
     */
    public boolean validatedUserInput() {
        boolean valid = true;
        String msg = "";

        if (getFirstname().length() > 1 && getLastname().length() > 1) {
            if (getPhonenumber().length() < 4) {
                valid = false;
                msg = "You should provide a valid phone number";
            }
        } else {
            valid = false;
            msg = "Please provide a first and last name";
        }
        if(!valid) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

}
