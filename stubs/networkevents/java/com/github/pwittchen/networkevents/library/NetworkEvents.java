// Stand-in for NetworkEvents' NetworkEvents: reports the device's connectivity changes.
package com.github.pwittchen.networkevents.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;

/**
 * While registered, posts a ConnectivityChanged to the bus for every connectivity broadcast,
 * read from the device's active network.
 */
public class NetworkEvents
{
    private final Context context;
    private final BusWrapper bus;

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            ConnectivityStatus status = ConnectivityStatus.OFFLINE;
            String mobileNetworkType = "UNKNOWN";
            // Wi-Fi is reported as WIFI_CONNECTED without checking whether it reaches the
            // internet, so this stub never posts WIFI_CONNECTED_HAS_NO_INTERNET. The library can
            // report that status after pinging a host.
            if (info != null && info.isConnected())
            {
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    status = ConnectivityStatus.WIFI_CONNECTED;
                }
                else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    status = ConnectivityStatus.MOBILE_CONNECTED;
                    if (info.getSubtypeName() != null && !info.getSubtypeName().isEmpty())
                    {
                        mobileNetworkType = info.getSubtypeName();
                    }
                }
                else
                {
                    status = ConnectivityStatus.OTHER_CONNECTED;
                }
            }
            bus.post(new ConnectivityChanged(status, mobileNetworkType));
        }
    };

    public NetworkEvents(Context context, BusWrapper bus)
    {
        this.context = context;
        this.bus = bus;
    }

    public void register()
    {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister()
    {
        context.unregisterReceiver(receiver);
    }
}
