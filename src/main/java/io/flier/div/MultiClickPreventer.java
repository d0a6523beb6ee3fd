package io.flier.div;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Stops double submits by disabling a clicked view for a short time.
 */
public final class MultiClickPreventer {

    private static final long DISABLED_MS = 1000;

    private MultiClickPreventer() { }

    public static void preventMultiClick(@NonNull final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, DISABLED_MS);
    }
}
