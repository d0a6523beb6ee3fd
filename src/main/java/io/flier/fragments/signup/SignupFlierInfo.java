/*
 * Second signup page, where the user picks a flier base color and enters company, job title and
 * website while the profile picture chosen on the previous page uploads in the background.
 * setBundle loads the stored user, starts the upload chain (uploadPicture, then
 * uploadUriFileToSignedUrl, then updateUserFlierWithFileId) and keeps the phone number.
 * goToNextClicked later reads that same user and phone number, so it expects setBundle to have run
 * first. changeColorClicked opens the color panel and colorWasSelected closes it; both also switch
 * the text fields and the parent's bottom bar. The chosen color moves on as a hex string in the
 * bundle passed to goToNext.
 */
package io.flier.fragments.signup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import io.flier.activities.interfaces.SignupParent;
import io.flier.div.Connected;
import io.flier.div.FileHelper;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Fliers;
import io.flier.model.callers.FliersContents;
import io.flier.model.callers.Uploader;
import io.flier.model.domains.Details;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Phones;
import io.flier.model.domains.User;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;

import java.io.File;

public class SignupFlierInfo extends Fragment implements SignupChild {
    /**
     * Bundle keys read by setBundle; SignupPersonalDetails fills both in its own goToNextClicked.
     */
    public static final String TAG_BUNDLE_IMAGE = "io.flier.signup.info.image";
    public static final String TAG_BUNDLE_PHONENUMBER = "io.flier.signup.flier.info.phonenumber";

    @BindView(R.id.frag_signup_finfo_ll_colorpicker_container)
    LinearLayout llColorPicker;

    @BindView(R.id.frag_signup_finfo_change_color)
    RelativeLayout rlChangeColor;

    @BindView(R.id.frag_signup_finfo_colorpicker)
    ColorPicker colorPicker;

    @BindView(R.id.frag_signup_finfo_svbar)
    SVBar svBar;

    @BindView(R.id.frag_signup_finfo_fl_jobtitle)
    FloatLabel flJobtitle;

    @BindView(R.id.frag_signup_finfo_fl_company)
    FloatLabel flCompany;

    @BindView(R.id.frag_signup_finfo_fl_website)
    FloatLabel flWebsite;

    @BindView(R.id.frag_signup_finfo_tv_header)
    TextView tvNewUserNameHeader;

