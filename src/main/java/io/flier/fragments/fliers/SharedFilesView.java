/*
 * Edits one shared file, either an image or a document, that belongs to a flier, and saves it to
 * the server. onCreateView fills the UI from the current content. Tapping the icon asks the host
 * activity to pick a file, and the host hands the result to fileWasSelectedOnUri. That method
 * copies the file into the cache and checks its size, then gets a signed upload URL, uploads the
 * file, verifies it and saves the content. The newContent flag chooses between creating content
 * (addSharedFile) and editing it (editSharedFile), and newFileUplaoded carries the verified file
 * until the user saves. The loader pulse starts before network work and is stopped as results or
 * errors come back.
 */
package io.flier.fragments.fliers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import io.flier.div.Connected;
import io.flier.div.DateHelper;
import io.flier.div.FileHelper;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.layout.Pulse;
import io.flier.model.callers.FliersContents;
import io.flier.model.callers.Uploader;
import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.File;
import io.flier.model.domains.Flier;
import io.flier.model.domains.FlierContent;
import io.flier.model.domains.SharedFile;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.StoreUser;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.ArrayUtils;

/**
 * getContent, setContent, getOnFlier and notSavedAlert are inherited, and this class works on the
 * holder and flier they expose.
 */
public class SharedFilesView extends ContentView {

  ///////////////////
  //SETUP
  ///////////////////

  public static final String ID_FRAG_SHAREDFILES = "io.files.sharedfiles.32441";

  @BindView(R.id.frag_sharedfiles_loader)
  Pulse loader;

  @BindView(R.id.frag_sharedfiles_tv_header)
  TextView tvHeader;

  @BindView(R.id.frag_sharedfiles_iv_icon)
  CircularImageView ivIcon;

  @BindView(R.id.frag_sharedfiles_title)
  FloatLabel flTitle;

  @BindView(R.id.frag_sharedfiles_desc)
  FloatLabel flDesc;

  ///////////////////
  //Vars
  ///////////////////

  private SharedFile sFile;
  /**
   * Set in onAttach from the host context, which must implement SharedFilesAction.
   */
  private SharedFilesAction mCallback;
  /**
   * True only when the bound file's type is IMAGE; it decides which picker the icon opens and
   * whether the thumbnail is reloaded with Picasso after a save.
   */
  private boolean isImage = false;
  /**
   * Stays true until the content has a non-empty id, either on entry or after a successful create;
   * it decides whether setFileInContent creates content or updates it.
   */
  private boolean newContent = true;
  @Nullable
  private File newFileUplaoded = null;


  ///////////////////
  //Interface
  ///////////////////

  public interface SharedFilesAction extends ContentViewActions {
    void selectImageClicked();
    void selectFileClicked();
  }



  ///////////////////
  //Lifecycle
  ///////////////////

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // A host that does not implement the interface fails right away, with a message naming the
    // context.
    try {
      mCallback = (SharedFilesAction) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement " + SharedFilesAction.class.getName());
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.frag_sharedfiles, container, false);
    // Binding must come first, because every annotated field below is null until ButterKnife.bind
    // runs.
    ButterKnife.bind(this, rlContainer);

    ivIcon.addShadow();
    ivIcon.setBorderWidth(0f);

    // The fields and sFile are filled only when the holder's content is a SharedFile.
    if (getContent().getContent() instanceof SharedFile) {
      sFile = (SharedFile) getContent().getContent();
      if (sFile.getFile().getFileType() == FlierContent.ContentType.IMAGE) {
        tvHeader.setText("Image");
        isImage = true;
        ivIcon.setImageResource(com.zendesk.sdk.R.drawable.ic_image);
        // With an empty link the image icon resource stays in place; otherwise Picasso shows it as
        // the placeholder while the remote image loads.
        if (sFile.getFile().getWebContentLink().length() > 0) {
          Picasso.with(getActivity())
                  .load(sFile.getFile().getWebContentLink())
                  .placeholder(com.zendesk.sdk.R.drawable.ic_image)
                  .into(ivIcon);
        }
      } else if (sFile.getFile().getFileType() == FlierContent.ContentType.DOCUMENT) {
        tvHeader.setText("Document");
        ivIcon.setImageResource(R.drawable.ic_document);
      }

      flTitle.getEditText().setText(sFile.getFile().getOriginalFilename());
      flDesc.getEditText().setText(sFile.getCaption());
      // Content with a non-empty id already exists on the server, so it switches to edit mode; new
      // content simulates a tap on the icon so the picker opens at once.
      if (getContent().getContent().getContentId() != null && getContent().getContent().getContentId().length() > 0) {
        newContent = false;
      } else {
        ivIcon.performClick();
      }
    }

