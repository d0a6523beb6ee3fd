/*
 * Posts an invitation to join a group as a LinkedIn share, signing the user in first when needed.
 * shareOnLinkedIn checks the shared LISessionManager session: with a valid session it goes
 * straight to share, otherwise it runs authorize and shares only if sign-in succeeded. share
 * builds the JSON body, posts it through APIHelper and reports the outcome through
 * LinkedInShareListener. The hosting activity must pass its onActivityResult calls to
 * handleOnActivityResult so the sign-in started by authorize can complete.
 */
package io.flier.model.external.social;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import io.flier.app.Environment;
import io.flier.model.domains.Group;
import io.flier.model.domains.User;
import io.flier.model.stores.StoreUser;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInHelper {

    /**
     * Callback for authorize; token is the session access token on success and null on any
     * failure.
     */
    public interface LinkedInAuthListener {
        void finished(Boolean success, @Nullable String token);
    }

    /**
     * Each outcome reaches listener.finished: the API result, false when the JSON body cannot be
     * built, or false when sign-in fails.
     */
    public static void shareOnLinkedIn(final Activity activity, final Group group, final String comment, final LinkedInShareListener listener) {

        if (LISessionManager.getInstance(activity).getSession().isValid()) {
            share(activity, group, comment, listener);
        } else {
            authorize(activity, new LinkedInAuthListener() {
                @Override
                public void finished(Boolean success, @Nullable String token) {

                    // Shares only after a successful sign-in, so a cancelled or failed login is
                    // reported as false and no request is sent.
                    if (success) {
                        share(activity, group, comment, listener);
                    } else {
                        listener.finished(false);
                    }

                }
            });
        }
    }

    private static void share(final Activity activity, final Group group, final String comment, final LinkedInShareListener listener) {

        String url = "https://api.linkedin.com/v1/people/~/shares";
        // Title and description are built from the group name; when no user is stored, the
        // description uses the app name as the inviter.
        String title = "Join " + group.getName() + " on Flier.";
        String subUrl = Environment.getGetAppUrl();
        String imageUrl = Environment.getAppIconUrl();
        User user = StoreUser.getInstance().getUser();
        String name = "Flier";
        if (user != null) {
            name = user.getDetails().getName();
        }
        String description = name + " invites you to join " + group.getName() + " on Flier.";

        try {
            // JSONObject.quote escapes each value and adds its surrounding quotes, so names or
            // comments containing quotes or backslashes still give valid JSON; a parse failure is
            // reported as false below.
            JSONObject body = new JSONObject("{" +
                    "\"comment\": " + JSONObject.quote(comment) + "," +
                    "\"visibility\": { \"code\": \"connections-only\" }," +
                    "\"content\": { \"title\": " + JSONObject.quote(title) + "," +
                    "\"description\": " + JSONObject.quote(description) + "," +
                    "\"submitted-url\": " + JSONObject.quote(subUrl) + "," +
                    "\"submitted-image-url\": " + JSONObject.quote(imageUrl) +
                    "}}");
            APIHelper apiHelper = APIHelper.getInstance(activity);


            apiHelper.postRequest(activity, url, body, new ApiListener() {
                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    listener.finished(true);
                }

                @Override
                public void onApiError(LIApiError apiError) {
                    listener.finished(false);
                }
            });
        } catch (JSONException e) {
            listener.finished(false);
        }
    }

    private static Scope buildScope() {
        // Asks for profile, email and share permissions; W_SHARE is the one the share post needs.
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE, Scope.R_EMAILADDRESS);
    }

    public static void authorize(Activity activity, final LinkedInAuthListener listener) {
        LISessionManager.getInstance(activity.getApplicationContext()).init(activity, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                // Success from init is checked again against the session, and only a valid session
                // gives up its access token.
                if (LISessionManager.getInstance(FacebookSdk.getApplicationContext()).getSession().isValid()) {


                    String accessToken = LISessionManager.getInstance(FacebookSdk.getApplicationContext()).getSession().getAccessToken().getValue();
                    listener.finished(true, accessToken);

                } else {
                    listener.finished(false, null);
                }


            }

            @Override
            public void onAuthError(LIAuthError error) {
                listener.finished(false, null);
            }
        }, true);
    }

    public interface LinkedInShareListener {
        void finished(Boolean success);
    }

    /**
     * Must be called from the activity's onActivityResult; the session manager needs this result
     * to finish the sign-in and fire the AuthListener given to authorize.
     */
    public static void handleOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LISessionManager.getInstance(activity.getApplicationContext())
                .onActivityResult(activity, requestCode, resultCode, data);
    }

}
