/*
 * Hosts the flier editing screen: a FlierEdit fragment in the main container and a right-side
 * drawer that holds menu fragments, and it receives their callbacks. A new image goes through
 * several steps. Storage permission is checked, then the user picks camera or gallery, the result
 * is shrunk into a temporary PNG and cropped to a square, the cropped file's size is checked, and
 * then three chained requests run: get a signed URL, upload to it, verify the file. Finally
 * setImageOnFlier writes the new image onto the flier. Every path reads and changes the shared
 * passingFlier, which is handed back to the caller when the screen is left through back or delete.
 */
package io.flier.fragmentholders;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import io.flier.activities.AddContent;
import io.flier.activities.YoutubeFinder;
import io.flier.activities.popup.Options;
import io.flier.div.Connected;
import io.flier.div.FileHelper;
import io.flier.div.GsonHelper;
import io.flier.div.ImageOptions;
import io.flier.div.IntentHelper;
import io.flier.div.UriHelper;
import io.flier.flierapp.R;
import io.flier.fragments.fliers.ContentView;
import io.flier.fragments.fliers.FlierEdit;
import io.flier.fragments.fliers.SharedFilesView;
import io.flier.fragments.fliers.YoutubeView;
import io.flier.fragments.menu.ContentDelete;
import io.flier.fragments.menu.MenuFlier;
import io.flier.fragments.menu.MenuFlierDelete;
import io.flier.fragments.menu.MenuFlierKeywords;
import io.flier.fragments.menu.MenuFlierTitle;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Fliers;
import io.flier.model.callers.FliersContents;
import io.flier.model.callers.Uploader;
import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.Flier;
import io.flier.model.domains.User;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StoreUser;
import io.flier.tracking.MixpanelIntegrated;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.MissingResourceException;

import org.apache.commons.lang.ArrayUtils;

/**
 * Implements each fragment callback interface itself, so menu, content, shared-file and YouTube
 * fragments route their actions through this activity rather than talking to each other.
 */