    return rlContainer;
  }



  ///////////////////
  //Actions
  ///////////////////

  @OnClick(R.id.frag_sharedfiles_iv_icon)
  public void iconClicked() {
    if (isImage) {
      mCallback.selectImageClicked();
    } else {
      mCallback.selectFileClicked();
    }
  }

  @OnClick(R.id.frag_sharedfiles_back)
  public void backClicked() {

    // The screen closes without a prompt only when the caption is unchanged and the content
    // already has an id; any other case shows the not-saved alert.
    if (flDesc.getEditText().getText().toString().equals(sFile.getCaption()) && sFile.getContentId() != null && !sFile.getContentId().isEmpty()) {
      getActivity().onBackPressed();
    } else {

      super.notSavedAlert();
    }
  }

  @OnClick(R.id.frag_sharedfiles_save)
  public void saveClicked() {
    KeyboardHelper.hideKeyboardInActivity(getActivity());
    if (Connected.isNetworkConnected(getActivity())) {
      loader.startAnimating();

      // A freshly uploaded file is saved through the create-or-update path and closes the screen;
      // otherwise the current file is resent with the edited title and caption.
      if (newFileUplaoded != null) {
        setFileInContent(newFileUplaoded, true);
      } else {
        updateContent(sFile, sFile.getFile());
      }

    } else {
      Marsbar.showSnackbar(getActivity(), "No network connection.", Marsbar.Types.ERROR);
    }
  }

  @OnClick(R.id.frag_sharedfiles_delete)
  public void deleteClicked() {
    mCallback.initContentMenu(getContent());
  }


  //File upload
  public void fileWasSelectedOnUri(@NonNull Uri selectedFile, @NonNull String fileName) {
    // The MIME type comes from the original Uri, because the cached copy made below loses it.
    String mimeType = FileHelper.getMimeType(selectedFile, getContext());

    if (Connected.isNetworkConnected(getActivity())) {

      loader.startAnimating();
      FileOutputStream fos = null;
      try {
        java.io.File newFile = new java.io.File(getActivity().getCacheDir(), "temp_file_file");
        newFile.createNewFile();

        InputStream iStream = getActivity().getContentResolver().openInputStream(selectedFile);
        byte[] bytes;
        try {
          // The whole selected file is held in memory as one byte array before it is written out.
          bytes = readFully(iStream);
        } finally {
          iStream.close();
        }

        // The cache file name carries DateHelper's current time in seconds.
        java.io.File finalFile = new java.io.File(getActivity().getCacheDir(), "byte_file_" + DateHelper.getToDayInSeconds());
        finalFile.createNewFile();

        fos = new FileOutputStream(finalFile);
        fos.write(bytes);
        fos.close();

        // Integer division gives whole mebibytes: 10,485,759 bytes becomes 9 and is accepted,
        // while 10,485,760 becomes 10 and is rejected.
        double fileSize = finalFile.length() / 1024 / 1024;
        if (fileSize < 10) {
          // The upload uses the Uri of the cached copy, not the one that was picked.
          uploadFileDirectlyToAmazon(getOnFlier(), mimeType, fileName, finalFile.length(), Uri.fromFile(finalFile));
        } else {
          loader.stopAnimating();
          Marsbar.showError(getActivity(), "File is to big. We support up to 10 mb.");
        }
      } catch (IOException e) {
        loader.stopAnimating();
        Marsbar.showError(getActivity(), "Couldn't read file from your phone.");
      } finally {
        // This close covers the case where writing failed before the stream was closed above.
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

    } else {
      Marsbar.showError(getActivity(), "No network connection");
    }

  }

  /**
   * This is the first upload step. It asks the backend for a signed upload URL, passing the
   * flier's owner id for group fliers and the current user otherwise, then passes the result to
   * uploadUriFileToSignedUrl.
   */
  public void uploadFileDirectlyToAmazon(final Flier flier, final String mimeType, final String fileName, final Long fileSize, final Uri fileUri) {
    // Both the request status and the unwrapped SignedUrl must be ok before the upload starts; any
    // other case reports an upload error.
    OnAsyncRequestDone uploader = (json, status, tag) -> {
      if (status.isOk()) {
        Uploader.SignedUrl signedUrl = Uploader.unwrapSignedUrlData(json);
        if (signedUrl.isOk()) {
          uploadUriFileToSignedUrl(flier, fileUri, fileName, mimeType, signedUrl);
        } else {
          fireFileUploadError(getContext());
        }
      } else {
        fireFileUploadError(getContext());
      }
    };

    Uploader ur = new Uploader(uploader, getContext());
    if (flier.isGroupFlier()) {
      ur.getGroupUploadUrlAtAmazon(mimeType, fileSize, fileName, flier.getOwnedBy().getId());
    } else {
      ur.getUploadLocationAtAmazon(mimeType, fileSize, fileName, StoreUser.getInstance().getUser());
    }
  }

  /**
   * This covers the second and third steps. It uploads the local file to the signed URL and then
   * verifies it by url.fileId with the group or user as owner. On a good verify, the title is set
   * to the file name and the parsed File is stored in newFileUplaoded. It is then saved with
   * finish false, so the screen stays open for a description.
   */
  public void uploadUriFileToSignedUrl(final Flier flier, Uri fileUri, final String fileName, final String mimeType, Uploader.SignedUrl url) {
    OnAsyncRequestDone uploader = (json, status, tag) -> {

      if (status.isOk()) {
        Uploader ur = new Uploader((jsonString, stat, tg) -> {
          if (stat.isOk()) {
            flTitle.getEditText().setText(fileName);
            newFileUplaoded = GsonHelper.generateProperGson().create().fromJson(jsonString, File.class);
            // The verify response can arrive after the fragment has detached, so Picasso runs only
            // while an activity exists.
            if(isImage && getActivity() != null) {
              Picasso.with(getActivity())
                      .load(newFileUplaoded.getWebContentLink())
                      .placeholder(com.zendesk.sdk.R.drawable.ic_image)
                      .into(ivIcon);
            }
            setFileInContent(newFileUplaoded, false);
          } else {
            fireFileUploadError(getContext());
          }
        }, getContext());

        if (flier.isGroupFlier()) {
          ur.verifyGroupFile(url.fileId, true, flier.getOwnedBy().getId());
        } else {
          ur.verifyFile(url.fileId, true, StoreUser.getInstance().getUser());
        }


      } else {
        fireFileUploadError(getContext());
      }
    };

    Uploader ur = new Uploader(uploader, getContext());
    // getPath of the file Uri built in fileWasSelectedOnUri is the absolute path of the cached
    // copy.
    ur.uploadUriStringToSignedUrl(fileUri.getPath().toString(), fileName, mimeType, url.signedUrl);
  }

  /**
   * A null context means the fragment is no longer attached, so neither the loader nor the error
   * snackbar is touched.
   */
  public void fireFileUploadError(@Nullable Context context) {
    if (context != null) {
      loader.stopAnimating();
      Marsbar.showError(getActivity(), "An error occurred when trying to upload the file. Please check your connection or try again.");
    }
  }

  //CONTENT
  public void setFileInContent(File newFile, boolean finish) {
    // For new content, sFile is changed in place and sent with addSharedFile. On success, the
    // holder returned by the server replaces the current content and is appended to the flier's
    // content array.
    if (newContent) {


      sFile.setFile(newFile);
      sFile.setCaption(flDesc.getEditText().getText().toString());
      sFile.setTitle(flTitle.getEditText().getText().toString());

      FliersContents conter = new FliersContents((json, status, tag) -> {
        if (status.isOk()) {
          setContent(GsonHelper.generateProperGson().create().fromJson(json, ContentHolder.class));
          sFile = (SharedFile) getContent().getContent();
          // ArrayUtils.add returns a new, one-longer array with the holder at the end, which is
          // then set back on the flier.
          getOnFlier().setContent((ContentHolder[]) ArrayUtils.add(getOnFlier().getContent(), getContent()));
          newContent = false;

          if (getActivity() == null) {
            return;
          }

          if (isImage) {
            Picasso.with(getActivity())
                    .load(sFile.getFile().getWebContentLink())
                    .placeholder(com.zendesk.sdk.R.drawable.ic_image)
                    .into(ivIcon);
          }
          // finish is true when Save was tapped, so the host is told and the screen closes; after
          // an upload it is false and the user stays to add a description.
          if (finish) {
            Marsbar.showSnackbar(getActivity(), "Saved..", Marsbar.Types.SUCCESS);
            mCallback.contentWasAdded(getContent());
            getActivity().onBackPressed();
          } else {
            Marsbar.showSnackbar(getActivity(), "Saved..\nAdd a description if you wish.", Marsbar.Types.SUCCESS);
          }

        } else {
          Marsbar.showSnackbar(getActivity(), "Couldn't create content. Please check your connection.", Marsbar.Types.ERROR);
        }
        loader.stopAnimating();
      }, getActivity());
      conter.addSharedFile(sFile, getOnFlier(), 100);

    } else {
      updateContent(sFile, newFile);
    }

  }

  /**
   * Reads in 8 KB chunks until read returns -1; if an IOException occurs, the bytes collected so
   * far are returned.
   */
  public static byte[] readFully(@NonNull InputStream inputStream) {
    byte[] buffer = new byte[8192];
    int bytesRead;
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        output.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return output.toByteArray();
  }

  /**
   * The copy takes sFile's content id, the given file and the current title and caption; only a
   * successful response writes back into sFile.
   */
  public void updateContent(SharedFile tSFile, @Nullable File file) {
    // Work on a copy so the current content stays untouched until the server confirms
    Gson gson = GsonHelper.generateProperGson().create();
    String json = gson.toJson(tSFile, SharedFile.class);
    SharedFile temp = gson.fromJson(json, SharedFile.class);
    temp.setContentId(sFile.getContentId());
    temp.setFile(file);
    temp.setCaption(flDesc.getEditText().getText().toString());
    temp.setTitle(flTitle.getEditText().getText().toString());

    // With no file, or a file with an empty id, no request is sent and only the loader is stopped.
    if (file != null && file.getId().length() > 0) {
      FliersContents updater = new FliersContents((responseJson, status, tag) -> {
        if (getActivity() != null) {
          if (status.isOk()) {
            // sFile is filled in place from the response, so the holder set next and any other
            // holder of this object see the saved values.
            GsonHelper.populate(responseJson, SharedFile.class, sFile);
            getContent().setContent(sFile);
            mCallback.contentWasUpdated(getContent());

            if (isImage) {
              Picasso.with(getActivity())
                      .load(sFile.getFile().getWebContentLink())
                      .placeholder(com.zendesk.sdk.R.drawable.ic_image)
                      .into(ivIcon);
            }
            Marsbar.showSnackbar(getActivity(), "Saved..", Marsbar.Types.SUCCESS);
            // After a successful update the screen closes; on failure it stays open so the user
            // can retry.
            getActivity().onBackPressed();
          } else {
            Marsbar.showSnackbar(getActivity(), "Couldn't create content. Please check your connection.", Marsbar.Types.ERROR);
          }
          loader.stopAnimating();
        }
      }, getActivity());
      updater.editSharedFile(temp, getOnFlier(), 100);
    } else {
      loader.stopAnimating();
    }
  }
}
