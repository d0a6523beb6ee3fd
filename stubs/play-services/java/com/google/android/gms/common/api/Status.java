// Stand-in for Google Play services' Status (play-services-base): the outcome of a call.
package com.google.android.gms.common.api;

/**
 * Describes why a call failed.
 */
public final class Status
{
    private final String statusMessage;

    public Status(String statusMessage)
    {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }
}
