// Stand-in for the LinkedIn Mobile SDK's LIAppVersion: whether sign-in can run.
package com.linkedin.platform.internals;

import android.content.Context;

public class LIAppVersion
{
    /**
     * The stand-in signs in on the device itself and needs no LinkedIn app, so sign-in is
     * always available.
     */
    public static boolean isLIAppCurrent(Context context)
    {
        return true;
    }
}
