/*
 * Account-creation step of signup: it fetches a server signup token when created, validates email
 * and password on the create button, then signs up, stores the returned user, logs in and saves
 * the access and MAC tokens before telling the parent to advance. The token and its receive time
 * are shared state: findSignupToken sets both, isSignupTokenValid reads them, and a failed signup
 * zeroes the time so the next attempt fetches a fresh token. The Facebook and LinkedIn buttons
 * skip all of this and hand the parent a bundle marking which one was pressed.
 */
package io.flier.fragments.signup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flier.activities.interfaces.SignupParent;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.div.MultiClickPreventer;
import io.flier.div.Validation;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Caller;
import io.flier.model.callers.Users;
import io.flier.model.domains.User;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.StoreUser;

public class SignupCreateAcc extends Fragment implements SignupChild {
    /**
     * Set in onAttach from the hosting context; the social buttons and createUser's callbacks
     * check it for null before use.
     */
    @Nullable private SignupParent parent;
    @Nullable
    private String signupToken;
    /**
     * Milliseconds since the epoch when signupToken was last set; 0 acts as expired, since 0 plus
     * nine minutes is far in the past.
     */
    private long signupTokenReceived;
    @BindView(R.id.frag_signup_creacc_fl_email) TextInputEditText flEmail;
    @BindView(R.id.frag_signup_creacc_fl_password) TextInputEditText flPassword;
    @BindView(R.id.frag_signup_creacc_btn_create) Button btnCreateAccount;

    /**
     * Each tag is used as both key and value in the bundle that facebookClicked or linkedinClicked
     * hands to the parent.
     */
    public static final String TAG_FACEBOOK_CLICKED = "io.flier.btn.facebook.was.clicked";
    public static final String TAG_LINKEDIN_CLICKED = "io.flier.btn.linkedin.was.clicked";

    @Override
    public void onAttach(Context context) {
        // Fails at attach time with a readable message if the host does not implement
        // SignupParent, since the click paths talk to the parent.
        try {
            parent = (SignupParent) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement SignupParent");
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefetches a signup token so a later create click can skip that round trip; with no
        // network or a failed response nothing is stored, and createClicked fetches one itself.
        if(Connected.isNetworkConnected(getContext())) {
            new Users(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    if (status.isOk()) {
                        findSignupToken(returnedData);
                    }
                }
            }, getActivity()).getSignupToken(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_signup_create_acc, container, false);
        ButterKnife.bind(this, view);
        // Keeps the soft keyboard hidden when this step appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Matches the password field's font to the email field's so both inputs render alike.
        flPassword.setTypeface(flEmail.getTypeface());
        return view;
    }

    @Override
    public void setBundle(@Nullable Bundle bundle) {
        // nothing
    }

    @Override
    public void goToNextClicked(SignupParent parent) {
        // Nothing, since we're moving onwards when creating the account since we clicked a button on the page instead of the float next button
    }

