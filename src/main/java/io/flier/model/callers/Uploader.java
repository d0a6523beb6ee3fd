/*
 * Uploads a local file or content Uri for a user or a group in three chained API requests. A POST
 * returns a file id and a signed URL, the file's bytes are PUT to that URL, and a PATCH marks the
 * file as uploaded. uploadFileToServer chains the steps by installing a new callback on this
 * Caller before each request, and each callback starts the next step from the previous answer. A
 * failed step ends the chain with done(false, null). A cache copy made for a content Uri is
 * deleted after the PUT answers, or sooner if the first step fails.
 */
package io.flier.model.callers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flier.div.UriHelper;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.domains.User;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.external.AsyncRequest;
import io.flier.model.stores.StoreUser;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads files in three steps: ask the API for a signed upload URL (for the user or a group), PUT
 * the file's bytes to that URL, then tell the API the file is uploaded. The answer of the last
 * step is the File.
 */
public class Uploader extends Caller {
    public Uploader(Context con) {
        super(con);
    }

    public Uploader(OnAsyncRequestDone callback, Context con) {
        super(callback, con);
    }

    /**
     * Reads an answer of the form {"fileId": ..., "signedRequest": {"signedUrl": ...}}.
     */
    @NonNull
    public static SignedUrl unwrapSignedUrlData(String json) {
        // If either key is missing, both fields stay null, and isOk() makes the caller treat the
        // answer as a failure.
        SignedUrl signedUrl = new SignedUrl();
        // Gson throws here when the text is not a JSON object, instead of returning an empty
        // SignedUrl.
        JsonObject jOb = new JsonParser().parse(json).getAsJsonObject();
        if (jOb.has("fileId") && jOb.has("signedRequest")) {
            signedUrl.fileId = jOb.get("fileId").getAsString();
            signedUrl.signedUrl = jOb.getAsJsonObject("signedRequest").get("signedUrl").getAsString();
        }
        return signedUrl;
    }

    public void getUploadLocationAtAmazon(String mimeType, long fileSize, String fileName, User user) {
        AsyncRequest.callSecure(this, "/users/" + user.getId() + "/files", AsyncRequest.HTTPTYPE.POST, fileData(mimeType, fileSize, fileName), 0);
    }

    public void getGroupUploadUrlAtAmazon(String mimeType, long fileSize, String fileName, String groupId) {
        AsyncRequest.callSecure(this, "/groups/" + groupId + "/files", AsyncRequest.HTTPTYPE.POST, fileData(mimeType, fileSize, fileName), 0);
    }

