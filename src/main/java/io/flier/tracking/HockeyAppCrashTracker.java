/*
 * Registers the crash reporter for an activity with a listener that uploads reports without
 * asking, adds device data and identifier, tags each report with the user's id when one is given,
 * and shows a short toast once reports are sent.
 */
package io.flier.tracking;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.Toast;

import io.flier.model.domains.User;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class HockeyAppCrashTracker {
    // HockeySDK takes only an app id of 32 hex characters; this one names no real app.
    private static final String APP_ID = "00000000000000000000000000000000";

    public static void startTrackingCrashes( final @Nullable Activity con, final @Nullable User user ) {
        CrashManager.register(con, APP_ID, new CrashManagerListener() {
            @Override
            public boolean ignoreDefaultHandler() {
                return true;
            }

            @Override
            public boolean includeDeviceData() {
                return true;
            }

            @Override
            public boolean includeDeviceIdentifier() {
                return true;
            }

            @Override
            public String getUserID() {
                // Without a user the listener's own default id is used.
                return (user != null) ? user.getId() : super.getUserID();
            }

            @Override
            public void onCrashesSent() {
                super.onCrashesSent();
                if (con != null) {
                    // runOnUiThread puts the toast on the main thread whatever thread reports the
                    // upload; a null activity skips it.
                    con.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(con, "Whoops Flier crashed, we've informed the developers at Flier.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }
}