    /**
     * Root view, kept so changeColorClicked can hide the keyboard from it.
     */
    private View contentView;
    /**
     * Host activity, cast in onAttach and used to hide or show the bottom bar while the color
     * panel is open.
     */
    private SignupParent mCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host must implement SignupParent; any other host fails here with a
            // ClassCastException naming it, before super.onAttach runs.
            mCallback = (SignupParent) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SignupParent");
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_signup_flier_info, container, false);

        ButterKnife.bind(this, contentView);

        /*
         * Add the Saturation and Value bar
         * And select the initial Color
         */
        colorPicker.addSVBar(svBar);
        colorPicker.setColor(Color.parseColor("#0070ae"));
        colorPicker.setShowOldCenterColor(false);

        // Paints the swatch behind the change-color button with the starting color; the cast
        // expects the layout to give it a GradientDrawable background.
        int colorInAndroid = colorPicker.getColor();
        GradientDrawable drawable = (GradientDrawable) rlChangeColor.getBackground();
        drawable.setColor(colorInAndroid);

        // Keeps the soft keyboard closed when the page opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return contentView;
    }

    // Uploads the selected picture, if any, and keeps the phone number for the details update
    @Override
    public void setBundle(@Nullable Bundle bundle) {
        // The stored user is reloaded on every call, and goToNextClicked reads this field.
        user = LocalOperations.getUserFromJSON(getContext());
        if(bundle != null) {
            if(bundle.containsKey(TAG_BUNDLE_IMAGE) &&
                    user != null &&
                    user.getFlier() != null) {
                // The upload runs asynchronously and nothing waits for it, so the page can advance
                // before it finishes.
                uploadPicture(Uri.parse(bundle.getString(TAG_BUNDLE_IMAGE)), user);
            }

            if(bundle.containsKey(TAG_BUNDLE_PHONENUMBER)) {
                phoneNumber = bundle.getString(TAG_BUNDLE_PHONENUMBER);
            }

            // Any non-null bundle sets the header, even one that has neither key.
            tvNewUserNameHeader.setText("Welcome!");
        }
    }

    /**
     * Stays empty until setBundle receives a phone number; it is sent as the mobile number in the
     * details.
     */
    private String phoneNumber = "";
    private User user;

    @Override
    public void goToNextClicked(final SignupParent signupParent) {
        if(Connected.isNetworkConnected(getContext())) {
            signupParent.startLoading(true);

            final Flier flier = user.getFlier();
            final Bundle bundle = new Bundle();
            // Masking drops the alpha byte so the value prints as six hex digits: the initial
            // 0xFF0070AE becomes "#0070AE".
            String p = String.format("#%06X", (0xFFFFFF & colorPicker.getColor()));
            bundle.putString("io.flier.signup.flier.desc.basecolor", p);

            // Details are only sent when the flier already has a details entry in its content;
            // otherwise the page advances without them.
            if(flier != null && flier.findDetailsInContent() != null) {
                final Gson gson = new Gson();

                // Round-tripping through Gson yields a separate Details copy, so the flier's own
                // details change only after the server accepts the edit (see populate in the
                // callback).
                Details detailsHolder = gson.fromJson(gson.toJson(flier.findDetailsInContent(), Details.class), Details.class);

                // Phones is replaced with a fresh object holding only the mobile number.
                detailsHolder.setPhones(new Phones());
                detailsHolder.getPhones().setMobile(phoneNumber);

                detailsHolder.setWorksForString(flCompany.getEditText().getText().toString());
                detailsHolder.setJobTitle(flJobtitle.getEditText().getText().toString());
                detailsHolder.setUrl(flWebsite.getEditText().getText().toString());
                FliersContents fliersContents = new FliersContents(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                        if (status.isOk()) {
                            // Copies the details the server returned into the flier's own details
                            // entry and persists the user locally.
                            GsonHelper.populate(returnedData, Details.class, flier.findDetailsInContent());
                            LocalOperations.storeUserAsJSON(getContext(), user);
                        } else {
                            // The fragment may be detached by the time the response arrives, so
                            // the toast needs an activity.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Couldn't set provided details. Please try again later.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // On success and on failure alike, loading stops and the page advances
                        // with the color bundle; a failure only adds the toast.
                        if(signupParent != null) {
                            signupParent.startLoading(false);
                            signupParent.goToNext(bundle);
                        }
                    }
                }, getContext());
                fliersContents.editDetails(detailsHolder, flier, 0);

            } else {
                signupParent.startLoading(false);
                signupParent.goToNext(bundle);
            }
        } else {
            // Without a network nothing is sent and the page stays where it is.
            Toast.makeText(getContext(), "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.frag_signup_finfo_colorpicker_btn_select)
    public void colorWasSelected() {
        // The fields come back on as the panel closes; changeColorClicked turns them off.
        flJobtitle.setEnabled(true);
        flCompany.setEnabled(true);
        flWebsite.setEnabled(true);

        // The picked color is applied to the swatch so it shows after the panel closes.
        int colorInAndroid = colorPicker.getColor();
        GradientDrawable drawable = (GradientDrawable) rlChangeColor.getBackground();
        drawable.setColor(colorInAndroid);
        // A negative bottom margin of ScreenHelper.intToDp(410) slides the panel down out of view.
        ViewPropertyObjectAnimator.animate(llColorPicker)
                .bottomMargin((-ScreenHelper.intToDp(410, getActivity()))).start();
        mCallback.hideBottomBar(false);
    }

    @OnClick(R.id.frag_signup_finfo_change_color)
    public void changeColorClicked() {
        // The fields stay disabled while the panel is open.
        flJobtitle.setEnabled(false);
        flCompany.setEnabled(false);
        flWebsite.setEnabled(false);

        // A margin of 0 brings the panel back into view; the bottom bar and keyboard are hidden
        // while it is open.
        ViewPropertyObjectAnimator.animate(llColorPicker).bottomMargin(0).start();
        mCallback.hideBottomBar(true);
        KeyboardHelper.hideKeyboardFrom(getContext(), contentView);

    }

    public void uploadPicture(final Uri uri, final User user) {
        // The picked file's name, type and size go into the request for an upload location.
        final String mime = FileHelper.getMimeType(uri, getContext());
        final String fileName = FileHelper.getFileName(uri, getContext());

        long size = FileHelper.getFileSize(uri);


        Uploader uploader = new Uploader(new OnAsyncRequestDone() {
            @Override
            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                if (status.isOk()) {
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(returnedData).getAsJsonObject();
                    // The chain continues only when the response has both signedRequest and
                    // fileId; a failed status or any other response ends the upload without
                    // notice.
                    if(json.has("signedRequest") && json.has("fileId")) {

                        // The upload URL is nested under signedRequest.signedUrl; fileId
                        // identifies the file in the later verify and flier update.
                        String signedUrl = json.get("signedRequest").getAsJsonObject().get("signedUrl").getAsString();
                        String fileId = json.get("fileId").getAsString();

                        uploadUriFileToSignedUrl(uri, fileId, fileName, mime, signedUrl, user);

                    }
                }
            }
        }, getContext());

        uploader.getUploadLocationAtAmazon(mime, size, fileName, user);
    }

    /**
     * Sends the local file to the signed URL, then asks the server to verify fileId; only a
     * successful verify leads to updateUserFlierWithFileId.
     */
    private void uploadUriFileToSignedUrl(final Uri uri, final String fileId, String fileName, String contentType, String signedUrl, final User user) {
        Uploader uploader = new Uploader(new OnAsyncRequestDone() {
            @Override
            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                if (status.isOk()) {
                    Uploader uploader = new Uploader(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                            // The deletion below runs on any verify response, whether or not its
                            // status is ok.
                            if(status.isOk()) {
                                updateUserFlierWithFileId(fileId, user);
                            }
                            // Remove the local cropped image once the upload is verified
                            if(uri != null && uri.getPath().length() > 0) {
                                File fdelete = new File(uri.getPath());
                                if (fdelete.delete()) {
                                    Log.e("SignupFlierInfo", "CroppedFileWasDeleted");
                                }
                            }
                        }
                    }, getContext());
                    uploader.verifyFile(fileId, true, user);
                }
            }
        }, getContext());
        // The file is read from the URI's path, so the URI must point to a local file.
        uploader.uploadUriStringToSignedUrl(uri.getPath().toString(), fileName, contentType, signedUrl);
    }

    /**
     * Sets the flier's image to fileId on the server, then merges the returned flier into
     * user.getFlier() and stores the user.
     */
    public void updateUserFlierWithFileId(final String fileId, final User user) {
        Fliers fliers = new Fliers(new OnAsyncRequestDone() {
            @Override
            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                if(status.isOk()) {
                    GsonHelper.populate(returnedData, Flier.class, user.getFlier());
                    // Persisting is skipped once the fragment is detached, but the in-memory flier
                    // is still updated.
                    if(getContext() != null)
                    LocalOperations.storeUserAsJSON(getContext(), user);
                }

            }
        }, getContext());

        fliers.updateFlierImage(fileId, user.getFlier(), 0);
    }

}
