package io.flier.div;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;
import com.soundcloud.android.crop.Crop;

import io.flier.flierapp.R;

import java.io.File;
import java.util.List;

/**
 * Picking files and images: storage and camera permissions, the file chooser, the FishBun album
 * (one picture, camera included), cropping the picked picture and reading a chooser's result.
 */
public final class IntentHelper
{
    public static final int TAG_REQUEST_CODE_FISHBUN = Define.ALBUM_REQUEST_CODE;
    public static final int TAG_REQUEST_CODE_CROP = Crop.REQUEST_CROP;

    public static final String pdfType = "application/pdf";
    public static final String allTypes = "*/*";

    /** Request code of the permission request made by askForFishBunPermissions. */
    private static final int TAG_PERMISSION_FISHBUN = 4711;

    /** Picked pictures are scaled to at most this many pixels a side before cropping. */
    private static final int MAX_IMAGE_SIZE = 600;

    private static final String[] FISHBUN_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private IntentHelper()
    {
    }

    /** A chooser for one openable file of mimeType, or null when no app can pick one. */
    public static Intent createSelectFileIntent(Context context, String mimeType)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(context.getPackageManager()) == null)
        {
            return null;
        }
        return Intent.createChooser(intent, "Select file");
    }

    /**
     * True when the storage may be read. Otherwise asks for it, and the answer comes to the
     * activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean isStorageAllowed(Activity activity, int requestCode)
    {
        if (isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    /** True when the camera and the storage, which the album needs, may be used. */
    public static boolean isFishBunAllowed(Context context)
    {
        for (String permission : FISHBUN_PERMISSIONS)
        {
            if (!isGranted(context, permission))
            {
                return false;
            }
        }
        return true;
    }

    /** Asks for the album's permissions; the answer is read with handleFishBunPermission. */
    public static void askForFishBunPermissions(Activity activity)
    {
        ActivityCompat.requestPermissions(activity, FISHBUN_PERMISSIONS, TAG_PERMISSION_FISHBUN);
    }

    /** True when the request was answered and every permission in it granted. */
    public static boolean checkStoragePermissionResult(String[] permissions, int[] grantResults)
    {
        if (grantResults.length == 0)
        {
            return false;
        }
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports the answer to askForFishBunPermissions to callback; results of other requests are
     * ignored.
     */
    public static void handleFishBunPermission(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback)
    {
        if (requestCode != TAG_PERMISSION_FISHBUN)
        {
            return;
        }
        if (checkStoragePermissionResult(permissions, grantResults))
        {
            callback.onSuccess();
        }
        else
        {
            callback.onFailure();
        }
    }

    /**
     * The album set up for one picture, camera included, closing once it is picked. The result
     * comes back with TAG_REQUEST_CODE_FISHBUN.
     */
    public static FishBun createFishBunBase(Activity activity)
    {
        return FishBun.with(activity)
                .setActionBarColor(ContextCompat.getColor(activity, R.color.flier_background), ContextCompat.getColor(activity, R.color.flier_top_bar_color))
                .setPickerCount(1)
                .setButtonInAlbumActivity(false)
                .setCamera(true)
                .setReachLimitAutomaticClose(true);
    }

    /**
     * Scales the first picture of an album result into a temporary copy and starts cropping it
     * (a square crop when circle is set) into a new temporary PNG. The crop result comes back to
     * activity with TAG_REQUEST_CODE_CROP. The holder is not a success when nothing was picked or
     * a file could not be made.
     */
    public static FileHolder startCropFromFishBunData(Activity activity, Intent data, boolean circle)
    {
        FileHolder holder = new FileHolder();
        List<String> paths = data != null ? data.getStringArrayListExtra(Define.INTENT_PATH) : null;
        if (paths == null || paths.isEmpty())
        {
            return holder;
        }
        holder.originalFile = ImageOptions.resizeImageFile(activity, paths.get(0), MAX_IMAGE_SIZE);
        holder.croppedFile = ImageOptions.createCropFile(activity);
        if (holder.originalFile == null || holder.croppedFile == null)
        {
            return holder;
        }
        holder.fileName = holder.croppedFile.getName();
        Crop crop = Crop.of(Uri.fromFile(holder.originalFile), Uri.fromFile(holder.croppedFile));
        if (circle)
        {
            crop = crop.asSquare();
        }
        crop.start(activity);
        holder.success = true;
        return holder;
    }

    /** The Uri of the cropped picture, or null when there is none. */
    public static Uri getUriFromCropFileholder(FileHolder holder)
    {
        if (holder == null || holder.getCroppedFile() == null || !holder.getCroppedFile().exists())
        {
            return null;
        }
        return Uri.fromFile(holder.getCroppedFile());
    }

    /** The Uri, name and type of the file a chooser returned. */
    public static IntentDataExtractedValues getUriFromDataIntent(Context context, Intent data)
    {
        IntentDataExtractedValues values = new IntentDataExtractedValues();
        if (data == null || data.getData() == null)
        {
            return values;
        }
        values.uriPath = data.getData();
        values.fileName = FileHelper.getFileName(values.uriPath, context);
        values.mimeType = FileHelper.getMimeType(values.uriPath, context);
        return values;
    }

    /** Opens the system settings page of this app, where its permissions can be changed. */
    public static void startInstalledAppDetailsActivity(Context context)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isGranted(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A picture being cropped: the scaled copy it starts from, the file the crop writes and that
     * file's name.
     */
    public static class FileHolder
    {
        public String fileName;
        private File originalFile;
        private File croppedFile;
        private boolean success;

        public boolean isSuccess()
        {
            return success;
        }

        public File getCroppedFile()
        {
            return croppedFile;
        }

        public File getOriginalFile()
        {
            return originalFile;
        }
    }

    /** What a file chooser returned; ok when the Uri, its name and its type are all known. */
    public static class IntentDataExtractedValues
    {
        public Uri uriPath;
        public String fileName;
        public String mimeType;

        public boolean isOk()
        {
            return uriPath != null && fileName != null && mimeType != null;
        }
    }

    /** The answer to a permission request. */
    public interface PermissionCallback
    {
        void onSuccess();

        void onFailure();
    }
}
