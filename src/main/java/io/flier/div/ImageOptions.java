package io.flier.div;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image files for the camera, gallery and crop steps: temporary files, scaling and decoding.
 */
public final class ImageOptions
{
    public enum MediaFileType
    {
        IMAGE
    }

    private ImageOptions()
    {
    }

    /** A new empty file in the cache folder that a crop writes its PNG into; null if it can't be made. */
    public static File createCropFile(Context context)
    {
        try
        {
            return File.createTempFile("crop_", ".png", context.getCacheDir());
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * A copy of the image at path, scaled down so that neither side exceeds maxSize pixels, written
     * as a JPEG into the cache folder. Null if the image can't be read or the copy can't be written.
     */
    public static File resizeImageFile(Context context, String path, int maxSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
        {
            return null;
        }
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f)
        {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        try
        {
            File file = File.createTempFile("resized_", ".jpg", context.getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finally
            {
                out.close();
            }
            return file;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Decodes the image behind uri, sampled down by powers of two while both sides stay at least
     * requiredSize pixels. Null if the image can't be opened or decoded.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int requiredSize)
    {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = sampleSize(options, requiredSize);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** Writes bitmap to file as PNG; false if the bitmap is null or the file can't be written. */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file)
    {
        if (bitmap == null)
        {
            return false;
        }
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /** Copies the bytes behind source into target. */
    public static void convertUriToByte(File target, Uri source, Context context) throws IOException
    {
        InputStream in = context.getContentResolver().openInputStream(source);
        OutputStream out;
        try
        {
            out = new FileOutputStream(target);
        }
        catch (IOException e)
        {
            in.close();
            throw e;
        }
        try
        {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        finally
        {
            in.close();
            out.close();
        }
    }

    /**
     * A new file name in the public Pictures/Flier folder for a camera capture, e.g.
     * IMG_20170312_183000.jpg; null if the folder can't be made.
     */
    public static File getOutputMediaFile(MediaFileType type)
    {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Flier");
        if (!dir.exists() && !dir.mkdirs())
        {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, "IMG_" + stamp + ".jpg");
    }

    /** The largest power of two that keeps both sides of the decoded image at least size pixels. */
    private static int sampleSize(BitmapFactory.Options bounds, int size)
    {
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size)
        {
            sample *= 2;
        }
        return sample;
    }
}
