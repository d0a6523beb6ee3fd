package io.flier.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops an image to a circle: the centred square of the image,
 * with everything outside the inscribed circle left transparent.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(@NonNull Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (squared != source) {
            source.recycle();
        }

        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float radius = size / 2f;
        new Canvas(circle).drawCircle(radius, radius, radius, paint);
        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso caches transformed images under this key.
        return "circle";
    }
}
