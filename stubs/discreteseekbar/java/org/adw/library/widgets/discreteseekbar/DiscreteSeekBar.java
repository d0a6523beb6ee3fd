// Stand-in for DiscreteSeekBar (org.adw.library:discreteSeekBar): a seek bar showing its value.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that, while dragged, shows the value above the thumb. The value shown is the
 * progress passed through the NumericTransformer, worked out each time the progress changes.
 */
public class DiscreteSeekBar extends SeekBar
{
    /**
     * Turns the progress into the value shown.
     */
    public abstract static class NumericTransformer
    {
        public abstract int transform(int value);
    }

    private NumericTransformer numericTransformer;
    private String indicator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscreteSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        TypedArray colors = context.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        paint.setColor(colors.getColor(0, Color.BLACK));
        colors.recycle();
        // Room above the thumb for the value.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) Math.ceil(paint.getFontSpacing()), getPaddingRight(), getPaddingBottom());
        indicator = String.valueOf(getProgress());
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                indicator = String.valueOf(numericTransformer != null ? numericTransformer.transform(progress) : progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
    }

    public void setNumericTransformer(NumericTransformer numericTransformer)
    {
        this.numericTransformer = numericTransformer;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (isPressed() && getThumb() != null)
        {
            Rect thumb = getThumb().getBounds();
            canvas.drawText(indicator, getPaddingLeft() - getThumbOffset() + thumb.centerX(), getPaddingTop() + thumb.top - paint.descent(), paint);
        }
    }
}
