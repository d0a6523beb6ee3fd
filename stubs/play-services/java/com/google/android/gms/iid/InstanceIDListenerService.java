// Stand-in for Google Play services' InstanceIDListenerService (com.google.android.gms:play-services-iid).
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told when the instance ID tokens must be fetched again: starting the service calls
 * onTokenRefresh.
 */
public class InstanceIDListenerService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Called when the tokens must be refreshed; subclasses override it.
     */
    public void onTokenRefresh()
    {
    }
}
