package io.flier.imported.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import io.flier.imported.visualizer.FFTData;

/**
 * Draws the FFT as vertical bars, one for every divisions-th frequency bin, the bar length
 * following the bin's level in decibels.
 */
public class BarGraphRenderer extends Renderer
{
    // Level of a full-scale bin: 10 * log10(2 * 128 * 128).
    private static final float MAX_DB = 45f;

    private final int divisions;
    private final Paint paint;
    private final boolean top;

    /**
     * @param divisions draw every divisions-th bin (larger gives fewer, wider spaced bars)
     * @param paint     paint of the bars
     * @param top       true hangs the bars from the top edge, false stands them on the bottom
     */
    public BarGraphRenderer(int divisions, Paint paint, boolean top)
    {
        this.divisions = Math.max(1, divisions);
        this.paint = paint;
        this.top = top;
    }

    @Override
    protected void onRender(Canvas canvas, FFTData data, Rect rect)
    {
        byte[] bytes = data.bytes;
        int bars = bytes.length / 2 / divisions;
        for (int i = 1; i < bars; i++)
        {
            int bin = i * divisions;
            float re = bytes[2 * bin];
            float im = bytes[2 * bin + 1];
            float magnitude = re * re + im * im;
            float db = magnitude > 0 ? (float) (10 * Math.log10(magnitude)) : 0f;
            float length = rect.height() * Math.min(1f, db / MAX_DB);
            float x = rect.left + rect.width() * i / (float) bars;
            if (top)
            {
                canvas.drawLine(x, rect.top, x, rect.top + length, paint);
            }
            else
            {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - length, paint);
            }
        }
    }
}
