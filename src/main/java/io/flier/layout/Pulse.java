/*
 * Shows a white circle background that plays the fullpulse animation. startAnimating reveals the
 * view and starts the animation, and stopAnimating cancels it and hides the view again.
 */
package io.flier.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import io.flier.flierapp.R;

public class Pulse extends View
{
    private Context context;

    public Pulse(@NonNull Context context) {
        this(context, null);
    }

    public Pulse(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Pulse(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        setBackground(context.getResources().getDrawable(R.drawable.white_circle));
    }

    /**
     * The animation is loaded again on every call, and startAnimation replaces any animation
     * already set on the view.
     */
    public void startAnimating() {
        setVisibility(VISIBLE);
        Animation pulse = AnimationUtils.loadAnimation(context, R.anim.fullpulse);
        pulse.setRepeatMode(Animation.INFINITE);
        startAnimation(pulse);
    }

    public void stopAnimating() {
        if (getAnimation() != null) {
            getAnimation().cancel();
        }
        clearAnimation();
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        setVisibility(INVISIBLE);
    }
}
