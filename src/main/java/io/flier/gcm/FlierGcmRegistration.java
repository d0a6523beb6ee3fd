/*
 * Gets a GCM token for SENDER_ID from Instance ID and registers it with the server. onHandleIntent
 * runs on the IntentService worker thread. It fetches the token and hands it to
 * sendRegistrationToServer, which makes no call when LocalOperations already records that token as
 * registered. On a successful server reply, the endpoint hash from the JSON body is stored and the
 * token is marked registered. On a failed reply, or any exception while fetching, the registered
 * flag is cleared with an empty token. GcmIntentService checks the stored endpoint hash against
 * the epHash of every incoming message.
 */
package io.flier.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Devices;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;

public class FlierGcmRegistration extends IntentService{

    private static final String TAG                 = "FlierGcmRegistration";
    private static final String SENDER_ID           = "YOUR_GCM_SENDER_ID";

    public FlierGcmRegistration() {
        super(TAG);
    }

    @NonNull
    public static String getSenderId()
    {
        return SENDER_ID;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID   = InstanceID.getInstance(this);
        try
        {
            // getToken can block on the network, which is acceptable here because onHandleIntent
            // is off the main thread; any failure lands in the catch below.
            String token        = instanceID.getToken(SENDER_ID, "GCM", null);
            Log.i(TAG, "GCM Registration Token: " + token);

            sendRegistrationToServer(token);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "GCM registration failed", ex);
            LocalOperations.setRegIdRegisteredAtServer(getBaseContext(), false, "");
        }
    }

    private void sendRegistrationToServer(final String token)
    {
        if(!LocalOperations.isRegIdRegisteredAtServer(getBaseContext(), token))
        {
            new Devices(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(@NonNull String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                    if(status.isOk())
                    {
                        JsonParser parser = new JsonParser();
                        // The cast expects the reply body to be a JSON object; epHash is optional,
                        // and the token is marked registered even when it is absent.
                        JsonObject jsonObject = (JsonObject) parser.parse(returnedData);

                        if(jsonObject.has("epHash"))
                        {
                            String epHash = jsonObject.get("epHash").getAsString();
                            LocalOperations.storeEndpointHash(getBaseContext(), epHash);
                        }
                        LocalOperations.setRegIdRegisteredAtServer(getBaseContext(), true, token);
                    }
                    else
                    {
                        LocalOperations.setRegIdRegisteredAtServer(getBaseContext(), false, "");
                    }

                }
            }, getBaseContext()).addNewDevice(token, 0);
        }
    }

}
