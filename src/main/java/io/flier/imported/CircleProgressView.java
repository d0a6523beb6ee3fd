/*
 * Draws a circular progress ring. Every constructor leads to the three-argument one, which sets up
 * two stroke paints: one for the full track and one for the filled bar. setColor and setValue only
 * store state and call invalidate. onDraw reads that state to draw the track as a whole oval and
 * the bar as an arc whose sweep follows value.
 */
package io.flier.imported;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top: value 0 is empty, 100 is a full circle.
 */
public class CircleProgressView extends View
{
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value = 0;

    public CircleProgressView(@NonNull Context context)
    {
        this(context, null);
    }

    public CircleProgressView(@NonNull Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CircleProgressView(@NonNull Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Stroke is 4 dp in pixels, e.g. 8 px at density 2, and both paints use it.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(Color.GRAY);
    }

    /**
     * The bar gets the colour, the track behind it the same colour at a quarter of its opacity.
     */
    public void setColor(int color)
    {
        barPaint.setColor(color);
        trackPaint.setColor(color);
        // Integer quarter of the alpha: an opaque 255 gives 63.
        trackPaint.setAlpha(Color.alpha(color) / 4);
        invalidate();
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setValue(int value)
    {
        // For example 150 becomes 100 and -5 becomes 0.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the ring inside the padding: width 100, no padding,
        // stroke 8 gives an oval from 4 to 96.
        float half = barPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(oval, trackPaint);
        // At -90 degrees the arc starts at the top and sweeps clockwise by 3.6 degrees per unit:
        // 25 sweeps 90 degrees, and 100 a full 360.
        canvas.drawArc(oval, -90f, value * 3.6f, false, barPaint);
    }
}
