/*
 * Acts as the image step of group creation. The user either picks a preset cell in a four-column
 * grid or taps the first cell to choose a photo from an album, which is then cropped. On continue,
 * a preset is written to a cache file and uploaded, while a cropped photo is uploaded as soon as
 * the crop result arrives. After an upload succeeds, the file id is put on the parent's group, the
 * group is saved through StoreGroups, and the parent moves to the next step. The host activity
 * must implement CreateGroupParent, because onAttach stores it and every later step reads the
 * group from it.
 */
package io.flier.fragments.creategroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;

import io.flier.activities.interfaces.CreateGroupParent;
import io.flier.adapters.recyclerview.CreateGroupImageAdapter;
import io.flier.div.Connected;
import io.flier.div.DateHelper;
import io.flier.div.ImageOptions;
import io.flier.div.IntentHelper;
import io.flier.flierapp.R;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Uploader;
import io.flier.model.domains.Group;
import io.flier.model.domains.Image;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StoreGroups;

import java.io.File;

public class GroupImage extends Fragment implements CreateGroupChild {

    /**
     * Set only in onAttach from the host context; it supplies the group, the loading indicator and
     * navigation.
     */
    private CreateGroupParent mParent;

    private CreateGroupImageAdapter mAdapter;

    /**
     * Filled when the album result arrives and read when the crop result arrives, so it links the
     * two results of one image choice.
     */
    private IntentHelper.FileHolder fileHolder;

    @BindView(R.id.frag_cre_gr_image_recyclerview) RecyclerView recyclerView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that is not a CreateGroupParent fails here, with a message naming the
            // context.
            mParent = (CreateGroupParent) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CreateGroupParent");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout llContainer = (LinearLayout) inflater.inflate(R.layout.frag_create_group_image, container, false);
        ButterKnife.bind(this, llContainer);

