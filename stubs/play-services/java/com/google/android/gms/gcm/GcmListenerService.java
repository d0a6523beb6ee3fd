// Stand-in for Google Play services' GcmListenerService (com.google.android.gms:play-services-gcm).
package com.google.android.gms.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives downstream messages. Each intent the service is started with is one message: the
 * extra "from" names the sender and the remaining extras are the message data. Messages are
 * handled one at a time on a worker thread.
 */
public class GcmListenerService extends IntentService
{
    public GcmListenerService()
    {
        super("GcmListenerService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
    }

    /**
     * Called for every message received; subclasses override it.
     */
    public void onMessageReceived(String from, Bundle data)
    {
    }
}
