package io.flier.div;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Name, size and MIME type of a content:// or file:// Uri, read before an upload.
 */
public final class FileHelper
{
    private FileHelper()
    {
    }

    /** The display name a content provider gives the file, else the last segment of the Uri's path. */
    public static String getFileName(Uri uri, Context context)
    {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
        {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    /** The size in bytes of the file a file:// Uri points to, 0 if it does not exist. */
    public static long getFileSize(Uri uri)
    {
        return new File(uri.getPath()).length();
    }

    /** The type a content provider reports, else the type known for the file's extension, else null. */
    public static String getMimeType(Uri uri, Context context)
    {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
        {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }
}
