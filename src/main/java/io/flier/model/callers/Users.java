package io.flier.model.callers;

import android.content.Context;

import com.google.gson.JsonObject;

import io.flier.div.DateHelper;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.domains.User;
import io.flier.model.external.AsyncRequest;

/**
 * The user account: login (password, Facebook, LinkedIn), signup, the current user and its
 * settings. Login answers carry "access_token" and "mac_key", which the callers store.
 */
public class Users extends Caller {
    public Users(Context con) {
        super(con);
    }

    public Users(OnAsyncRequestDone callback, Context con) {
        super(callback, con);
    }

    public void login(String username, String password, int tag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("grant_type", "password");
        jOb.addProperty("username", username);
        jOb.addProperty("password", password);
        AsyncRequest.call(this, "/oauth/token", AsyncRequest.HTTPTYPE.POST, jOb, tag);
    }

    public AsyncRequest.AsyncRequestHolder loginWithFacebbok(String fbToken) {
        return AsyncRequest.createCall(this, "/oauth/token", AsyncRequest.HTTPTYPE.POST, socialGrant("facebook", fbToken));
    }

    public AsyncRequest.AsyncRequestHolder loginWithLinkedIn(String token) {
        return AsyncRequest.createCall(this, "/oauth/token", AsyncRequest.HTTPTYPE.POST, socialGrant("linkedin", token));
    }

    private static JsonObject socialGrant(String grantType, String token) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("grant_type", grantType);
        jOb.addProperty("token", token);
        return jOb;
    }

    /**
     * The answer is {"signupToken": ...}, needed by signup.
     */
    public void getSignupToken(int tag) {
        AsyncRequest.call(this, "/users/signupToken", AsyncRequest.HTTPTYPE.GET, null, tag);
    }

    /**
     * The answer is the new User; a taken email fails.
     */
    public void signup(String name, String email, String password, String signupToken, int tag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("name", name);
        jOb.addProperty("email", email);
        jOb.addProperty("password", password);
        jOb.addProperty("signupToken", signupToken);
        AsyncRequest.call(this, "/users", AsyncRequest.HTTPTYPE.POST, jOb, tag);
    }

    public AsyncRequest.AsyncRequestHolder getMe() {
        return AsyncRequest.createSecure(this, "/users/me", AsyncRequest.HTTPTYPE.GET);
    }

    /**
     * Sets the user's full name; the answer is the whole User.
     */
    public void updateUserWith(String userId, String fullName, int tag) {
        JsonObject details = new JsonObject();
        details.addProperty("name", fullName);
        JsonObject jOb = new JsonObject();
        jOb.add("details", details);
        AsyncRequest.callSecure(this, "/users/" + userId, AsyncRequest.HTTPTYPE.PATCH, jOb, tag);
    }

    /**
     * Marks the headlines as seen now (epoch seconds).
     */
    public AsyncRequest.AsyncRequestHolder setLastSeen(User user) {
        JsonObject lastSeen = new JsonObject();
        lastSeen.addProperty("headlines", DateHelper.GetUTCstamp());
        JsonObject jOb = new JsonObject();
        jOb.add("lastSeen", lastSeen);
        return AsyncRequest.createSecure(this, "/users/" + user.getId() + "/lastSeen", AsyncRequest.HTTPTYPE.PATCH, jOb);
    }

    /**
     * displayNotifications true means the user wants notifications shown.
     */
    public void muteNotifications(User user, boolean displayNotifications, int tag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("displayNotifications", displayNotifications);
        AsyncRequest.callSecure(this, "/users/" + user.getId() + "/settings", AsyncRequest.HTTPTYPE.PATCH, jOb, tag);
    }

    /**
     * Asks the server to send a password reset to the email; it fails when no user has it.
     */
    public void recoverPassword(String email, int tag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("email", email);
        AsyncRequest.call(this, "/users/recoverPassword", AsyncRequest.HTTPTYPE.POST, jOb, tag);
    }
}