        //construct recyclerview with data adapter.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Only position 0 does anything here (it opens the album). Other cells start no action in
        // this fragment, and goToNextClicked reads the adapter's selected row instead.
        mAdapter = new CreateGroupImageAdapter(getContext(), new CreateGroupImageAdapter.Callback() {
            @Override
            public void rowClicked(int position) {
                if(position == 0) {
                    openSelectImage();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        return llContainer;
    }

    @Override
    public void goToNextClicked(CreateGroupParent mParent) {
        // Row 0 or lower means no preset was chosen, so the step advances with no upload. A
        // selected row maps to a drawable one lower; for example, row 3 loads ic_group_img_2,
        // because row 0 is the album cell.
        if(mAdapter.getSelectedRow() > 0) {
            // getIdentifier looks the drawable up by name in this app's package and returns 0 if
            // no resource has that name.
            int id = getResources().getIdentifier("ic_group_img_" + (mAdapter.getSelectedRow() - 1), "drawable",
                    getContext().getPackageName());

            // The file is named after DateHelper.getToDayInSeconds() and placed in the cache
            // directory reported by the Facebook SDK; the same name pattern is passed to the
            // upload.
            File f = new File(FacebookSdk.getCacheDir(), "temp_img_" + DateHelper.getToDayInSeconds());

            boolean success = ImageOptions.saveBitmapToFile(BitmapFactory.decodeResource(getResources(), id), f);

            if(success) {
                Uri uri = Uri.fromFile(f);
                uploadFile(uri, "temp_img_" + DateHelper.getToDayInSeconds());
            } else {
                // The adapter is reset before the error is shown, and the message asks the user to
                // press continue again.
                mAdapter.reset();
                Marsbar.showError(getActivity(), "Something went wrong. Click continue to proceed.");
            }
        } else {
            mParent.goToNext();
        }
    }

    public void openSelectImage() {
        // onActivityResult handles the picker's result under IntentHelper.TAG_REQUEST_CODE_FISHBUN
        // and the crop that follows under TAG_REQUEST_CODE_CROP.
        IntentHelper.createFishBunBase(getActivity())
                .startAlbum();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick or crop, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IntentHelper.TAG_REQUEST_CODE_FISHBUN) {
                // The holder is stored in the field because the crop branch below needs it to
                // locate the cropped file.
                fileHolder = IntentHelper.startCropFromFishBunData(getActivity(), data, true);
                if(!fileHolder.isSuccess()) {
                    Marsbar.showError(getActivity(), "Couldn't get image. Try flier.io instead if you wish to upload a image.");
                }
            } else if (requestCode == IntentHelper.TAG_REQUEST_CODE_CROP) {
                // A null Uri means the cropped file could not be used, so nothing is uploaded.
                Uri mImageCaptureUri = IntentHelper.getUriFromCropFileholder(fileHolder);
                 if(mImageCaptureUri != null) {
                     uploadFile(mImageCaptureUri, fileHolder.fileName);
                 } else {
                     Marsbar.showError(getActivity(), "Flier doesn't seem to support the file. You can try Flier.io aswell.");
                 }
            }
        }
    }

    /**
     * Has three outcomes: an empty group id shows an error, no network shows an error, and
     * otherwise loading starts and an asynchronous upload as image/png begins under the group's
     * id.
     */
    public void uploadFile(Uri uri, String fileName) {
        final String groupId = getGroupId();
        if(groupId.isEmpty()) {
            Marsbar.showError(getActivity(), "Couldn't find group. Please use Flier.io instead.");
        } else if(Connected.isNetworkConnected(getContext())) {
            // Loading is switched on here, and every path of the upload callback reaches
            // finishParentLoading, which switches it off.
            mParent.startLoading(true);

              new Uploader(getContext()).uploadFileToFlierAsGroup(uri, "image/png", fileName, groupId, new Uploader.UploadFileToServer() {
                @Override
                public void done(boolean status, @Nullable Uploader.SignedUrl signedUrl) {
                    // Both a true status and a signed URL are required; either one missing counts
                    // as a failed upload.
                    if (status && signedUrl != null) {
                        //Create pointer for group.
                        Image tempImage = new Image();
                        // The Image carries only the uploaded file's id, which is enough to point
                        // the group at the new file.
                        tempImage.setId(signedUrl.fileId);

                        //Save this on server.
                        final Group group = mParent.getGroup();
                        // Changes the parent's group object in place before the server update; on
                        // success it is replaced by the object the store returns.
                        group.setImage(tempImage);
                        StoreGroups.getInstance().updateGroup(getContext(), group, new AsyncStoreCallDone<Group>() {
                            @Override
                            public void storeReloaded(ResultStatus status, @Nullable Group object) {
                                // Only a successful update advances, and only while mParent is
                                // set; an error shows the store's own message and the step stays
                                // put.
                                if(status.isOk()) {
                                    if(mParent != null) {
                                        mParent.setGroup(object);
                                        mParent.goToNext();
                                    }
                                } else {
                                    Marsbar.showError(getActivity(), status.getStatusMsg());
                                }

                                //Finish loading.
                                finishParentLoading();
                            }
                        });

                    } else {
                        //Upload failed, stop loading and reset selection.
                        finishParentLoading();
                        Marsbar.showError(getActivity(), "Couldn't upload picture. Please check your connection, try again or use Flier.io.");
                    }
                }
            });
        } else {
            Marsbar.showError(getActivity(), "No network connection.");
        }
    }

    /**
     * Returns "" when there is no parent, no group or an empty id, and uploadFile treats "" as a
     * missing group.
     */
    public String getGroupId() {
        if(mParent != null && mParent.getGroup() != null && mParent.getGroup().getId().length() > 0) {
            return mParent.getGroup().getId();
        } else {
            return "";
        }
    }

    /**
     * Stops the parent's loading indicator and clears the adapter's selection; each step is
     * skipped if its member is null.
     */
    public void finishParentLoading() {
        if(mParent != null) {
            mParent.startLoading(false);
        }
        if(mAdapter != null) {
            mAdapter.reset();
        }
    }

}
