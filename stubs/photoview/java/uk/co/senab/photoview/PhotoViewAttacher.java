// Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview): zoom, pan and taps.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Fits the ImageView's photo inside the view, lets the user pinch it larger (up to three times)
 * and drag it, and tells a tap on the photo from a tap beside it.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener
{
    private static final float MAX_SCALE = 3f;

    /**
     * Told about single taps on the view.
     */
    public interface OnPhotoTapListener
    {
        /**
         * A tap on the photo; x and y are its position across the photo, from 0 to 1.
         */
        void onPhotoTap(View view, float x, float y);

        /**
         * A tap on the view beside the photo.
         */
        void onOutsidePhotoTap();
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener onPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView)
    {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                float[] values = new float[9];
                suppMatrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener)
    {
        onPhotoTapListener = listener;
    }

    /**
     * Fits the current drawable into the view again and drops any zoom; call it after the
     * drawable changed.
     */
    public void update()
    {
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
        {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
        {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
        {
            update();
        }
    }

    private void onTap(float x, float y)
    {
        if (onPhotoTapListener == null)
        {
            return;
        }
        RectF photo = getDisplayRect();
        if (photo != null && photo.contains(x, y))
        {
            onPhotoTapListener.onPhotoTap(imageView, (x - photo.left) / photo.width(), (y - photo.top) / photo.height());
        }
        else
        {
            onPhotoTapListener.onOutsidePhotoTap();
        }
    }

    /**
     * Where the photo is drawn, in the view's coordinates; null without a photo.
     */
    private RectF getDisplayRect()
    {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null)
        {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return rect;
    }

    /**
     * Keeps the zoomed photo covering the view where it can (centred where it is smaller), then
     * shows it.
     */
    private void applyMatrix()
    {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF photo = getDisplayRect();
        if (photo != null)
        {
            float dx = shift(photo.left, photo.right, imageView.getPaddingLeft(), imageView.getWidth() - imageView.getPaddingRight());
            float dy = shift(photo.top, photo.bottom, imageView.getPaddingTop(), imageView.getHeight() - imageView.getPaddingBottom());
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * How far to move a span [start, end] so it centres in [min, max] when shorter, or leaves no
     * gap at either side when longer.
     */
    private static float shift(float start, float end, float min, float max)
    {
        if (end - start <= max - min)
        {
            return (min + max - start - end) / 2;
        }
        if (start > min)
        {
            return min - start;
        }
        return end < max ? max - end : 0;
    }
}
