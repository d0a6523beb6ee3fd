package io.flier.div;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import io.flier.model.local.LocalOperations;
import io.flier.services.NetworkService;

/**
 * Network checks made before server calls.
 */
public final class Connected {

    /**
     * The action NetworkService takes as a request to probe the current connection.
     */
    private static final String ACTION_CHECK_NETWORK = "com.flextown.CHECKNETWORK";

    private Connected() { }

    /**
     * True when a network is connected and, for a WiFi, NetworkService has not found it to be
     * without internet access (e.g. behind a login portal). NetworkService probes only WiFi, so
     * its flag says nothing about other networks.
     */
    public static boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm != null ? cm.getActiveNetworkInfo() : null;
        return net != null && net.isConnected()
                && (net.getType() != ConnectivityManager.TYPE_WIFI || LocalOperations.isConnectionValid(context));
    }

    /**
     * Asks NetworkService to probe the current connection; it stores the result that
     * isNetworkConnected reads.
     */
    public static void checkConnectivity(@NonNull Context context) {
        Intent intent = new Intent(ACTION_CHECK_NETWORK);
        intent.setComponent(new ComponentName(context.getPackageName(), NetworkService.class.getName()));
        context.startService(intent);
    }
}
