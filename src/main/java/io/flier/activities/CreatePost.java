/*
 * Shows a full-screen form for writing a post of one of three types, with an optional uploaded
 * image or pdf attached, and submits it. setViewByPostType applies the chosen type to the inputs
 * and records it in postType for the later create call. To attach a file, the user goes through a
 * chooser, a permission check and an external picker, plus a crop step for images.
 * onActivityResult then hands a Uri to uploadFileByUri, which on success stores the returned file
 * id in file. createClicked sends postType, the message, the reward text and that file to the post
 * store, and closes the activity once the store reports success.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.soundcloud.android.crop.Crop;

import io.flier.activities.popup.Options;
import io.flier.div.Anims;
import io.flier.div.Connected;
import io.flier.div.IntentHelper;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Uploader;
import io.flier.model.domains.File;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.Enums.PostType;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StoreUser;
import io.flier.tracking.MixpanelIntegrated;

import it.sephiroth.android.library.tooltip.Tooltip;

public class CreatePost extends Activity
{
    /**
     * Intent extra key holding the post type as a string; onCreate parses it with
     * PostType.fromString, and a missing extra leaves the CELEBRATING default in place.
     */
    public static final String TAG_BUNDLE_POST_TYPE = "io.flier.post.type";
    /**
     * Request code for the pdf picker, matched again in onActivityResult.
     */
    private static final int SELECT_FILE = 5;
    /**
     * Request code handed to the storage permission check and matched in
     * onRequestPermissionsResult to retry the pdf picker.
     */
    private static final int TAG_PERMISSION_STORAGE = 123;
    /**
     * Current post type; it is changed only through setViewByPostType, so the shown inputs and the
     * value sent by createClicked stay in step.
     */
    private PostType postType = PostType.CELEBRATING;

    @BindView(R.id.act_create_post_iv_icon)
    ImageView ivTypeIcon;
    @BindView(R.id.act_create_post_tv_type)
    TextView tvType;
    @BindView(R.id.act_create_post_et_message)
    EditText etMessage;
    @BindView(R.id.act_create_post_et_reward)
    EditText etReward;
    /**
     * Focus target that dismissClicked uses to pull focus off the two real inputs before hiding
     * the keyboard.
     */
    @BindView(R.id.act_create_post_fake_focus)
    EditText etFakeFocus;
    /**
     * Type dropdown, shown by typeClicked and hidden again by each of the three type handlers.
     */
    @BindView(R.id.act_create_post_select_type)
    LinearLayout llSelectTypeContainer;
    /**
     * Anchor view under which toEveryoneClicked shows its tooltip.
     */
    @BindView(R.id.act_create_post_v_anchor)
    View vAnchor;
    @BindView(R.id.act_create_post_loader)
    ProgressBar progressBar;
    @BindView(R.id.act_create_post_btn_create)
    Button btnCreate;
    @BindView(R.id.act_create_post_btn_add_file)
    Button btnAddFile;

    /**
     * Holds only the server file id of the uploaded attachment; null means none. addFileClicked
     * uses this to choose between opening the chooser and removing the file, and createPost
     * receives it as is.
     */
    @Nullable
    private File file; // for flier to upload as file

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Gravity is set on the window attributes before the layout is inflated; the window is
        // then stretched to fill the screen.
        getWindow().getAttributes().gravity = Gravity.TOP;
        setContentView(R.layout.act_create_post);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Binding must follow setContentView, because the bound views are looked up in the
        // inflated layout and every use of the annotated fields depends on it.
        ButterKnife.bind(this);

        if (getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_POST_TYPE))
        {
            postType = PostType.fromString(getIntent().getStringExtra(TAG_BUNDLE_POST_TYPE));
        }

        setViewByPostType(postType);
        // Keeps the soft keyboard closed when the screen opens, even though text fields are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The loader is shown only while createClicked waits for the store.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Applies a type's icon, label and message hint, and toggles the reward field and the attach
     * button. Celebrating hides both, offering shows only the attach button, and searching shows
     * both. Any other type only updates postType and leaves the views as they were.
     */
    public void setViewByPostType( PostType type )
    {
        postType = type;

        if (type == PostType.CELEBRATING)
        {
            ivTypeIcon.setImageResource(R.drawable.ic_make_celebration);
            tvType.setText(" celebrating?");
            etReward.setVisibility(View.GONE);
            etMessage.setHint("Describe why or what you are celebrating.");
            btnAddFile.setVisibility(View.GONE);
        }
        else if (type == PostType.OFFERING)
        {
            ivTypeIcon.setImageResource(R.drawable.ic_make_offering);
            tvType.setText(" offering?");
            etReward.setVisibility(View.GONE);
            etMessage.setHint("Describe what your are offering.");
            btnAddFile.setVisibility(View.VISIBLE);
        }
        else if (type == PostType.SEARCHING)
        {
            ivTypeIcon.setImageResource(R.drawable.ic_make_searching);
            tvType.setText(" searching for?");
            etReward.setVisibility(View.VISIBLE);
            etMessage.setHint("Anything your network might help you with.");
            btnAddFile.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.act_create_post_btn_add_file)
    public void addFileClicked()
    {
        // With no attachment the button opens a two-item chooser. With one it acts as a remove
        // button: it drops only the local reference and restores the label.
        if (file == null)
        {
            Options.createOptionsList(this, "Select file type", "", new CharSequence[]{"Image", "Pdf"}, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    // which is the index of the tapped item in the array above: 0 is Image, 1 is
                    // Pdf.
                    if (which == 0)
                    {
                        selectImageClicked();
                    }
                    else if (which == 1)
                    {
                        selectFileClicked();
                    }
                }
            });
        }
        else
        {
            file = null;
            btnAddFile.setText("Add image or pdf");
        }
    }

    public void selectFileClicked()
    {
        // The request code is handed to the helper, and onRequestPermissionsResult checks that
        // same code before calling this method again.
        if (IntentHelper.isStorageAllowed(this, TAG_PERMISSION_STORAGE))
        {
            Intent intent = IntentHelper.createSelectFileIntent(this, IntentHelper.pdfType);

            // A null intent means no picker could be built, and nothing happens.
            if (intent != null)
            {
                startActivityForResult(intent, SELECT_FILE);
            }
        }
    }

    public void selectImageClicked()
    {
        // Without gallery permissions it asks for them; the answer returns through
        // onRequestPermissionsResult, whose gallery callback opens the album.
        if (IntentHelper.isFishBunAllowed(this))
        {
            IntentHelper.createFishBunBase(this).startAlbum();
        }
        else
        {
            IntentHelper.askForFishBunPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A storage grant retries the pdf picker; a refusal shows an error bar whose OK action
        // runs an empty listener.
        if (requestCode == TAG_PERMISSION_STORAGE)
        {
            if (IntentHelper.checkStoragePermissionResult(permissions, grantResults))
            {
                selectFileClicked();
            }
            else Marsbar.showSnackBarWithAction(this,
                                                "Flier needs access to your storage to select files.",
                                                Marsbar.Types.ERROR,
                                                "OK",
                                                new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick( View v )
                                                    {

                                                    }
                                                },
                                                true);
        }

        // On success the album opens directly, so the user need not tap again; on failure the
        // message points to the phone's settings.
        IntentHelper.handleFishBunPermission(requestCode, permissions, grantResults, new IntentHelper.PermissionCallback()
        {
            @Override
            public void onSuccess()
            {
                IntentHelper.createFishBunBase(CreatePost.this).startAlbum();
            }

            @Override
            public void onFailure()
            {
                Marsbar.showError(CreatePost.this, "Gallery and Camera won't work without permissions.\nGo to your phone settings to allow access.");
            }
        });
    }

    /**
     * Filled when an image is picked (code 27) and read when its crop result (6709) arrives. It is
     * not kept in saved state, so a recreated instance reads the crop's output from the result.
     */
    private IntentHelper.FileHolder fileHolder = null;

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK)
        {
            // crop result
            if (requestCode == 6709)
            {
                // The cropped file from fileHolder is preferred; without a holder, the output Uri
                // is read from the crop result intent.
                Uri selectedFileUri = fileHolder != null ? Uri.fromFile(fileHolder.getCroppedFile()) : Crop.getOutput(data); // cropped

                if (selectedFileUri != null)
                {
                    // The mime type is fixed to image/png because the crop output is png, and the
                    // file name is the Uri's last path segment.
                    uploadFileByUri(selectedFileUri, "image/png", selectedFileUri.getLastPathSegment()); // is now png
                }

                // The uncropped original is deleted once the upload has been started, since only
                // the cropped copy is sent.
                if (fileHolder != null && fileHolder.getOriginalFile() != null)
                {
                    // delete non cropped original file
                    fileHolder.getOriginalFile().delete();
                }
            }
            // image picked from the FishBun album
            else if (requestCode == 27)
            {
                // Starts cropping the picked image and keeps the holder so the crop result can
                // find both the cropped and the original files.
                fileHolder = IntentHelper.startCropFromFishBunData(this, data, false);

                if (!fileHolder.isSuccess())
                {
                    Marsbar.showError(this, "Couldn't get image. Try flier.io instead if you wish to upload a image.");
                }
            }
            else if (requestCode == SELECT_FILE)
            {
                // Extracts the Uri, mime type and file name from the picker result; any result
                // that fails isOk is reported as unsupported.
                IntentHelper.IntentDataExtractedValues values = IntentHelper.getUriFromDataIntent(getApplicationContext(), data);

                if (values != null && values.isOk())
                {
                    uploadFileByUri(values.uriPath, values.mimeType, values.fileName);
                }
                else Marsbar.showError(this, "We only support pdf. If it was a pdf then try again or use Flier.io");
            }
        }
    }

    public void uploadFileByUri( Uri uri, String mimeType, String fileName )
    {
        // When offline, it shows an error and uploads nothing.
        if (Connected.isNetworkConnected(this))
        {
            // Indeterminate progress dialog that stays up until the upload callback dismisses it,
            // whether the upload succeeded or failed.
            final MaterialDialog dialog = new MaterialDialog.Builder(this).title("Uploading file").content("Please wait..").progress(true, 0).show();

            Uploader uploader = new Uploader(getApplicationContext());

            uploader.uploadFileToFlierAsUser(uri, mimeType, fileName, new Uploader.UploadFileToServer()
            {
                @Override
                public void done( boolean status, @Nullable Uploader.SignedUrl signedUrl )
                {
                    // Only a true status together with a signed URL counts as success. The new
                    // File carries just the returned id and replaces any earlier attachment, and
                    // the button switches to its remove role.
                    if (status && signedUrl != null)
                    {
                        file = new File();
                        file.setId(signedUrl.fileId);
                        btnAddFile.setText("Remove file");
                    }
                    else
                    {
                        Marsbar.showError(CreatePost.this, "Couldn't upload the selected file. Please try again or use flier.io");
                    }

                    dialog.dismiss();
                }
            });
        }
        else Marsbar.showError(this, "No network connection");
    }

    @OnClick(R.id.act_create_post_dismissview)
    public void dismissClicked()
    {
        // A tap outside the form while an input has focus only closes the keyboard, by moving
        // focus to the hidden field; a tap with neither input focused closes the screen.
        if (etMessage.hasFocus() || etReward.hasFocus())
        {
            etFakeFocus.requestFocus();
            KeyboardHelper.hideKeyboardFrom(this, etMessage);
            KeyboardHelper.hideKeyboardFrom(this, etReward);
        }
        else finish();
    }

    @OnClick(R.id.act_create_post_ll_to_everyone)
    public void toEveryoneClicked()
    {
        // Tooltip id, used both to show the tip and to remove it two seconds later.
        final int ID = 301;

        Tooltip.make(this, new Tooltip.Builder(ID).withArrow(true).closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 0).anchor(vAnchor, Tooltip.Gravity.BOTTOM).withStyleId(R.style.ToolTipLayoutCustomStyle).text(
                "New headlines goes out to all group members").withOverlay(false).build()).show();
        // The removal is posted on a view so it runs on the UI thread after 2000 ms, even if the
        // tip was never touched.
        ivTypeIcon.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Tooltip.remove(CreatePost.this, ID);
            }
        }, 2000);
    }

    @OnClick(R.id.act_create_post_tv_type)
    public void typeClicked()
    {
        llSelectTypeContainer.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.act_create_post_drop_searching)
    public void searchClicked()
    {
        llSelectTypeContainer.setVisibility(View.GONE);
        setViewByPostType(PostType.SEARCHING);
    }

    @OnClick(R.id.act_create_post_drop_celebrate)
    public void celebrateClicked()
    {
        llSelectTypeContainer.setVisibility(View.GONE);
        setViewByPostType(PostType.CELEBRATING);
    }

    @OnClick(R.id.act_create_post_drop_offering)
    public void offeringClicked()
    {
        llSelectTypeContainer.setVisibility(View.GONE);
        setViewByPostType(PostType.OFFERING);
    }

    @OnClick(R.id.act_create_post_btn_create)
    public void createClicked()
    {
        final String message = etMessage.getText().toString();

        // An empty message shakes the field and stops before the network check or any request. A
        // message of only spaces passes this check.
        if (message.length() == 0)
        {
            Anims.addShakeAnimation(etMessage);
        }
        else if (Connected.isNetworkConnected(this))
        {
            // The create button is hidden while the request runs, so it can't be tapped again, and
            // the callback restores it on both outcomes.
            btnCreate.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // The reward text is sent for every type, even when its field is hidden; file is null
            // when nothing was attached.
            StorePosts.getInstance().createPost(this, postType, message, etReward.getText().toString(), file, new AsyncStoreCallDone<AbstractPost>()
            {
                @Override
                public void storeReloaded( ResultStatus status, AbstractPost post )
                {
                    btnCreate.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // On success the creation is tracked, the last-seen headlines are updated and
                    // the screen closes; on failure the form stays for another try.
                    if (status.isOk())
                    {
                        new MixpanelIntegrated(getApplicationContext()).trackCreatedHeadline(post);
                        StoreUser.getInstance().setLastSeenHeadlines(getApplicationContext());
                        finish();
                    }
                    else Marsbar.showError(CreatePost.this, "Couldn't create your post. Please check your connection.");
                }
            });
        }
        else Marsbar.showError(this, "No network connection.");
    }
}
