/*
 * Shows a checkmark path animation and closes itself shortly after. onCreate starts the PathView
 * with 1300 and posts a runnable 1400 ms later. That runnable finishes the activity, which it
 * reaches through a WeakReference held by a static Handler subclass.
 */
package io.flier.activities.popup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.flier.flierapp.R;
import io.flier.layout.PathView;

import java.lang.ref.WeakReference;

/**
 * Popup call for success checkmark
 */
public class Success extends Activity {

    /**
     * A static nested class; it reaches the activity only through the WeakReference it stores.
     */
    private static class SuccessHandler extends Handler {
        @NonNull private final WeakReference<Success> mActivity;

        // Constructor
        public SuccessHandler(Success activity) {
            mActivity = new WeakReference<>(activity);
        }

        @NonNull
        public WeakReference<Success> getActivity() {
            return mActivity;
        }
    }

    private final SuccessHandler successHandler = new SuccessHandler(this);
    @Nullable
    private final Runnable waitToFinish = new Runnable() {
        @Override
        public void run() {
            if (successHandler != null) {
                // get() returns null once the activity has been garbage-collected, and then
                // nothing is finished.
                final Success successActivity = successHandler.getActivity().get();
                if (successActivity != null) {
                    successActivity.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_success);
        PathView pathview = (PathView) findViewById(R.id.act_success_pv_checkmark);
        pathview.init(1300);
        // Finishing is scheduled 1400 ms after onCreate, with no user action needed.
        successHandler.postDelayed(waitToFinish, 1400);
    }

}