    /**
     * The POST body that describes the file, for example
     * {"name":"a.wav","contentType":"audio/wav","size":1024}.
     */
    private static JsonObject fileData(String mimeType, long fileSize, String fileName) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("name", fileName);
        jOb.addProperty("contentType", mimeType);
        jOb.addProperty("size", fileSize);
        return jOb;
    }

    /**
     * PUTs the bytes of the local file at filePath to the signed URL.
     */
    public void uploadUriStringToSignedUrl(String filePath, String fileName, String mimeType, String signedUrl) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty(AsyncRequest.MULTIPART_FILEPATH, filePath);
        jOb.addProperty(AsyncRequest.MULTIPART_FILENAME, fileName);
        jOb.addProperty(AsyncRequest.MULTIPART_CONTENT_TYPE, mimeType);
        AsyncRequest.uploadCustomUrl(this, signedUrl, AsyncRequest.HTTPTYPE.MULTIFORM_OKHTTP_PUT, jOb, 0);
    }

    public void verifyFile(String fileId, boolean uploaded, User user) {
        AsyncRequest.callSecure(this, "/users/" + user.getId() + "/files/" + fileId, AsyncRequest.HTTPTYPE.PATCH, uploadedData(uploaded), 0);
    }

    public void verifyGroupFile(String fileId, boolean uploaded, String groupId) {
        AsyncRequest.callSecure(this, "/groups/" + groupId + "/files/" + fileId, AsyncRequest.HTTPTYPE.PATCH, uploadedData(uploaded), 0);
    }

    /**
     * PATCH body that flags the file's upload state; the chain always sends true.
     */
    private static JsonObject uploadedData(boolean uploaded) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("uploaded", uploaded);
        return jOb;
    }

    public void uploadFileToFlierAsUser(Uri uri, String mimeType, String fileName, UploadFileToServer cb) {
        uploadFileToServer(cb, uri, mimeType, fileName, StoreUser.getInstance().getUser(getContext().get()), null);
    }

    public void uploadFileToFlierAsGroup(Uri uri, String mimeType, String fileName, String groupId, UploadFileToServer cb) {
        // Passes no user, so the group branch is taken throughout uploadFileToServer.
        uploadFileToServer(cb, uri, mimeType, fileName, null, groupId);
    }

    /**
     * Runs the three steps for the user's files, or for the group's when groupId is set, then
     * reports to cb. This Uploader's callback is replaced at each step.
     */
    public void uploadFileToServer(final UploadFileToServer cb, Uri uri, final String mimeType, final String fileName,
                                   final User user, @Nullable final String groupId) {
        // Null only when a content Uri could neither be resolved nor copied; no request is made
        // then.
        final String filePath = localPath(getContext().get(), uri);
        if (filePath == null) {
            cb.done(false, null);
            return;
        }
        // localPath returns a path different from UriHelper.getPath only when it made a temporary
        // cache copy, and only such a copy is deleted later.
        final boolean copied = !filePath.equals(UriHelper.getPath(getContext().get(), uri));
        setCallback(new OnAsyncRequestDone() {
            @Override
            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                // A failed status is mapped to an empty SignedUrl, so it takes the same failure
                // path as an incomplete answer.
                final SignedUrl signedUrl = status.isOk() ? unwrapSignedUrlData(returnedData) : new SignedUrl();
                if (!signedUrl.isOk()) {
                    if (copied) {
                        new File(filePath).delete();
                    }
                    cb.done(false, null);
                    return;
                }
                // Installed before the PUT is sent, so the PUT's answer reaches this step rather
                // than the one above.
                setCallback(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                        // Runs whether or not the PUT succeeded, because the copy is not needed
                        // after this point.
                        if (copied) {
                            new File(filePath).delete();
                        }
                        if (!status.isOk()) {
                            cb.done(false, null);
                            return;
                        }
                        // Installed before the PATCH request, so its answer completes the chain.
                        setCallback(new OnAsyncRequestDone() {
                            @Override
                            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                                // The SignedUrl from step one is passed on only when the PATCH
                                // succeeded, giving the caller the file id.
                                cb.done(status.isOk(), status.isOk() ? signedUrl : null);
                            }
                        });
                        if (groupId != null) {
                            verifyGroupFile(signedUrl.fileId, true, groupId);
                        } else {
                            verifyFile(signedUrl.fileId, true, user);
                        }
                    }
                });
                uploadUriStringToSignedUrl(filePath, fileName, mimeType, signedUrl.signedUrl);
            }
        });
        // java.io.File.length() returns 0 for a missing file, so the size sent is 0 instead of an
        // exception.
        final long fileSize = new File(filePath).length();
        // A non-null groupId selects the group endpoints in all three steps; user may be null in
        // that case.
        if (groupId != null) {
            getGroupUploadUrlAtAmazon(mimeType, fileSize, fileName, groupId);
        } else {
            getUploadLocationAtAmazon(mimeType, fileSize, fileName, user);
        }
    }

    /**
     * The file behind the Uri; a content Uri without a file of its own is copied into the cache.
     * Null when it cannot be read.
     */
    @Nullable
    private static String localPath(Context con, Uri uri) {
        String path = UriHelper.getPath(con, uri);
        if (path == null) {
            File copy = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                // Creates a uniquely named temporary file in the app cache, so concurrent uploads
                // do not overwrite each other's copies.
                copy = File.createTempFile("upload", null, con.getCacheDir());
                in = con.getContentResolver().openInputStream(uri);
                out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                // The copy stops when read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                path = copy.getPath();
            } catch (IOException | RuntimeException e) {
                closeQuietly(in);
                closeQuietly(out);
                if (copy != null) {
                    copy.delete();
                }
                return null;
            }
        }
        return path;
    }

    /**
     * Accepts null because a failure can happen before either stream was opened.
     */
    private static void closeQuietly(@Nullable Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Where to upload a file: the id the API gave it and the signed URL for its bytes.
     */
    public static class SignedUrl {
        public String fileId;
        public String signedUrl;

        public boolean isOk() {
            // An empty string counts as missing, so {"fileId":""} still fails.
            return fileId != null && fileId.length() > 0 && signedUrl != null && signedUrl.length() > 0;
        }
    }

    public interface UploadFileToServer {
        /**
         * @param success   - whether all three steps succeeded
         * @param signedUrl - the uploaded file's id and URL; null on failure
         */
        void done(boolean success, @Nullable SignedUrl signedUrl);
    }
}
