// Stand-in for Google Play services' InstanceID (com.google.android.gms:play-services-iid).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Hands out registration tokens made on the device. A token is random, kept in
 * SharedPreferences per authorized entity and scope, and stays the same until the app data is
 * cleared.
 */
public class InstanceID
{
    private static InstanceID instance;

    private final SharedPreferences preferences;

    private InstanceID(Context context)
    {
        preferences = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new InstanceID(context);
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null)
        {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes)
            {
                builder.append(String.format("%02x", b));
            }
            token = builder.toString();
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
