// Stand-in for the LinkedIn Mobile SDK's LISessionManager: signs in on the device.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import java.util.UUID;

/**
 * Keeps the LinkedIn session. The device's LinkedIn member has one access token, made at the first
 * sign-in and kept in SharedPreferences; the session holds it from sign-in until clearSession, and
 * survives a restart. Every sign-in on the device is the same member's.
 */
public class LISessionManager
{
    private static final String KEY_TOKEN = "accessToken";
    private static final String KEY_MEMBER_TOKEN = "memberAccessToken";

    private static LISessionManager instance;

    private final SharedPreferences preferences;
    private final LISession session = new LISession();

    private LISessionManager(Context context)
    {
        preferences = context.getApplicationContext().getSharedPreferences("com.linkedin.platform", Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token != null)
        {
            session.setAccessToken(new AccessToken(token));
        }
    }

    public static synchronized LISessionManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LISessionManager(context);
        }
        return instance;
    }

    public LISession getSession()
    {
        return session;
    }

    /**
     * Signs the device's member in for the given scope and reports success at once.
     */
    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog)
    {
        String token = preferences.getString(KEY_MEMBER_TOKEN, UUID.randomUUID().toString());
        preferences.edit().putString(KEY_MEMBER_TOKEN, token).putString(KEY_TOKEN, token).apply();
        session.setAccessToken(new AccessToken(token));
        listener.onAuthSuccess();
    }

    /**
     * Sign-in finishes inside init, so no result is awaited here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
    }

    public void clearSession()
    {
        preferences.edit().remove(KEY_TOKEN).apply();
        session.setAccessToken(null);
    }
}
