/*
 * Collects extra details for a shared post that arrives as JSON in the intent, lets the user
 * attach one recorded sound and one cropped image, and sends the updated post through StorePosts.
 * onCreate parses the post through getIntentData, stops when none is found, and then fills the
 * header texts depending on who owns the post's flier. Sound and image each come back through
 * onActivityResult: sound from RecordMessage, image from a picker followed by a crop step. Each is
 * uploaded with Uploader, and only the returned file id is kept in soundFile or imageFile. The two
 * upload spinners' visibility is the busy state that doneClicked and onBackPressed check before
 * the post is sent.
 */
package io.flier.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;
import com.soundcloud.android.crop.Crop;

import io.flier.div.Connected;
import io.flier.div.FileHelper;
import io.flier.div.GsonHelper;
import io.flier.div.ImageOptions;
import io.flier.div.NameHelper;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Uploader;
import io.flier.model.domains.File;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.ShareFlierPost;
import io.flier.model.local.Tips;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StoreUser;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class IntroductionDone extends Activity {

    @BindView(R.id.act_ref_details_header)
    TextView tvHeader;
    @BindView(R.id.act_ref_details_sub_header)
    TextView tvSubHeader;
    @BindView(R.id.act_ref_details_rl_done_con)
    RelativeLayout rlBtnContainer;

    @BindView(R.id.act_ref_details_tv_rating)
    TextView tvRating;
    @BindView(R.id.act_ref_details_seekbar)
    DiscreteSeekBar seekBar;

    @BindView(R.id.act_ref_details_company)
    EditText etCompany;
    @BindView(R.id.act_ref_details_note)
    EditText etNote;

    @BindView(R.id.act_ref_details_send)
    Button btnSend;
    @BindView(R.id.act_ref_details_loader)
    ProgressBar pgbLoader;

    @BindView(R.id.act_ref_details_ll_sound_file)
    LinearLayout llSoundFile;
    @BindView(R.id.act_ref_details_pgb_sound_loader)
    ProgressBar pgbSoundLoader;
    @BindView(R.id.act_ref_details_tv_sound)
    TextView tvAddSound;

    @BindView(R.id.act_ref_details_ll_image_file)
    LinearLayout llImageFile;
    @BindView(R.id.act_ref_details_pgb_image_loader)
    ProgressBar pgbImageLoader;
    @BindView(R.id.act_ref_details_tv_image)
    TextView tvAddImage;

    @BindView(R.id.act_ref_details_v_anchor)
    View vAnchor;

    /**
     * Request code for RecordMessage, matched in onActivityResult.
     */
    private final static int TAG_RECORD_MSG = 0x90;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final static int TAG_REQUEST_PERMISSION_CAMERA = 0x188;

    /**
     * Stays null when the extra is missing or holds another post type; onCreate then returns
     * before any view is bound.
     */
    private ShareFlierPost shareFlierPost = null;
    /**
     * Set only after a successful upload and holds only the server file id; cleared by
     * soundResetClicked. It may still be null when doneClicked passes it to addFile.
     */
    private File soundFile = null;
    /**
     * Set only after a successful image upload; cleared by imageResetClicked and may be null when
     * handed to addFile.
     */
    private File imageFile = null;
    /**
     * Intent extra key for the post, serialized as JSON and read back with GsonHelper.
     */
    public final static String TAG_BUNDLE_POST_AS_STRING = "io.flier.introduction.done.post";
    /**
     * First name of the flier's owner; stays empty unless the flier type is "user" and the owner
     * is not the current user. voiceButtonClicked forwards it only when non-empty.
     */
    private String name = "";

    /**
     * Resized copy of the picked image, used as the crop source and deleted once the crop result
     * arrives.
     */
    private java.io.File reducedFile = null;
    /**
     * Crop destination; its uri is what gets uploaded after cropping.
     */
    private java.io.File croppedFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData calls finish() when no post is found, but finish() does not end onCreate,
        // so the return below is what keeps the later lines from dereferencing a null post.
        getIntentData();
        if (shareFlierPost == null) {
            return;
        }
        // Pins the window to the top of the screen before the layout is set.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        getWindow().setAttributes(wmlp);

        setContentView(R.layout.act_referral_details);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ButterKnife.bind(this);

        // The start value and label must agree by hand; the transformer below only rewrites the
        // label once the bar reports a value.
        seekBar.setProgress(50);
        tvRating.setText("50%");

        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                // Snaps to steps of 5 and updates the label as a side effect, e.g. 47 gives 47 /
                // 5f = 9.4, rounded to 9, times 5 = 45, shown as "45%".
                int returner = Math.round(value / 5f) * 5;
                tvRating.setText(returner + "%");
                return returner;
            }
        });

        // Personalised texts that name the owner appear only for a "user" flier owned by someone
        // else; every other case gets the same generic texts.
        if (shareFlierPost.getFlier().getType().equals("user")) {
            if (!shareFlierPost.getFlier().getOwnedBy().getId().equals(StoreUser.getInstance().getUser(this).getId())) {
                name = NameHelper.getFirstname(shareFlierPost.getFlier().getOwnedBy().getName());
                tvHeader.setText("Give " + name + " more details.");
                tvSubHeader.setText("Information provided here will automatically be sent to " + name + ".");
                etNote.setHint("Message to " + name + " about " + shareFlierPost.getReceiver().getName() + "..");
            } else {
                tvHeader.setText("Attach more details.");
                tvSubHeader.setText("You can provide additional information about " + shareFlierPost.getReceiver().getName() + " below, this is optional.");
                etNote.setHint("Additional information..");
            }
        } else {
            tvHeader.setText("Attach more details.");
            tvSubHeader.setText("You can provide additional information about " + shareFlierPost.getReceiver().getName() + " below, this is optional.");
            etNote.setHint("Additional information..");
        }

        String receiverName = shareFlierPost.getReceiver().getName();

        // The company hint is replaced only when the receiver has a non-empty name; otherwise the
        // layout's own hint stays.
        if (receiverName != null && !receiverName.isEmpty()) {
            etCompany.setHint("Who does " + shareFlierPost.getReceiver().getName() + " work for?");
        }

        // The note field grows to 120 dp while focused and shrinks back to 45 dp when focus
        // leaves, each over 200 ms.
        etNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ViewPropertyObjectAnimator.animate(v)
                            .height(ScreenHelper.intToDp(120, IntroductionDone.this))
                            .setDuration(200)
                            .start();
                } else {
                    ViewPropertyObjectAnimator.animate(v)
                            .height(ScreenHelper.intToDp(45, IntroductionDone.this))
                            .setDuration(200)
                            .start();
                }
            }
        });

        // Shows the skip tip at vAnchor half a second after creation; doneClicked removes it again
        // by its raw value.
        etNote.postDelayed(new Runnable() {
            @Override
            public void run() {
                Tips.REFERRAL_DONE_SKIP.show(IntroductionDone.this, vAnchor, Tooltip.Gravity.TOP, true);
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when neither upload spinner is visible. doneClicked
        // runs afterwards in both cases, so while an upload is running the user gets its info
        // message, and otherwise leaving this way also submits the details.
        if (pgbImageLoader.getVisibility() != View.VISIBLE && pgbSoundLoader.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
        doneClicked();
    }

    public void getIntentData() {
        if (getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_POST_AS_STRING)) {
            // Deserializes the extra as AbstractPost; any subtype other than ShareFlierPost is
            // ignored, which leaves the field null and finishes the activity.
            AbstractPost abstractPost = GsonHelper.get().fromJson(getIntent().getStringExtra(TAG_BUNDLE_POST_AS_STRING), AbstractPost.class);
            if (abstractPost instanceof ShareFlierPost) {
                shareFlierPost = (ShareFlierPost) abstractPost;
            }
        }

        if (shareFlierPost == null) {
            finish();
        }
    }

    @OnClick(R.id.act_ref_details_send)
    public void doneClicked() {
        // Both upload checks come before any field is copied, so a running upload leaves the post
        // untouched and the screen open.
        if (pgbImageLoader.getVisibility() == View.VISIBLE) {
            Marsbar.showInfo(this, "Image is still being uploaded");
        } else if (pgbSoundLoader.getVisibility() == View.VISIBLE) {
            Marsbar.showInfo(this, "Sound is still being uploaded.");
        } else {
            // Either file may be null when nothing was attached or the attachment was reset.
            shareFlierPost.addFile(imageFile);
            shareFlierPost.addFile(soundFile);
            shareFlierPost.getReceiver().setWorksFor(etCompany.getText().toString());
            shareFlierPost.getReceiver().setNote(etNote.getText().toString());
            // The rating passed on is seekBar.getProgress() snapped to the same steps of 5 as the
            // label.
            shareFlierPost.setLeadRating(Math.round(seekBar.getProgress() / 5f) * 5);

            Tooltip.remove(this, Tips.REFERRAL_DONE_SKIP.getRawValue());

            // When offline, the error is shown and the activity closes without updating the post.
            if (Connected.isNetworkConnected(this)) {
                setSendLoading(true);
                StorePosts.getInstance().updateShareFlierPost(this, shareFlierPost, new AsyncStoreCallDone<ShareFlierPost>() {
                    @Override
                    public void storeReloaded(ResultStatus resultStatus, ShareFlierPost result) {
                        finish();
                    }
                });
            } else {
                Marsbar.showError(this, "No network connection");
                finish();
            }
        }
    }

    @OnClick(R.id.act_ref_details_tv_sound)
    public void voiceButtonClicked() {
        // Launches RecordMessage for a result; its recorded file comes back as a uri string under
        // "io.flier.recordmessage.uri.file".
        Intent recordMsg = new Intent(this, RecordMessage.class);
        if (!name.isEmpty()) {
            recordMsg.putExtra("io.flier.recordmsg.notifyname", name);
        }
        recordMsg.putExtra("io.flier.record.msg.aboutname", shareFlierPost.getReceiver().getName());
        startActivityForResult(recordMsg, TAG_RECORD_MSG);
    }

    @OnClick(R.id.act_ref_details_tv_image)
    public void imageButtonClicked() {
        // The picker opens only when all three permissions are already granted; otherwise all
        // three are requested, and onRequestPermissionsResult opens the picker after a grant.
        boolean readGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean writeGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (readGranted && writeGranted && cameraGranted) {
            initFishBunGallery();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA}, TAG_REQUEST_PERMISSION_CAMERA);
        }
    }

    public void initFishBunGallery() {
        // Limits the picker to one image with the camera enabled and closes it once one is picked;
        // the chosen path comes back in onActivityResult under Define.INTENT_PATH.
        FishBun.with(IntroductionDone.this)
                .setActionBarColor(ContextCompat.getColor(IntroductionDone.this, R.color.flier_background), ContextCompat.getColor(IntroductionDone.this, R.color.flier_top_bar_color))
                .setPickerCount(1)
                .setButtonInAlbumActivity(false)
                .setCamera(true)
                .setReachLimitAutomaticClose(true)
                .startAlbum();
    }

    @OnClick(R.id.act_ref_details_ll_image_file)
    public void imageResetClicked() {
        // Tapping the attached-image row clears only the local reference and restores the add
        // prompt; no other call is made.
        setImageFileAsInit();
        imageFile = null;
    }

    @OnClick(R.id.act_ref_details_ll_sound_file)
    public void soundResetClicked() {
        // Tapping the attached-sound row clears only the local reference and restores the add
        // prompt.
        setSoundFileAsInit();
        soundFile = null;
    }

    public void setSendLoading(boolean isLoading) {
        if (isLoading) {
            // Swaps the Done label for the send spinner while the store update runs.
            btnSend.setText("");
            pgbLoader.setVisibility(View.VISIBLE);
        } else {
            btnSend.setText("Done");
            pgbLoader.setVisibility(View.INVISIBLE);
        }
    }

    public void setImageFileLoading() {
        // Each attachment has three view states: loading shows only its spinner, added shows its
        // file row, init shows its add prompt. The spinner's visibility is the busy flag read
        // elsewhere.
        tvAddImage.setVisibility(View.GONE);
        llImageFile.setVisibility(View.GONE);
        pgbImageLoader.setVisibility(View.VISIBLE);
    }

    public void setImageFileAsAdded() {
        tvAddImage.setVisibility(View.GONE);
        llImageFile.setVisibility(View.VISIBLE);
        pgbImageLoader.setVisibility(View.GONE);
    }

    public void setImageFileAsInit() {
        tvAddImage.setVisibility(View.VISIBLE);
        llImageFile.setVisibility(View.GONE);
        pgbImageLoader.setVisibility(View.GONE);
    }

    public void setSoundFileAsLoading() {
        tvAddSound.setVisibility(View.GONE);
        llSoundFile.setVisibility(View.GONE);
        pgbSoundLoader.setVisibility(View.VISIBLE);
    }

    public void setSoundFileAsAdded() {
        tvAddSound.setVisibility(View.GONE);
        llSoundFile.setVisibility(View.VISIBLE);
        pgbSoundLoader.setVisibility(View.GONE);
    }

    public void setSoundFileAsInit() {
        tvAddSound.setVisibility(View.VISIBLE);
        llSoundFile.setVisibility(View.GONE);
        pgbSoundLoader.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAG_RECORD_MSG) {
                if (data != null && data.hasExtra("io.flier.recordmessage.uri.file")) {
                    final Uri selectedFileUri = Uri.parse(data.getStringExtra("io.flier.recordmessage.uri.file"));

                    // Uploads the recording as audio/wav; on success only fileUrl.fileId is kept,
                    // on failure the prompt comes back. When offline nothing changes beyond the
                    // error.
                    if (Connected.isNetworkConnected(this)) {
                        setSoundFileAsLoading();
                        Uploader uploader = new Uploader(this);
                        uploader.uploadFileToServer(new Uploader.UploadFileToServer() {
                            @Override
                            public void done(boolean success, @Nullable Uploader.SignedUrl fileUrl) {
                                if (success && fileUrl != null) {
                                    soundFile = new File();
                                    soundFile.setId(fileUrl.fileId);
                                    setSoundFileAsAdded();
                                } else {
                                    Marsbar.showError(IntroductionDone.this, "Couldn't upload sound file.");
                                    setSoundFileAsInit();
                                }
                            }
                        }, selectedFileUri, "audio/wav", FileHelper.getFileName(selectedFileUri, this), StoreUser.getInstance().getUser(this), null);
                    } else {
                        Marsbar.showError(this, "No network connection.");
                    }
                }
            } else if (requestCode == 27) {
                if (data != null) {
                    // A null path list skips the branch. Only the first path is used: it is
                    // resized with 600 passed to ImageOptions, a crop target is created, and the
                    // crop screen runs from the reduced copy into croppedFile.
                    List<String> path = data.getStringArrayListExtra(Define.INTENT_PATH);
                    if (path.size() > 0) {
                        reducedFile = ImageOptions.resizeImageFile(this, path.get(0), 600);
                        croppedFile = ImageOptions.createCropFile(this);

                        if (reducedFile != null && croppedFile != null) {
                            Uri orgUri = Uri.fromFile(reducedFile);
                            Crop crop = Crop.of(orgUri, Uri.fromFile(croppedFile));
                            crop.start(this);
                        } else {
                            Marsbar.showError(this, "Couldn't get image.");
                        }
                    } else {
                        Marsbar.showError(this, "Couldn't get image.");
                    }
                }
            } else if (requestCode == 6709) {
                // croppedFile and reducedFile are only assigned by the branch above. When they are
                // gone, the output uri is read from the crop result.
                final Uri selectedFileUri = croppedFile != null ? Uri.fromFile(croppedFile) : Crop.getOutput(data);

                // The resized copy is only a crop source, so it is removed once the crop returns;
                // the cropped file is kept and uploaded.
                if (reducedFile != null) {
                    reducedFile.delete();
                }

                // Upload uri after image has been cropped.
                if (Connected.isNetworkConnected(this)) {
                    // Uploads the cropped image as image/png; success keeps fileUrl.fileId in
                    // imageFile and shows the attached row.
                    setImageFileLoading();
                    Uploader uploader = new Uploader(this);
                    uploader.uploadFileToServer(new Uploader.UploadFileToServer() {
                        @Override
                        public void done(boolean success, @Nullable Uploader.SignedUrl fileUrl) {
                            if (success && fileUrl != null) {
                                imageFile = new File();
                                imageFile.setId(fileUrl.fileId);
                                setImageFileAsAdded();
                            } else {
                                Marsbar.showError(IntroductionDone.this, "Couldn't upload image file.");
                                setImageFileAsInit();
                            }
                        }
                    }, selectedFileUri, "image/png", FileHelper.getFileName(selectedFileUri, this), StoreUser.getInstance().getUser(this), null);
                } else {
                    Marsbar.showError(this, "No network connection.");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the permission request made by imageButtonClicked is handled; other codes do
        // nothing.
        switch (requestCode) {
            case TAG_REQUEST_PERMISSION_CAMERA:
                // The storage read and camera grant results are checked, and the array must hold
                // all three entries.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    initFishBunGallery();
                } else {
                    // On denial an error snackbar explains why the camera and storage permissions
                    // are needed.
                    Marsbar.showSnackBarWithAction(IntroductionDone.this, "Flier needs access to your camera and storage to take pictures.", Marsbar.Types.ERROR, "OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, true);
                }
                break;
        }
    }
}
