/*
 * Writes error-level messages to the Android log under one fixed tag.
 */
package io.flier.div;

import android.util.Log;

/**
 * Debug logging.
 */
public final class Print
{
    private static final String TAG = "Flier";

    private Print()
    {
    }

    public static void e(String message)
    {
        Log.e(TAG, message);
    }
}