public class EditFlierHolder extends FragmentHolder implements FlierEdit.Callback,
        MenuFlier.MenuFlierActions, MenuFlierDelete.MenuFlierDeleteActions, ContentView.ContentViewActions, SharedFilesView.SharedFilesAction,
        ContentDelete.ContentDeleteActions, YoutubeView.YoutubeViewActions {

    /**
     * Intent extra key for the flier to edit; onCreate requires the launching intent to carry
     * extras.
     */
    public static final String TAG_BUNDLE_SELEECTED_FLIER = "io.flier.selected.1231309";
    /**
     * Result extra key under which onBackPressed returns passingFlier with RESULT_OK.
     */
    public static final String RETURN_TAG_UPDATED_FLIER = "io.flier.updated.flier.2349";
    /**
     * Result extra key used by deletedFlier after the server has deleted the flier.
     */
    public static final String RETURN_TAG_DELETED_FLIER = "io.flier.deleted.flier.84843";
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult; the crop result
     * arrives under the Crop library's own code instead.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int PICK_IMAGE = 2;
    private static final int CROP_IMAGE = 3;
    private static final int SELECT_FILE = 4;
    private static final int SELECT_IMAGE = 5;
    private static final int ADD_CONTENT = 6;
    /**
     * Permission request codes, dispatched in onRequestPermissionsResult, where a grant re-runs
     * the action that asked for the permission.
     */
    private static final int TAG_REQUEST_PERMISSION_EXTERNAL_STORAGE = 124;
    private static final int TAG_REQUEST_PERMISSION_CAMERA = 125;
    private static final int TAG_REQUEST_PERMISSION_EXTERNAL_STORAGE_FOR_FILES = 129;
    private static final int TAG_REQUEST_PERMISSION_EXTERNAL_STORAGE_FOR_IMAGES = 130;
    private static final int FIND_YOUTUBE_VIDEO = 7;

    /**
     * Flier being edited, read from the intent in onCreate and null before that. Upload and
     * content deletion change it in place, and it is passed to fragments in bundles and returned
     * as the activity result.
     */
    @NonNull
    private Flier passingFlier = null;

    private DrawerLayout mDrawerLayout;
    /**
     * Declared nullable but assigned in onCreate before any other use.
     */
    @Nullable
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Image to crop: startSelfie sets it before launching the camera, and a gallery result
     * overwrites it. It is not reset between requests.
     */
    private Uri selectedFileUri;
    /**
     * Crop output target, created while handling an image result and read again when the crop
     * result arrives.
     */
    private File cropFile;
    /**
     * Content chosen in initContentMenu; contentWasDeleted reads it once the user confirms the
     * deletion.
     */
    private ContentHolder deletingContent;

    /*
     * True if the content item returned from AddContent should be opened
     * when the activity resumes.
     */
    private boolean addContent = false;
    /**
     * Content returned by AddContent, kept until onResume opens it.
     */
    private ContentHolder addingContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_flier_container);
        if (getIntent().getExtras() == null) {
            // Only a missing extras bundle is rejected here; extras without this key leave
            // passingFlier null.
            throw new MissingResourceException("Missing selected flier", EditFlierHolder.class.getName(), TAG_BUNDLE_SELEECTED_FLIER);
        }

        passingFlier = getIntent().getParcelableExtra(TAG_BUNDLE_SELEECTED_FLIER);

        /*
         * Setup menu
         */
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so the drawer cannot be swiped open. It only opens through the openDrawer
        // calls from the home button, initMenu and initContentMenu.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The two string resources are the toggle's open and close descriptions; the toggle is
        // also registered below as the drawer listener.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, com.zendesk.sdk.R.string.app_name, com.zendesk.sdk.R.string.app_name) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                // Remove the fragment from back stack
                FragmentManager fM = getSupportFragmentManager();
                MenuFlierTitle mFT = (MenuFlierTitle) fM.findFragmentByTag("io.flier.fliertitle.94395");
                if (mFT != null) {
                    fM.popBackStack();
                }
                MenuFlierKeywords mFK = (MenuFlierKeywords) fM.findFragmentByTag("io.flier.flierkeyword.43295");
                if (mFK != null) {
                    fM.popBackStack();
                }
                MenuFlierDelete mFD = (MenuFlierDelete) fM.findFragmentByTag("io.flier.delete.flier.3439");
                if (mFD != null) {
                    fM.popBackStack();
                }
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // FlierEdit reads the flier from this bundle key.
        Bundle bun = new Bundle();
        bun.putParcelable("io.flier.selected.flier", passingFlier);

        // After recreation the fragment manager restores FlierEdit under its tag, so it is only
        // committed on first creation to avoid a duplicate.
        Fragment restoredEdit = getSupportFragmentManager().findFragmentByTag("io.flier.editation.1231203");
        if (restoredEdit == null) {
            commitFragment(FlierEdit.class, false, bun, "io.flier.editation.1231203");
        }

        // Default result, so leaving by any route other than back or delete reports no change;
        // onBackPressed and deletedFlier replace it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // Only the home item toggles the drawer, but true is returned for every item, including
        // null, so no item reaches other handlers.
        if (item != null) {
            // Toggle drawer layout
            if (item.getItemId() == android.R.id.home) {
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        // onActivityResult runs before onResume, so content flagged there is opened here exactly
        // once; the flag is cleared first so a later resume does not open it again.
        if (addContent) {
            addContent = false;
            openContent(addingContent);
        }
        super.onResume();
    }

    /*
     * Capture back button to retract drawer
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Stays empty when the back stack is empty, so the name checks below have a value to
        // compare.
        String frag = "";
        if (fragmentManager.getBackStackEntryCount() > 0) {
            frag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        }
        // With the drawer open on the main menu or the content delete menu, back only closes the
        // drawer, and onDrawerClosed then pops any sub-menus. With a sub-menu such as the title
        // editor on top, neither branch runs and the super call below pops it.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT) && (frag.equals("io.flier.menu.84392") || frag.equals("io.flier.content.delete.42432"))) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            MenuFlier mFF = (MenuFlier) fragmentManager.findFragmentByTag("io.flier.menu.84392");
            if (mFF != null) {
                // Pops synchronously so the count check below already excludes the menu entry. For
                // example, a stack of edit plus menu with the drawer closed drops to one entry and
                // the activity finishes.
                fragmentManager.popBackStackImmediate();
            }
        }

        // If last fragment - return edited flier to prior activity
        if (fragmentManager.getBackStackEntryCount() == 1) {
            Intent intent = new Intent();
            intent.putExtra(RETURN_TAG_UPDATED_FLIER, passingFlier);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent imageReturnedIntent) {

        switch (requestCode) {
            // Gallery and camera share the decode-and-crop path; the inner switch only differs in
            // where selectedFileUri comes from.
            case PICK_IMAGE:
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // The network is checked before cropping because the crop result leads
                    // straight to an upload.
                    if (Connected.isNetworkConnected(this)) {

                        switch (requestCode) {
                            case PICK_IMAGE:
                                // A local file path from UriHelper is preferred, with the raw
                                // content uri as the fallback. If the intent has no data,
                                // selectedFileUri keeps whatever value it had before.
                                if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                                    /*
                                     * Use the local file path if the uri resolves to one,
                                     * otherwise use the returned uri itself.
                                     */
                                    String path = UriHelper.getPath(this, imageReturnedIntent.getData());
                                    if (path != null && path.length() > 0) {
                                        selectedFileUri = Uri.fromFile(new File(path));
                                    } else {
                                        selectedFileUri = imageReturnedIntent.getData();
                                    }
                                }
                                break;
                            case REQUEST_IMAGE_CAPTURE:
                                // selectedFileUri was set when the camera was started
                                break;
                        }

                        if (selectedFileUri != null) {
                            /*
                             * Decode and compress the bitmap into a temporary file, then crop it
                             */
                            File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp_file_name");
                            cropFile = new File(getCacheDir(), "crop_file_name");

                            FileOutputStream fos = null;
                            ByteArrayOutputStream bos = null;
                            try {
                                tempFile.createNewFile();
                                cropFile.createNewFile();
                                Bitmap bitmap = ImageOptions.decodeUri(getBaseContext(), selectedFileUri, 300);
                                bos = new ByteArrayOutputStream();

                                // PNG is lossless, so the quality argument 0 has no effect on the
                                // output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                                byte[] bitmapdata = bos.toByteArray();

                                fos = new FileOutputStream(tempFile);
                                fos.write(bitmapdata);
                                // Closed here so the bytes are flushed before the crop activity
                                // reads the file; the second close in the finally block does
                                // nothing.
                                fos.close();
                                Uri input = Uri.fromFile(tempFile);
                                Uri output = Uri.fromFile(cropFile);
                                // Starts the crop activity with a square aspect; its result comes
                                // back under Crop.REQUEST_CROP.
                                Crop.of(input, output).asSquare().start(this);
                            } catch (IOException e) {
                                Toast.makeText(this, "An error occurred when trying to retrieve the picture. Please try again.", Toast.LENGTH_LONG).show();
                            } finally {
                                try {
                                    if (bos != null) {
                                        bos.close();
                                    }
                                    if (fos != null) {
                                        fos.close();
                                    }
                                } catch (IOException e) {
                                    // do nothing
                                }
                            }
                        } else {
                            Toast.makeText(this, "Something went wrong, please use papyrio.example instead to upload files.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    if (Connected.isNetworkConnected(this)) {
                        // Loading stays on through the whole upload chain. setImageOnFlier on
                        // success, fireUploadImageError, or a rejected or failed crop turns it off.
                        setLoading(true);
                        File tempFile = new File(getCacheDir(), "cropped_image_file");
                        try {
                            tempFile.createNewFile();
                            // cropFile is used when set; Crop.getOutput on the returned intent is
                            // used only when the field is null, as after a recreation, because
                            // fields are not saved.
                            ImageOptions.convertUriToByte(tempFile, cropFile != null ? Uri.fromFile(cropFile) : Crop.getOutput(imageReturnedIntent), this);

                            // Integer division floors the size to whole MiB before the check. For
                            // example, 10,485,759 bytes gives 9 and is uploaded, while 10,485,760
                            // bytes gives 10 and is rejected. When rejected, loading is turned
                            // off here.
                            if (tempFile.length() / 1024 / 1024 < 10.0) {
                                // Starts the signed-URL upload chain, which ends in
                                // setImageOnFlier or fireUploadImageError.
                                uploadFileDirectlyToAmazon(passingFlier, Uri.fromFile(tempFile));
                            } else {
                                setLoading(false);
                                Toast.makeText(this, "File size is to big. Up to 10 mb is supported atm.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            setLoading(false);
                            Toast.makeText(this, "Uploading cropped image failed.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // File and image picks are only delivered when a SharedFilesView fragment is present
            // under its tag. Without one, the result is dropped with no message.
            case SELECT_FILE:
            case SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    SharedFilesView frag = (SharedFilesView) getSupportFragmentManager().findFragmentByTag("io.files.sharedfiles.32441");
                    if (frag != null) {
                        if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                            String path = UriHelper.getPath(this, imageReturnedIntent.getData());
                            Uri uri;
                            if (path != null && path.length() > 0) {
                                uri = Uri.fromFile(new File(path));
                            } else {
                                uri = imageReturnedIntent.getData();
                            }

                            if (uri != null) {
                                // Passes both the resolved uri and its display name from
                                // FileHelper to the fragment.
                                frag.fileWasSelectedOnUri(uri, FileHelper.getFileName(uri, this));
                            } else {
                                Toast.makeText(this, "Couldn't get file from your system. Please use our website papyrio.example instead.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "Couldn't get path to file on this android device.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case ADD_CONTENT:
                if (resultCode == RESULT_OK) {
                    // Only records the content here; the fragment is opened later in onResume.
                    addContent = true;
                    addingContent = imageReturnedIntent.getParcelableExtra("io.flier.selected.add.content.4893489");
                }
                break;

            case FIND_YOUTUBE_VIDEO:
                if (resultCode == RESULT_OK) {
                    YoutubeView tubeFrag = (YoutubeView) getSupportFragmentManager().findFragmentByTag("io.flier.youtube.view.394834");
                    if (tubeFrag != null) {
                        // The video id may be null if the finder returned no such extra;
                        // YoutubeView receives it as is.
                        tubeFrag.setSelectedVideoId(imageReturnedIntent.getStringExtra("io.flier.selected.video.id.9127348"));
                    }
                }
                break;
        }
        // Forwarded so the base class can dispatch results for requests started by fragments.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Delegates to FlierEdit and does nothing when that fragment is not found under its tag.
     */
    public void setLoading(boolean state) {
        FlierEdit fragHome = (FlierEdit) getSupportFragmentManager().findFragmentByTag("io.flier.editation.1231203");
        if (fragHome != null) {
            fragHome.setLoading(state);
        }
    }

    /**
     * Picks a fragment from the content type. Only YouTube and shared-file content open a view;
     * any other type is ignored. Both views get the content and the flier under their own keys.
     */
    public void openContent(@NonNull ContentHolder content) {
        Bundle dataHolder = new Bundle();
        dataHolder.putParcelable("io.flier.contentview.content.323", content);
        dataHolder.putParcelable("io.flier.contentview.flier.3498", passingFlier);

        switch (content.getContent().getType()) {
            case YOUTUBE:
                commitFragment(YoutubeView.class, false, dataHolder, "io.flier.youtube.view.394834");
                break;
            case SHAREDFILE:
                commitFragment(SharedFilesView.class, false, dataHolder, "io.files.sharedfiles.32441");
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * First step of the upload: asks for a signed upload URL, then hands it to
     * uploadUriFileToSignedUrl. A group flier uses its owner's id and any other flier uses the
     * current user from StoreUser. A failed response or an unusable signed URL ends the chain
     * through fireUploadImageError.
     */
    public void uploadFileDirectlyToAmazon(final Flier flier, final Uri uri) {
        final String fileName = FileHelper.getFileName(uri, this);
        long fileSize = FileHelper.getFileSize(uri);
        // The content type is fixed rather than read from the file.
        final String mimetype = "image/png";
        Uploader uploader = new Uploader(new OnAsyncRequestDone() {
            @Override
            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                /*
                 * Get a url to upload the file on
                 */
                if (status.isOk()) {
                    Uploader.SignedUrl signedUrl = Uploader.unwrapSignedUrlData(returnedData);
                    if (signedUrl.isOk()) {
                        uploadUriFileToSignedUrl(flier, uri, fileName, mimetype, signedUrl);
                    } else {
                        fireUploadImageError(EditFlierHolder.this);
                    }
                } else {
                    fireUploadImageError(EditFlierHolder.this);
                }
            }
        }, this);

        if (flier.isGroupFlier()) {
            uploader.getGroupUploadUrlAtAmazon(mimetype, fileSize, fileName, flier.getOwnedBy().getId());
        } else {
            uploader.getUploadLocationAtAmazon(mimetype, fileSize, fileName, StoreUser.getInstance().getUser());
        }
    }

    /**
     * Upload file directly to AWS and not through the API itself.
     */
    public void uploadUriFileToSignedUrl(final Flier flier, final Uri uri, final String fileName, final String mimeType, final Uploader.SignedUrl signedUrl) {
        // Second and third steps: uploads the file to the signed URL, then verifies the file id
        // through a nested Uploader, choosing the group or user call as in the first step. Only a
        // successful verify reaches setImageOnFlier, and any failure ends in fireUploadImageError.
        Uploader uploader = new Uploader(new OnAsyncRequestDone() {
            @Override
            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {

                /*
                 * Sign that the file is in place and ready to be used
                 */
                if (status.isOk()) {
                    Uploader uploader = new Uploader(new OnAsyncRequestDone() {

                        @Override
                        public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                            /*
                             * Add the images as the avatar url
                             */
                            if (status.isOk()) {
                                setImageOnFlier(flier, signedUrl.fileId);
                            } else {
                                fireUploadImageError(EditFlierHolder.this);
                            }
                        }
                    }, EditFlierHolder.this);

                    if (flier.isGroupFlier()) {
                        uploader.verifyGroupFile(signedUrl.fileId, true, flier.getOwnedBy().getId());
                    } else {
                        uploader.verifyFile(signedUrl.fileId, true, StoreUser.getInstance().getUser());
                    }
                } else {
                    fireUploadImageError(EditFlierHolder.this);
                }
            }
        }, this);

        // The uploader gets a filesystem path, so this relies on the caller passing a file uri
        // such as the cached cropped image.
        uploader.uploadUriStringToSignedUrl(uri.getPath().toString(), fileName, mimeType, signedUrl.signedUrl);
    }

    /**
     * Last step: sets the uploaded file id as the flier's image. On success the response is merged
     * into passingFlier in place, and the result is pushed to FlierEdit and the stores before
     * loading is turned off. Tracking and the merge use passingFlier, while the request uses the
     * flier argument.
     */
    public void setImageOnFlier(final Flier flier, String fileId) {
        Fliers fliers = new Fliers(new OnAsyncRequestDone() {
            @Override
            public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                if (status.isOk()) {
                    new MixpanelIntegrated(EditFlierHolder.this)
                            .trackEditFlier(passingFlier, MixpanelIntegrated.MixpanelContentAction.Added, MixpanelIntegrated.MixpanelFlierContent.Avatar);

                    GsonHelper.populate(returnedData, Flier.class, passingFlier);
                    updatesMadeOnFlier(passingFlier, false);
                    setLoading(false);
                } else {
                    fireUploadImageError(EditFlierHolder.this);
                }
            }
        }, this);
        fliers.updateFlierImage(fileId, flier, 100);
    }

    /**
     * Turns off loading and shows the error toast. The argument is only null-checked; the toast
     * always uses this activity, and every caller here passes the activity itself.
     */
    public void fireUploadImageError(@Nullable Context context) {
        if (context != null) {
            setLoading(false);
            Toast.makeText(this, "An error occurred when trying to upload the picture. Please check your connection or try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public void startSelectPicture() {
        // Permissions are requested only when both storage permissions are missing. The grant
        // re-enters here through the storage case in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            /*
             * Request the storage permissions needed to read and save files
             */
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, TAG_REQUEST_PERMISSION_EXTERNAL_STORAGE);
        } else {
            // Dialog position 0 starts the camera and 1 the gallery; any other position does
            // nothing.
            Options.createOptionsList(this, "Add Photo", "", new CharSequence[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    if (position == 0) {
                        startSelfie();
                    } else if (position == 1) {
                        startGallery();
                    }
                }
            });
        }
    }

    /**
     * Without camera permission it requests it, and the grant calls this method again. Otherwise
     * it stores the target uri in selectedFileUri before launching, because the capture result
     * handler reads the photo from that field. If no output file can be made, nothing is launched
     * and no message is shown.
     */
    public void startSelfie() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            /*
             * Request the camera permission
             */
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, TAG_REQUEST_PERMISSION_CAMERA);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File file = ImageOptions.getOutputMediaFile(ImageOptions.MediaFileType.IMAGE);
                if (file != null) {
                    selectedFileUri = Uri.fromFile(file);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedFileUri);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            } else {
                Toast.makeText(this, "Couldn't find camera activity", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void startGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The gallery is opened through a chooser, and its result is handled under PICK_IMAGE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    /**
     * Refreshes FlierEdit first, then saves the change. A group flier is saved through
     * StoreGroups. Any other flier replaces the user's copy and persists StoreUser, and when there
     * is no user only the screen is refreshed.
     */
    public void updatesMadeOnFlier(@NonNull Flier onFlier, boolean scrollToBottom) {
        FlierEdit frag = (FlierEdit) getSupportFragmentManager().findFragmentByTag("io.flier.editation.1231203");
        if (frag != null) {
            frag.setFlier(onFlier, scrollToBottom);
        }

        if (onFlier.isGroupFlier()) {
            StoreGroups.getInstance().updateFlier(onFlier, this);
        } else {
            User user = StoreUser.getInstance().getUser();
            if (user != null) {
                user.setFlier(onFlier);
                StoreUser.getInstance().persist(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, each case re-runs the original action, which checks the permissions again.
        // On a denial it shows an indefinite snackbar whose OK action only dismisses it, passed
        // through Marsbar.customize with three colour resources.
        switch (requestCode) {
            case TAG_REQUEST_PERMISSION_CAMERA:
                // The camera request asks for one permission, so only the first result is read.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startSelfie();
                } else {
                    Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "Papyrio needs access to your camera to take pictures.", Snackbar.LENGTH_INDEFINITE);
                    snackBar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // do nothing
                        }
                    });
                    Marsbar.customize(snackBar, this, R.color.flier_btn_red, R.color.white, R.color.flier_blue).show();
                }
                break;
            case TAG_REQUEST_PERMISSION_EXTERNAL_STORAGE:
                // Storage requests ask for read and write in that order, so both results must be
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startSelectPicture();
                } else {
                    Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "Papyrio needs access to your storage to save pictures.", Snackbar.LENGTH_INDEFINITE);
                    snackBar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // do nothing
                        }
                    });
                    Marsbar.customize(snackBar, this, R.color.flier_btn_red, R.color.white, R.color.flier_blue).show();
                }
                break;
            case TAG_REQUEST_PERMISSION_EXTERNAL_STORAGE_FOR_FILES:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Reruns the file picker with the permissions now granted.
                    selectFileClicked();
                } else {
                    Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "Papyrio needs access to your storage.", Snackbar.LENGTH_INDEFINITE);
                    snackBar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // do nothing
                        }
                    });
                    Marsbar.customize(snackBar, this, R.color.flier_btn_red, R.color.white, R.color.flier_blue).show();
                }
                break;
            case TAG_REQUEST_PERMISSION_EXTERNAL_STORAGE_FOR_IMAGES:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Reruns the image picker with the permissions now granted.
                    selectImageClicked();
                } else {
                    Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "Papyrio needs access to your storage.", Snackbar.LENGTH_INDEFINITE);
                    snackBar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // do nothing
                        }
                    });
                    Marsbar.customize(snackBar, this, R.color.flier_btn_red, R.color.white, R.color.flier_blue).show();
                }
                break;
        }
    }

    /*
     * ########### MENU INTERFACE METHODS
     */
    @Override
    public void menuItemClicked(int position) {
        // Position 0 opens the title editor, 1 the keywords editor and 2 the delete confirmation;
        // other positions do nothing. These tags match the ones onDrawerClosed pops when the
        // drawer closes.
        Bundle bun = new Bundle();
        if (position == 0) {
            bun.putParcelable("io.flier.selected.flier.9483", passingFlier);
            commitMenuFragment(MenuFlierTitle.class, FragmentHolder.Directions.FADE, false, bun, "io.flier.fliertitle.94395");
        } else if (position == 1) {
            bun.putParcelable("io.flier.selected.flier.4392", passingFlier);
            commitMenuFragment(MenuFlierKeywords.class, FragmentHolder.Directions.FADE, false, bun, "io.flier.flierkeyword.43295");
        } else if (position == 2) {
            commitMenuFragment(MenuFlierDelete.class, FragmentHolder.Directions.FADE, false, null, "io.flier.delete.flier.3439");
        }
    }

    @Override
    public void changePictureClicked() {
        // Goes through the same permission check and camera-or-gallery dialog as any other picture
        // change.
        startSelectPicture();
    }

    @Override
    public void addContentClicked() {
        // The chosen content comes back under ADD_CONTENT and is opened in onResume.
        Intent addContent = new Intent(this, AddContent.class);
        startActivityForResult(addContent, ADD_CONTENT);
    }

    @Override
    public void initMenu() {
        // Commits the main menu under the tag onBackPressed looks for, then opens the locked
        // drawer programmatically.
        commitMenuFragment(MenuFlier.class, FragmentHolder.Directions.FADE, false, null, "io.flier.menu.84392");
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    public void closeMenu() {
        // After closing, passingFlier is pushed to FlierEdit and saved to the stores.
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        updatesMadeOnFlier(passingFlier, false);
    }

    @Override
    public void deletedFlier() {
        // Loading is turned off before the status is checked, so it ends on both outcomes. On
        // success the flier is removed from StoreGroups, returned under RETURN_TAG_DELETED_FLIER
        // with RESULT_OK, and the activity finishes. On failure the screen stays open with a
        // toast.
        if (Connected.isNetworkConnected(this)) {
            setLoading(true);
            Fliers fliers = new Fliers(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                    setLoading(false);
                    if (status.isOk()) {
                        StoreGroups.getInstance().removeGroupFlier(passingFlier, EditFlierHolder.this);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(RETURN_TAG_DELETED_FLIER, passingFlier);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Toast.makeText(EditFlierHolder.this, "Couldn't delete flier. Please check your connection or if this flier is shared with any group.", Toast.LENGTH_SHORT).show();
                    }
                }
            }, this);
            fliers.deleteFlier(passingFlier, 100);
        } else {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }
    /*
     * ########### CONTENT MENU INTERFACE METHODS
     */

    /**
     * Opens the content delete menu in the drawer for the given content
     */
    @Override
    public void initContentMenu(ContentHolder content) {
        // Saved so contentWasDeleted knows which item the delete menu confirmed.
        this.deletingContent = content;
        commitMenuFragment(ContentDelete.class, FragmentHolder.Directions.FADE, false, null, "io.flier.content.delete.42432");
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    public void selectFileClicked() {
        // Same permission pattern as startSelectPicture, with its own request code so the grant
        // reopens the file picker. A null intent from IntentHelper launches nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            /*
             * Request the storage permissions needed to read and save files
             */
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, TAG_REQUEST_PERMISSION_EXTERNAL_STORAGE_FOR_FILES);
        } else {
            Intent intent = IntentHelper.createSelectFileIntent(this, IntentHelper.allTypes);
            if (intent != null) {
                startActivityForResult(intent, SELECT_FILE);
            }
        }
    }

    @Override
    public void selectImageClicked() {
        // Same permission pattern again. This picker is launched directly without a chooser, and
        // its result arrives as SELECT_IMAGE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            /*
             * Request the storage permissions needed to read and save files
             */
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, TAG_REQUEST_PERMISSION_EXTERNAL_STORAGE_FOR_IMAGES);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, SELECT_IMAGE);
        }
    }

    @Override
    public void contentWasAdded(@NonNull ContentHolder content) {
        // Passes true as the scroll flag to FlierEdit, unlike the other update paths, and tracks
        // the change as an addition.
        updatesMadeOnFlier(passingFlier, true);
        new MixpanelIntegrated(this).trackEditFlier(passingFlier, MixpanelIntegrated.MixpanelContentAction.Added, MixpanelIntegrated.convertContentHolder(content));
    }

    @Override
    public void contentWasUpdated(@NonNull ContentHolder content) {
        // Same save-and-refresh path as an addition, without the scroll flag, tracked as an edit.
        updatesMadeOnFlier(passingFlier, false);
        new MixpanelIntegrated(this).trackEditFlier(passingFlier, MixpanelIntegrated.MixpanelContentAction.Edited, MixpanelIntegrated.convertContentHolder(content));
    }

    @Override
    public void contentWasDeleted() {
        if (Connected.isNetworkConnected(this)) {
            // Pops the two most recent back stack entries before the request runs. It happens
            // whenever the network is available, even when the content id is empty and no request
            // follows.
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().popBackStack();

            String conId = deletingContent.getContent().getContentId();
            // Content without an id is not sent to the server, and in that case it is not removed
            // from the flier either.
            if (conId != null && conId.length() > 0) {
                setLoading(true);
                FliersContents contents = new FliersContents(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                        if (status.isOk()) {
                            // ArrayUtils.removeElement returns a new array without the first
                            // matching element, or a copy when nothing matches. The returned array
                            // keeps the input's component type, so the cast back to
                            // ContentHolder[] holds.
                            passingFlier.setContent((ContentHolder[]) ArrayUtils.removeElement(passingFlier.getContent(), deletingContent));
                            updatesMadeOnFlier(passingFlier, false);
                            new MixpanelIntegrated(EditFlierHolder.this)
                                    .trackEditFlier(passingFlier, MixpanelIntegrated.MixpanelContentAction.Deleted, MixpanelIntegrated.convertContentHolder(deletingContent));
                        } else {
                            Toast.makeText(EditFlierHolder.this, "Couldn't delete content. Please check your connection.", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after either outcome, so loading always ends once the response
                        // arrives.
                        setLoading(false);
                    }
                }, this);
                contents.deleteContent(deletingContent.getContent(), passingFlier, 100);
            }
        } else {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Clicked on search option on youtube view - routed through this activity
     */
    @Override
    public void clickedSearhOnYoutube() {
        // The chosen video id comes back under FIND_YOUTUBE_VIDEO and is handed to the open
        // YoutubeView.
        Intent searchIntent = new Intent(this, YoutubeFinder.class);
        startActivityForResult(searchIntent, FIND_YOUTUBE_VIDEO);
    }
}
