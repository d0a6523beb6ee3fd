// Stand-in for NetworkEvents' ConnectivityStatus: the kind of connection the device has.
package com.github.pwittchen.networkevents.library;

public enum ConnectivityStatus
{
    UNKNOWN,
    WIFI_CONNECTED,
    WIFI_CONNECTED_HAS_NO_INTERNET,
    MOBILE_CONNECTED,
    OTHER_CONNECTED,
    OFFLINE
}
