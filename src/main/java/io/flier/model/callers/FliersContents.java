/*
 * Sends create, edit and delete requests for a flier's content blocks, all under
 * "/fliers/{flierId}/content". New blocks are POSTed to that collection with a "type" of
 * "sharedFile" or "youtubeLink", while edits PUT to ".../content/{contentId}" using the content id
 * held by the block object. editDetails serializes the whole Details object, while the other
 * methods build their bodies field by field. Each request goes through AsyncRequest.callSecure
 * with the tag supplied by the caller.
 */
package io.flier.model.callers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.flier.div.GsonHelper;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.domains.Details;
import io.flier.model.domains.Flier;
import io.flier.model.domains.FlierContent;
import io.flier.model.domains.SharedFile;
import io.flier.model.domains.Youtube;
import io.flier.model.external.AsyncRequest;

public class FliersContents extends Caller{
    public FliersContents (OnAsyncRequestDone caller, Context con) {
        super(caller, con);
    }

    public void editDetails(@NonNull Details  holder, @NonNull Flier onFlier, int notifyTag) {
        // Serializing to a string and parsing it back turns holder into a JsonObject shaped by
        // GsonHelper's builder rather than by default Gson; getAsJsonObject throws if the result
        // is not an object.
        JsonObject obj = new JsonParser().parse(GsonHelper.generateProperGson().create().toJson(holder, Details.class)).getAsJsonObject();
        AsyncRequest.callSecure(this, "/fliers/" + onFlier.getId() + "/content/" + holder.getContentId(), AsyncRequest.HTTPTYPE.PUT, obj, notifyTag);
    }

    public   void addSharedFile(@NonNull SharedFile file, @NonNull Flier onFLier, int notifyTag) {
        JsonObject jOb = new JsonObject();
        jOb.add("type", new JsonPrimitive("sharedFile"));
        // The id and the title both come from the nested file, so getFile() must not be null; the
        // title is the file's original name.
        jOb.add("fileId", new JsonPrimitive(file.getFile().getId()));
        jOb.add("caption", new JsonPrimitive(file.getCaption()));
        jOb.add("title", new JsonPrimitive(file.getFile().getOriginalFilename()));
        AsyncRequest.callSecure(this, "/fliers/" + onFLier.getId() + "/content", AsyncRequest.HTTPTYPE.POST, jOb, notifyTag);
    }
    public   void editSharedFile(@NonNull SharedFile file, @NonNull Flier onFlier, int notifyTag) {
        JsonObject jOb = new JsonObject();
        // Unlike editYoutube, this edit body leaves out "type" and sends only the file fields.
        jOb.add("fileId", new JsonPrimitive(file.getFile().getId()));
        jOb.add("caption", new JsonPrimitive(file.getCaption()));
        jOb.add("title", new JsonPrimitive(file.getFile().getOriginalFilename()));
        AsyncRequest.callSecure(this, "/fliers/" + onFlier.getId() + "/content/" + file.getContentId(), AsyncRequest.HTTPTYPE.PUT, jOb, notifyTag);
    }

    /**
     * Accepts any FlierContent, because only its content id is used to build the path.
     */
    public   void deleteContent(@NonNull FlierContent content, @NonNull Flier onFlier, int notifyTag) {
        AsyncRequest.callSecure(this, "/fliers/" + onFlier.getId() + "/content/" + content.getContentId(), AsyncRequest.HTTPTYPE.DELETE, null, notifyTag);
    }
    /**
     * addYoutube and editYoutube build identical bodies; only the HTTP method and the path differ.
     */
    public   void addYoutube(@NonNull  Youtube tube, @NonNull  Flier onFlier, int notifyTag) {
        JsonObject jOb = new JsonObject();
        jOb.add("type", new JsonPrimitive("youtubeLink"));
        jOb.add("url", new JsonPrimitive(tube.getUrl()));
        jOb.add("caption", new JsonPrimitive(tube.getCaption()));
        AsyncRequest.callSecure(this, "/fliers/" + onFlier.getId()  + "/content", AsyncRequest.HTTPTYPE.POST, jOb, notifyTag);
    }
    public   void editYoutube(@NonNull Youtube tube, @NonNull Flier onFlier, int notifyTag) {
        JsonObject jOb = new JsonObject();
        jOb.add("type", new JsonPrimitive("youtubeLink"));
        jOb.add("url", new JsonPrimitive(tube.getUrl()));
        jOb.add("caption", new JsonPrimitive(tube.getCaption()));
        // The content id comes from tube, so it must refer to an existing block of onFlier.
        AsyncRequest.callSecure(this, "/fliers/" + onFlier.getId() + "/content/" + tube.getContentId(), AsyncRequest.HTTPTYPE.PUT, jOb, notifyTag);
    }
}