    @OnClick(R.id.frag_signup_creacc_btn_create) public void createClicked(){
        MultiClickPreventer.preventMultiClick(btnCreateAccount);
        KeyboardHelper.hideKeyboardInActivity(getActivity());

        if(Connected.isNetworkConnected(getContext())) {
            // validateUserInput shows its own toast on failure, so nothing else happens here when
            // it returns false.
            if (validateUserInput()) {
                parent.startLoading(true);
                // A token younger than nine minutes is reused directly; otherwise a fresh one is
                // fetched first and createUser runs from that callback.
                if (isSignupTokenValid()) {
                    createUser(parent, signupToken);
                } else {
                    new Users(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                            if (status.isOk()) {
                                findSignupToken(returnedData);
                                // findSignupToken only sets the field when the response has a
                                // signupToken key, so without one createUser receives whatever
                                // token was held before.
                                createUser(parent, signupToken);
                            } else {
                                // Ends the loading state started above before reporting the
                                // failure.
                                parent.startLoading(false);
                                // The fragment may be detached by the time the callback arrives,
                                // so the toast is shown only when an Activity is still attached.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "Couldn't create user. Please check your connection.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }, getActivity()).getSignupToken(0);
                }
            }
        } else {
            Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Advances without creating an account here; the bundle carries TAG_FACEBOOK_CLICKED so the
     * parent can tell which sign-in was chosen.
     */
    @OnClick(R.id.frag_signup_creacc_btn_facebook) public void facebookClicked(){
        if(parent != null) {
            Bundle bundle = new Bundle();
            bundle.putString(TAG_FACEBOOK_CLICKED, TAG_FACEBOOK_CLICKED);
            parent.goToNext(bundle);
        }
    }

    /**
     * Same as facebookClicked, but marks the LinkedIn choice with TAG_LINKEDIN_CLICKED.
     */
    @OnClick(R.id.frag_signup_creacc_btn_linkedin) public void linkedinClicked(){
        if(parent != null) {
            Bundle bundle = new Bundle();
            bundle.putString(TAG_LINKEDIN_CLICKED, TAG_LINKEDIN_CLICKED);
            parent.goToNext(bundle);
        }
    }

    /**
     * Chains two requests: signup with the fixed name "No name", then login with the same trimmed
     * email and password. Login success stores the access token and MAC key and advances the
     * parent. Any non-OK signup status takes the duplicate-email path.
     */
    public void createUser(final SignupParent parent, final String signupToken){
        new Users(new OnAsyncRequestDone() {
            @Override
            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                if(status.isOk()){
                    // The signup body is parsed as the User and persisted before login starts, so
                    // the user is saved even if login then fails.
                    User user = GsonHelper.get().fromJson(returnedData, User.class);
                    StoreUser.getInstance().setUser(user);
                    StoreUser.getInstance().persist(getContext());

                    new Users(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                            if(status.isOk()){
                                // The login body is parsed as a JSON object whose access_token and
                                // mac_key strings are stored through Caller.
                                JsonObject jOb = (JsonObject) new JsonParser().parse(returnedData);

                                if(getContext() != null) {
                                    Caller.storeAccessToken(jOb.get("access_token").getAsString(), getContext());
                                    Caller.storeMacToken(jOb.get("mac_key").getAsString(), getContext());
                                }

                                if(parent != null) {
                                    parent.startLoading(false);
                                    parent.goToNext(null);
                                }
                            } else if(parent != null) {
                                parent.startLoading(false);
                            }
                        }
                    }, getContext()).login(getEmail(), getPassword(), 0);
                } else {
                    // Invalidate the token so a new one is requested on the next attempt
                    signupTokenReceived = 0;
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), "Couldn't create user. The email is most likely already in use.", Toast.LENGTH_LONG).show();
                    }
                    if(parent != null) {
                        parent.startLoading(false);
                    }
                }
            }
        }, getActivity()).signup("No name", getEmail(), getPassword(), signupToken, 0);
    }

    // The signup token is treated as valid for 9 minutes after it was received
    public boolean isSignupTokenValid(){
        // Example: a token received at t ms is valid while t + 540000 exceeds the current time,
        // i.e. for 540000 ms; a null token is never valid.
        boolean result = (signupToken != null && (signupTokenReceived + (9 * 1000 * 60) > System.currentTimeMillis()));
        if(result) {Log.e("Token is valid!", "Token is valid!"); }
        return result;
    }

    /**
     * Trimmed so stray spaces typed around the address are not sent.
     */
    private String getEmail(){
        return flEmail.getText().toString().trim();
    }

    /**
     * Also trimmed, so spaces at either end are dropped before the length check and before signup
     * and login.
     */
    private String getPassword(){
        return flPassword.getText().toString().trim();
    }

    public boolean validateUserInput(){
        boolean result = true;
        String toastText = "";

        if(Validation.validEmail(getEmail())){
            if(getPassword().length() < 6){
                result = false;
                toastText = "Your password should be at least 6 chars long";
            }
        } else {
            result = false;
            toastText = "Your email must follow: abc@domain.topdomain";
        }

        if(!result){
            Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Expects a JSON object; token and timestamp are updated together and only when signupToken is
     * present, otherwise the earlier values remain.
     */
    public void findSignupToken(String returnedData){
        JsonObject jOb = (JsonObject) new JsonParser().parse(returnedData);

        if(jOb.has("signupToken")) {
            signupToken = jOb.get("signupToken").getAsString();
            signupTokenReceived = System.currentTimeMillis();
        }
    }
}
