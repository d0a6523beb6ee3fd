package io.flier.imported.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import io.flier.imported.visualizer.FFTData;

/**
 * Draws one frame of audio data into a rectangle of a VisualizerView's canvas.
 */
public abstract class Renderer
{
    /**
     * Does nothing until FFT data has arrived.
     */
    public final void render(Canvas canvas, FFTData data, Rect rect)
    {
        if (data != null && data.bytes != null)
        {
            onRender(canvas, data, rect);
        }
    }

    /**
     * @param data FFT bytes as android.media.audiofx.Visualizer.getFft gives them: bytes[0] and
     *             bytes[1] are the real parts of bin 0 and bin n/2, then real and imaginary part
     *             of each bin k at bytes[2k] and bytes[2k + 1]
     */
    protected abstract void onRender(Canvas canvas, FFTData data, Rect rect);
}
