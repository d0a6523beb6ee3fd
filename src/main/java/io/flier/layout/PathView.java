/*
 * Draws a green check mark inside a green ring and animates both strokes from nothing to fully
 * drawn. init builds both paths and paints inside a fixed square box, measures each path's length
 * and starts an ObjectAnimator on the "phase" property. Each frame calls setPhase, which gives
 * each paint a dash effect sized to its own path and invalidates the view. onDraw then shows more
 * of each stroke as phase falls from 1 to 0.
 */
package io.flier.layout;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;

/**
 * Animated check mark inside a circle.
 */
public class PathView extends View
{
    Path  checkMarkPath;
    float length;
    Path  ovalPath;
    float ovalLength;
    Paint paint;
    Paint ovalPaint;
    int   width  = 0;
    int   height = 0;

    public PathView(@NonNull Context context) {
        this(context, null);
    }

    public PathView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The box is square and set once from the ScreenHelper value for 200, so the paths are
        // laid out in this box and not in the view's measured size.
        width  = ScreenHelper.intToDp(200, context);
        height = width;
    }

    /**
     * Must run before setPhase is used, because it is the only place the two paints are created.
     */
    public void init(int duration)
    {
        //
        // Checkmark path
        //
        {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.flier_green));
            paint.setStrokeWidth(10);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);

            checkMarkPath = new Path();
            // Points are fractions of the box: for a 200-pixel box the stroke runs from (42, 110)
            // down to (69, 140) and then up to (152, 70).
            checkMarkPath.moveTo(width * 0.21f, height * 0.55f);
            checkMarkPath.lineTo(width * 0.345f, height * 0.70f);
            checkMarkPath.lineTo(width * 0.76f, height * 0.35f);

            // Measure the path
            PathMeasure measure = new PathMeasure(checkMarkPath, false);
            length = measure.getLength();
        }

        {
            // Set up the paint style, color and stroke width
            ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ovalPaint.setColor(ContextCompat.getColor(getContext(), R.color.flier_green));
            ovalPaint.setStrokeWidth(10);
            ovalPaint.setStrokeJoin(Paint.Join.ROUND);
            ovalPaint.setStrokeCap(Paint.Cap.ROUND);
            ovalPaint.setStyle(Paint.Style.STROKE);

            // Set up the oval's path
            ovalPath = new Path();
            // Insetting by 10 with a stroke 10 wide keeps the ring's outer edge 5 pixels inside
            // the box, so the ring is not clipped.
            ovalPath.addOval(new RectF(10, 10, width - 10, height - 10), Path.Direction.CCW);

            // Measure the path
            PathMeasure measureOval = new PathMeasure(ovalPath, false);
            ovalLength = measureOval.getLength();
        }

        // Create object animator to drive the progress value
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
        // Run the animation for the given duration
        animator.setDuration(duration);
        // Start the animation
        animator.start();
    }

    public void setPhase(float phase) {
        paint.setPathEffect(createPathEffect(length, phase, 0.0f));
        ovalPaint.setPathEffect(createPathEffect(ovalLength, phase, 0.0f));
        invalidate();
    }

    /**
     * Uses one dash and one gap, each as long as the path, and shifts the pattern by phase times
     * length to hide the tail. With length 100 and phase 0.25 the shift is 25, so the first 75
     * units are drawn and the last 25 fall in the gap. Phase 1 hides the whole path and phase 0
     * shows all of it, and offset is the lowest shift allowed.
     */
    @NonNull
    private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
        return new DashPathEffect(new float[] { pathLength, pathLength },
                Math.max(phase * pathLength, offset));
    }

    @Override
    public void onDraw(@NonNull Canvas c) {
        super.onDraw(c);
        // Before init runs, the paths and paints are null, so nothing is drawn.
        if (checkMarkPath != null && paint != null)
        {
            c.drawPath(checkMarkPath, paint);
        }

        if (ovalPath != null && ovalPaint != null)
        {
            c.drawPath(ovalPath, ovalPaint);
        }
    }
}
