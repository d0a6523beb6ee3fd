package io.flier.div;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Sets the spinner of a SwipeRefreshLayout.
 */
public final class Refresher {

    private Refresher() { }

    /**
     * The change is posted to the layout, because a SwipeRefreshLayout that is not laid out yet
     * (e.g. in onResume) ignores setRefreshing(true).
     */
    public static void setRefreshing(final boolean refreshing, @NonNull final SwipeRefreshLayout layout) {
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refreshing);
            }
        });
    }
}
