/*
 * Base for the API callers. Each instance holds one result callback and a weak reference to a
 * Context, and the static helpers keep the MAC and access tokens in SecurePreferences. finish
 * passes a response to the callback on the main thread, and checkReturnStatus logs the user out
 * when a 401 status comes back.
 */
package io.flier.model.callers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.flier.fragments.menu.MenuLogout;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.external.ApiResponseStatus;

import java.lang.ref.WeakReference;

public abstract class Caller  {
    private static final String MAC = "io.flier.key";
    private static final String ACC_TOKEN = "io.flier.acc.token";

    private OnAsyncRequestDone caller = null;
    /**
     * Held weakly so that a pending request does not keep the Context alive, and the getters that
     * need it fall back to defaults once it has been collected.
     */
    private WeakReference<Context> con = null;

    public Caller(Context con) {
        setContext(new WeakReference<>(con));
    }

    public Caller(OnAsyncRequestDone caller, Context con) {
        setCallback(caller);
        setContext(new WeakReference<>(con));
    }

    public OnAsyncRequestDone getCallback() {
        return this.caller;
    }
    public void setCallback(OnAsyncRequestDone caller) {
        this.caller = caller;
    }

    public WeakReference<Context> getContext() {
        return this.con;
    }
    public void setContext(WeakReference<Context> con) { this.con = con; }

    public static void storeMacToken(String macToken, @NonNull Context con) {
        SharedPreferences prefs = new SecurePreferences(con);
        // commit writes synchronously, so the token is stored by the time this returns.
        prefs.edit().putString(MAC, macToken).commit();
    }

    public static void storeAccessToken(String accToken, @NonNull Context con){
        SharedPreferences prefs = new SecurePreferences(con);
        prefs.edit().putString(ACC_TOKEN, accToken).commit();
    }

    public static boolean isCallerValid(@NonNull Context context) {
        SharedPreferences prefs = new SecurePreferences(context);

        // True only when both tokens are stored and neither is empty.
        return prefs.getString(MAC, "").length() > 0 &&
                prefs.getString(ACC_TOKEN, "").length() > 0;
    }

    @Nullable
    public String getMacToken()
    {
        Context con = getContext().get();
        // Returns an empty string, not null, when the Context has been collected or no token is
        // stored.
        return con != null ? (new SecurePreferences(con)).getString(MAC, "") : "";
    }

    @Nullable
    public String getAccessToken() {
        Context con = getContext().get();
        return con != null ? (new SecurePreferences(con)).getString(ACC_TOKEN, "") : "";
    }

    public void checkReturnStatus(@Nullable ApiResponseStatus status)
    {
        // Only a 401 triggers logout, and only while the Context is still alive. A null status or
        // any other code is ignored.
        if (status != null && status.getStatusCode() == 401) {
            Context con = this.getContext().get();
            if (con != null)
                MenuLogout.logout(con);
        }
    }

    public void finish(final String returnedData,final ApiResponseStatus status, final int returnTag) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The callback is read when the Runnable runs, not when it is posted, so a
                // setCallback in between changes who receives this response. With no callback set,
                // the result is dropped.
                if (Caller.this.caller != null) {
                    Caller.this.caller.AsyncRequestDone(returnedData, status, returnTag);
                }
            }
        };
        mainHandler.post(myRunnable);
    }
}
