package io.flier.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * A class which responds to broadcast messages of network changes.
 * Starts the {@link NetworkService} with the received intent.
 */
public class NetworkReciever extends BroadcastReceiver {

    public NetworkReciever() { }

    @Override
    public void onReceive(@NonNull Context con, @NonNull Intent intent) {
        //Start the service
        final ComponentName comp = new ComponentName(con.getPackageName(), NetworkService.class.getName());
        // Re-targets the received broadcast intent at NetworkService, so the service sees the
        // original action, e.g. CONNECTIVITY_ACTION.
        intent.setComponent(comp);
        con.startService(intent);
    }

}
