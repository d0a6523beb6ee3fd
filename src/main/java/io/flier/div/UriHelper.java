package io.flier.div;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves a Uri to a path on the device.
 */
public final class UriHelper
{
    private UriHelper()
    {
    }

    /**
     * The file path of a file:// Uri, or the path a content provider records for a content:// Uri
     * (the MediaStore "_data" column); null when there is none.
     */
    public static String getPath(Context context, Uri uri)
    {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
        {
            Cursor cursor = null;
            try
            {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    path = cursor.getString(0);
                }
            }
            catch (IllegalArgumentException e)
            {
                // The provider has no such column; there is no path.
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return path;
    }
}
