// Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-base).
package com.google.android.gms.common;

/**
 * Thrown when Google Play services is present but must be updated or enabled first.
 */
public class GooglePlayServicesRepairableException extends Exception
{
    public GooglePlayServicesRepairableException(String message)
    {
        super(message);
    }
}
