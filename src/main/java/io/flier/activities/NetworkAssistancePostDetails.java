/*
 * Shows one post for editing (its message, a reward for searching posts, the first attached file
 * and its reactions) and saves edits back through the post store. The post arrives either as JSON
 * in the launch intent or as an id fetched over the network. setViewByPost fills the views from
 * whichever post is current and runs again after every successful save. Adding a file goes through
 * an image album followed by a crop screen, or through a pdf picker, each returning in
 * onActivityResult. An upload follows, whose file id is attached to the post and saved. Tapping a
 * reaction offers actions on its creator and on any addresses or numbers in its text.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import io.flier.activities.popup.Options;
import io.flier.adapters.recyclerview.ReactionAdapter;
import io.flier.div.Anims;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.IntentHelper;
import io.flier.div.KeyboardHelper;
import io.flier.div.NameHelper;
import io.flier.div.StringHelper;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Posts;
import io.flier.model.callers.Uploader;
import io.flier.model.domains.File;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.Enums.PostType;
import io.flier.model.domains.Post.Interfaces.HasFiles;
import io.flier.model.domains.Post.Interfaces.HasMessage;
import io.flier.model.domains.Post.Reaction;
import io.flier.model.domains.Post.SearchingPost;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StoreUser;

import java.util.ArrayList;
import java.util.List;

public class NetworkAssistancePostDetails extends Activity implements ReactionAdapter.ReactionAdapterCallback{

    @BindView(R.id.act_post_details_tv_header) TextView tvTypeHeader;
    @BindView(R.id.act_post_details_et_message)EditText etMessage;
    @BindView(R.id.act_post_details_iv_file)ImageView ivFilePreview;
    @BindView(R.id.act_post_details_et_reward) EditText etReward;
    @BindView(R.id.act_post_details_recyclerview)RecyclerView rvReactions;
    @BindView(R.id.act_post_details_btn_addfile)Button btnAddfile;
    @BindView(R.id.act_post_details_iv_type_icon)ImageView ivTypeIcon;
    @BindView(R.id.act_post_details_pgb_loader)ProgressBar pgbLoader;
    @BindView(R.id.act_post_details_btn_deactivate) TextView tvDeactivate;
    @BindView(R.id.act_post_details_v_line)View vLine;

    /**
     * Launch extras: the first carries the whole post as JSON, the second only its id. When both
     * are present the JSON one wins and no request is made.
     */
    public static final String TAG_BUNDLE_POST_AS_STRING  = "io.flier.selected.post";
    public static final String TAG_BUNDLE_POST_ID = "io.flier.selected.post.postid";

    private ReactionAdapter mAdapter;
    /**
     * The post being shown. It stays null when the intent has neither extra, or until a fetch by
     * id returns, and is replaced by the store's copy after each successful save.
     */
    private AbstractPost post = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_post_details);
        ButterKnife.bind(this);

        if(getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_POST_AS_STRING)){
            post = GsonHelper.get().fromJson(getIntent().getStringExtra(TAG_BUNDLE_POST_AS_STRING), AbstractPost.class);
            setViewByPost(post);
        } else if(getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_POST_ID)) {
            if(Connected.isNetworkConnected(this)) {
                // While the request runs, the adapter below is built with a null post; the
                // callback later hands the loaded post to it through setPost.
                setLoading(true);
                Posts postCaller = new Posts(this);
                postCaller.getPost(getIntent().getStringExtra(TAG_BUNDLE_POST_ID)).setCallback(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                        setLoading(false);
                        if(status.isOk()){
                            post = GsonHelper.get().fromJson(returnedData, AbstractPost.class);
                            setViewByPost(post);
                            // Guards the case where the adapter has not been assigned yet when the
                            // response arrives.
                            if(mAdapter != null){
                                mAdapter.setPost(post);
                            }
                        } else {
                            Marsbar.showError(NetworkAssistancePostDetails.this, "Couldn't load your post.");
                            // The activity closes when the post cannot be loaded, since there is
                            // nothing to edit.
                            finish();
                        }
                    }
                }).execute();
            } else {
                Marsbar.showError(this, "No network connection.");
                // finish() does not return, so the adapter below is still created, with a null
                // post.
                finish();
            }
        }
        mAdapter = new ReactionAdapter(this, this, post);
        rvReactions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvReactions.setAdapter(mAdapter);
    }

    /**
     * Precondition: post is not null and getReactions() returns a list. Each call first hides the
     * reward field and the file preview, so repeated calls after saves start from the same base;
     * only the branches below turn them back on.
     */
    public void setViewByPost(AbstractPost post){
        // A type outside the three handled below leaves the icon, hint and header as they were.
        final PostType type = PostType.fromString(post.getType());

        if(post instanceof HasMessage) etMessage.setText(((HasMessage) post).getMessage());
        etReward.setVisibility(View.GONE);

        if(type == PostType.CELEBRATING) {
            ivTypeIcon.setImageResource(R.drawable.ic_celebrating);
            etReward.setVisibility(View.GONE);
            etMessage.setHint("Describe why or what you are celebrating.");
            tvTypeHeader.setText("What are you celebrating?");
        } else if(type == PostType.OFFERING){
            ivTypeIcon.setImageResource(R.drawable.ic_offering);
            etReward.setVisibility(View.GONE);
            etMessage.setHint("Describe what your are offering.");
            tvTypeHeader.setText("What are you offering?");
        } else if(type == PostType.SEARCHING){
            ivTypeIcon.setImageResource(R.drawable.ic_searching);
            etReward.setVisibility(View.VISIBLE);
            etMessage.setHint("Anything your network might help you with.");
            tvTypeHeader.setText("What are you looking for?");
            if(post instanceof SearchingPost){
                etReward.setText(((SearchingPost) post).getReward());
            }
            etReward.setVisibility(View.VISIBLE);
        }

        // With no reactions the divider is made INVISIBLE rather than GONE, so it keeps its layout
        // space.
        if(post.getReactions().size() == 0) vLine.setVisibility(View.INVISIBLE);

        // A post that is already deactivated loses its deactivate button.
        if(post.getDeactivated()) tvDeactivate.setVisibility(View.GONE);

        ivFilePreview.setVisibility(View.GONE);
        // Only the first file is previewed. A non-empty preview URL (requested at size 200) is
        // loaded by Picasso; an empty URL with a pdf encoding shows a pdf icon; any other file
        // leaves the preview hidden. The add-file button shows only when the post can hold files
        // but has none.
        if(post instanceof HasFiles) {
            final List<File> files = ((HasFiles) post).getFiles();
            if(files != null && files.size() > 0) {
                btnAddfile.setVisibility(View.GONE);
                final String previewUrl = files.get(0).getPreviewUrl(this, 200);
                if(previewUrl.length() > 0){
                    Picasso.with(this).load(previewUrl).into(ivFilePreview);
                    ivFilePreview.setVisibility(View.VISIBLE);
                } else if(files.get(0).getEncodingFormat().contains("pdf")){
                    ivFilePreview.setImageResource(R.drawable.ic_headline_pdf);
                    ivFilePreview.setVisibility(View.VISIBLE);
                }
            } else {
                btnAddfile.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Position 0 of the chooser opens the image album, position 1 the pdf picker.
     */
    @OnClick(R.id.act_post_details_btn_addfile)
    public void btnAddFileClicked(){
        Options.createOptionsList(this, "Source", "",
                new CharSequence[]{"Image", "Pdf"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        if(position == 0) selectImageClicked();
                        else if(position == 1) selectFileClicked();
                    }
                });
    }

    @OnClick(R.id.act_post_details_iv_file)
    public void filePreviewWasClicked(){
        // The actions are offered only when a file is attached.
        if(post != null && post instanceof HasFiles) {
            if(((HasFiles) post).getFiles().size() > 0){
                Options.createOptionsList(this, "Actions", "",
                        new CharSequence[]{"Change", "Remove"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Change reuses the source chooser; Remove saves with deleteFile
                                // set, which sends an empty File in place of the current one.
                                if(i == 0) btnAddFileClicked();
                                else if(i == 1) save(true, false);
                            }
                        });
            }
        }
    }

    @OnClick(R.id.act_post_details_iv_back)
    public void backClicked() {
        finish();
    }

    @OnClick(R.id.act_post_details_iv_save)
    public void saveClicked() {
        save(false, false);
    }

    @OnClick(R.id.act_post_details_btn_deactivate)
    public void deactivateClicked() {
        // Disabled to stop repeat taps while the save runs; every exit path of save turns it back
        // on.
        tvDeactivate.setEnabled(false);
        save(false, true);
    }

    /**
     * Sends the message, the reward and one file to the store, then re-renders from the post it
     * returns. With deleteFile it sends a fresh empty File; otherwise it sends the post's first
     * file, or null when there is none. The deactivated flag is forced true when deactivate is set
     * and otherwise copied from the post, so this never reactivates a post. An empty message
     * shakes the field and sends nothing.
     */
    public void save(boolean deleteFile, final boolean deactivate){
        KeyboardHelper.hideKeyboardInActivity(this);

        final String message = etMessage.getText().toString();
        if(message.length() == 0){
            Anims.addShakeAnimation(etMessage);
            tvDeactivate.setEnabled(true);
        } else if(Connected.isNetworkConnected(this)){

            // With no post loaded there is nothing to update; only the deactivate button is
            // re-enabled.
            if(post != null){
                setLoading(true);
                File file = null;
                if(post instanceof HasFiles){
                    if(((HasFiles) post).getFiles().size() > 0){
                        file = ((HasFiles) post).getFiles().get(0);
                    }
                }

                StorePosts.getInstance().updateMessagePost(this, post, message, getReward(), (deleteFile ? new File() : file), (deactivate ? deactivate : post.getDeactivated()), new AsyncStoreCallDone<AbstractPost>() {
                    @Override
                    public void storeReloaded(ResultStatus status, AbstractPost returnedPost) {
                        if(status.isOk()){
                            // The returned post replaces the local one, so later saves start from
                            // the store's state.
                            post = returnedPost;
                            setViewByPost(post);
                            if(deactivate) Marsbar.showSuccess(NetworkAssistancePostDetails.this, "You've closed this headline.");
                            else
                                Marsbar.showSuccess(NetworkAssistancePostDetails.this, "Saved..");
                        } else {
                            Marsbar.showError(NetworkAssistancePostDetails.this, "Couldn't update. Please check your connection.");
                        }
                        // Loader and button are reset on success and failure alike.
                        setLoading(false);
                        tvDeactivate.setEnabled(true);
                    }
                });
            } else {
                tvDeactivate.setEnabled(true);
            }
        } else {
            Marsbar.showError(this, "No network connection.");
            tvDeactivate.setEnabled(true);
        }
    }

    /**
     * Only the progress bar changes; the other views stay interactive while loading.
     */
    public void setLoading(boolean state){
        final int vis = state ? View.VISIBLE : View.GONE;
        pgbLoader.setVisibility(vis);
    }
    /**
     * Returns the reward text only for searching posts, compared by the type string. Every other
     * type, and a null post, gives null.
     */
    @Nullable
    public String getReward(){
        if(post != null && post.getType().equals(PostType.SEARCHING.toString())){
            return etReward.getText().toString();
        }
        return null;
    }

    /**
     * Builds an action list whose order the click handler depends on. Index 0 opens the creator's
     * connection screen, index 1 starts a message to them, and indexes 2 and up are the addresses
     * and numbers found in the reaction text. Tapping your own reaction only shows an info
     * message.
     */
    @Override
    public void reactionWasClicked(final Reaction reaction, int position) {
        final List<String> results = new ArrayList<>();
        final String firstName = NameHelper.getFirstname(reaction.getCreator().getName());
        // Ownership is decided by comparing the creator id with the signed-in user's id.
        if(reaction.getCreator().getId().equals(StoreUser.getInstance().getUser(this).getId())){
            Marsbar.showInfo(this, "This is yourself.");
        } else {
            results.add("See " + firstName + "\'s flier");
            results.add("Message " + firstName);

            if(reaction.getMessage() != null && reaction.getMessage().length() > 0){
                results.addAll(StringHelper.findMailsAndNumbers(reaction.getMessage()));
            }

            // Copied into an array because the dialog takes CharSequence items. The order matches
            // results, so which indexes straight back into that list.
            final CharSequence[] options = new CharSequence[results.size()];
            for (int i = 0; i < results.size(); i++) {
                options[i] = results.get(i);
            }

            Options.createOptionsList(this, "Actions", "", options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == 0) {
                        // The creator is looked up among the stored connections; a creator missing
                        // from that store cannot be opened or messaged.
                        final Connection connection = StoreConnections.getInstance().getConnectionById(reaction.getCreator().getId());
                        if(connection != null){
                            Intent intent = new Intent(NetworkAssistancePostDetails.this, SingleConnectionHolder.class);
                            // The receiving screen reads the connection under this key.
                            intent.putExtra("io.flier.selected.con", connection);
                            startActivity(intent);
                        } else {
                            Marsbar.showError(NetworkAssistancePostDetails.this, "Couldn't find connection.");
                        }
                    } else if(which == 1) {
                        final Connection connection = StoreConnections.getInstance().getConnectionById(reaction.getCreator().getId());
                        if(connection != null) {
                            Intent intent = new Intent(NetworkAssistancePostDetails.this, NewMessage.class);
                            intent.putExtra("io.flier.specific.connection.242", connection);
                            startActivity(intent);
                        } else {
                            Marsbar.showError(NetworkAssistancePostDetails.this, "Couldn't find connection.");
                        }
                    } else {
                        final String result = results.get(which).trim();
                        if(result.contains("@") && result.length() > 4){
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type limits the chooser to apps that send email.
                            intent.setType("message/rfc822");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{result});
                            startActivity(android.content.Intent.createChooser(intent, ""));
                        } else if(result.contains("http")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(result));
                            startActivity(browserIntent);
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("tel:" + result));
                            startActivity(i);
                        }
                    }
                }
            });
        }
    }

    /**
     * Request codes: SELECT_FILE tags the pdf picker result in onActivityResult, and the storage
     * code tags the permission result. Each must differ from the other codes handled there.
     */
    private static final int SELECT_FILE            = 5;
    private static final int TAG_PERMISSION_STORAGE = 123;

    public void selectFileClicked(){
        // When storage access is not granted nothing opens here; a grant reported to
        // onRequestPermissionsResult under the same code calls this method again. A null picker
        // intent is ignored.
        if(IntentHelper.isStorageAllowed(this, TAG_PERMISSION_STORAGE)){
            Intent intent = IntentHelper.createSelectFileIntent(this, IntentHelper.pdfType);
            if(intent != null) startActivityForResult(intent, SELECT_FILE);
        }
    }

    /**
     * The album result sets this field and the crop result reads it. It is a plain field that is
     * not kept in saved state, so a recreated activity reads the crop's output from the result.
     */
    IntentHelper.FileHolder fileHolder;
    public void selectImageClicked(){
        // The chosen image returns through onActivityResult, which passes it on to the crop
        // screen.
        IntentHelper.createFishBunBase(this).startAlbum();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request code is handled. On a denial a snackbar is shown whose OK
        // action has an empty listener.
        if(requestCode == TAG_PERMISSION_STORAGE){
            if(IntentHelper.checkStoragePermissionResult(permissions, grantResults)) selectFileClicked();
            else {
                Marsbar.showSnackBarWithAction(
                        this,
                        "Flier needs access to your storage to select files.",
                        Marsbar.Types.ERROR, "OK",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }, true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // Result of the image crop screen
            if(requestCode == 6709){
                // The upload is always typed image/png and named after the URI's last path
                // segment.
                final Uri selectedFileUri = fileHolder != null ? Uri.fromFile(fileHolder.getCroppedFile()) : Crop.getOutput(data);
                if (selectedFileUri != null) {
                    uploadFileByUri(selectedFileUri, "image/png", selectedFileUri.getLastPathSegment());
                }
                // The uncropped original is deleted once the cropped copy has been handed to the
                // upload.
                if(fileHolder != null && fileHolder.getOriginalFile() != null) fileHolder.getOriginalFile().delete();
            // Result of the image picker album
            } else if(requestCode == 27){
                fileHolder = IntentHelper.startCropFromFishBunData(this, data, false);
                if(!fileHolder.isSuccess()){
                    Marsbar.showError(this, "Couldn't get image. Try flier.io instead if you wish to upload a image.");
                }
            } else if(requestCode == SELECT_FILE) {
                IntentHelper.IntentDataExtractedValues values = IntentHelper.getUriFromDataIntent(this, data);
                // Anything the helper cannot resolve is reported as an unsupported type.
                if(values == null || !values.isOk()) {
                    Marsbar.showError(this, "We only support pdf. If it was a pdf then try again or use Flier.io");
                } else {
                    uploadFileByUri(values.uriPath, values.mimeType, values.fileName);
                }
            }
        }
    }

    /**
     * Requires a network connection; otherwise only an error is shown. An indeterminate progress
     * dialog stays up until the upload callback runs and is dismissed on every outcome.
     */
    public void uploadFileByUri(Uri uri, String mimeType, String fileName){
        if(Connected.isNetworkConnected(this)){
            final MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title("Uploading file")
                    .content("Please wait..")
                    .progress(true, 0).show();
            Uploader uploader = new Uploader(getApplicationContext());
            uploader.uploadFileToFlierAsUser(uri, mimeType, fileName, new Uploader.UploadFileToServer() {
                @Override
                public void done(boolean status, @Nullable Uploader.SignedUrl signedUrl) {
                    if(!status || signedUrl == null) {
                        Marsbar.showError(NetworkAssistancePostDetails.this, "Couldn't upload the selected file. Please try again or use flier.io");
                    } else if(post instanceof HasFiles){
                        // Only the uploaded file id is set on the new File. It is added to the
                        // post and a normal save sends it to the store. A post that cannot hold
                        // files keeps nothing, even though the upload succeeded.
                        File file = new File();
                        file.setId(signedUrl.fileId);
                        ((HasFiles) post).addFile(file, true);
                        save(false, false);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            Marsbar.showError(this, "No network connection");
        }
    }
}
