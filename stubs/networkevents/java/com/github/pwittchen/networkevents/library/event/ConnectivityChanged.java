// Stand-in for NetworkEvents' ConnectivityChanged: posted when the device's connection changes.
package com.github.pwittchen.networkevents.library.event;

import com.github.pwittchen.networkevents.library.ConnectivityStatus;

public final class ConnectivityChanged
{
    private final ConnectivityStatus connectivityStatus;
    private final String mobileNetworkType;

    public ConnectivityChanged(ConnectivityStatus connectivityStatus, String mobileNetworkType)
    {
        this.connectivityStatus = connectivityStatus;
        this.mobileNetworkType = mobileNetworkType;
    }

    public ConnectivityStatus getConnectivityStatus()
    {
        return connectivityStatus;
    }

    /**
     * The mobile network's subtype name (for example "LTE"), or "UNKNOWN" when not on a mobile
     * network.
     */
    public String getMobileNetworkType()
    {
        return mobileNetworkType;
    }
}
