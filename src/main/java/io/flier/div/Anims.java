package io.flier.div;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations: a shake for rejected input and fades for swapping views.
 */
public final class Anims {

    private static final int SHAKE_DURATION = 400;
    private static final float SHAKE_DISTANCE = 10f;
    private static final float SHAKE_CYCLES = 4f;

    private Anims() { }

    /**
     * Shakes the view sideways, e.g. a field whose input was not accepted.
     */
    public static void addShakeAnimation(@NonNull View v) {
        shake(v, new TranslateAnimation(0, SHAKE_DISTANCE, 0, 0));
    }

    /**
     * Shakes the view up and down, e.g. a row that can't be opened.
     */
    public static void addUpShakeAnimation(@NonNull View v) {
        shake(v, new TranslateAnimation(0, 0, 0, -SHAKE_DISTANCE));
    }

    private static void shake(@NonNull View v, @NonNull Animation shake) {
        shake.setDuration(SHAKE_DURATION);
        // The cycle interpolator swings the offset back and forth and ends where it started.
        shake.setInterpolator(new CycleInterpolator(SHAKE_CYCLES));
        v.startAnimation(shake);
    }

    /**
     * Makes the view visible and fades it in over durationMs.
     */
    public static void fadeIn(@NonNull View v, int durationMs) {
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(durationMs);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(fade);
    }

    /**
     * Fades the view out over durationMs and leaves it INVISIBLE, so it keeps its place in the
     * layout.
     */
    public static void fadeOut(@NonNull View v, int durationMs) {
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(durationMs);
        v.startAnimation(fade);
        // A view with a running animation is still drawn while invisible, so the fade is seen to
        // its end.
        v.setVisibility(View.INVISIBLE);
    }
}
