/*
 * When Instance ID refreshes the token, this starts FlierGcmRegistration to fetch and register the
 * new one.
 */
package io.flier.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class FlierIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh()
    {
        Intent intent = new Intent(this, FlierGcmRegistration.class);
        startService(intent);
    }
}
