package io.flier.div;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts resumed and paused activities so that code outside an activity (GcmIntentService) can
 * tell whether the app is in the foreground. FlierApplication registers it.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int resumed;
    private static int paused;

    /**
     * True while more activities have been resumed than paused, i.e. one of the app's screens is
     * showing.
     */
    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
