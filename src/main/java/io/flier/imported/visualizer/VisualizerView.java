/*
 * Keeps the latest FFT frame and draws it through every added renderer whenever it changes.
 * updateVisualizerFFT stores the bytes and invalidates the view. onDraw then gives each renderer
 * the whole view area, in the order they were added, so later renderers paint over earlier ones.
 */
package io.flier.imported.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import io.flier.imported.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the latest FFT data through its renderers, redrawn whenever new data arrives.
 */
public class VisualizerView extends View
{
    /**
     * Drawn in insertion order; nulls are filtered out in addRenderer, so onDraw never meets one.
     */
    private final List<Renderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    /**
     * Null until the first update; Renderer.render skips drawing in that case.
     */
    private FFTData fftData;

    public VisualizerView(@NonNull Context context)
    {
        this(context, null);
    }

    public VisualizerView(@NonNull Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VisualizerView(@NonNull Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void addRenderer(Renderer renderer)
    {
        if (renderer != null)
        {
            renderers.add(renderer);
        }
    }

    /**
     * Must be called on the UI thread.
     */
    public void updateVisualizerFFT(byte[] bytes)
    {
        fftData = new FFTData(bytes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Reused on every frame; it covers the full view, for example 0,0 to 1080,300 on a view of
        // that size.
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers)
        {
            renderer.render(canvas, fftData, rect);
        }
    }
}
