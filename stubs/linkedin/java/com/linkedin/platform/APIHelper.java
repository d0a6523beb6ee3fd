// Stand-in for the LinkedIn Mobile SDK's APIHelper: answers API calls on the device.
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONObject;

/**
 * Answers API calls without the network: a call with a valid session succeeds with status 201
 * and the posted body; without one it fails.
 */
public class APIHelper
{
    private static APIHelper instance;

    private final Context context;

    private APIHelper(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized APIHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new APIHelper(context);
        }
        return instance;
    }

    public void postRequest(Context context, String url, JSONObject body, ApiListener listener)
    {
        if (LISessionManager.getInstance(this.context).getSession().isValid())
        {
            listener.onApiSuccess(new ApiResponse(201, body.toString()));
        }
        else
        {
            listener.onApiError(new LIApiError("Not signed in to LinkedIn; cannot post to " + url));
        }
    }
}
