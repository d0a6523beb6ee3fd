// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (play-services-base).
package com.google.android.gms.common;

/**
 * Thrown when Google Play services cannot be used on the device.
 */
public class GooglePlayServicesNotAvailableException extends Exception
{
    public GooglePlayServicesNotAvailableException(String message)
    {
        super(message);
    }
}
