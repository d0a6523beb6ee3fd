package io.flier.div;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;

/**
 * Screen size in pixels and dp to pixel conversion.
 */
public final class ScreenHelper {

    private ScreenHelper() { }

    /**
     * Converts dp to pixels for the device's density, rounded to whole pixels.
     */
    public static int intToDp(int dp, @NonNull Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
