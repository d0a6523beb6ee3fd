/*
 * Builds JSON bodies and sends PATCH, DELETE, GET and POST requests for fliers through
 * AsyncRequest.callSecure, passing this caller as the first argument. Style changes (base color,
 * content order, color with keywords) go to the "/style" sub-path, while image, name and keywords
 * go to the flier path itself. Each method sends exactly one request; getSpecificFlier and
 * addGroupFlier always pass tag 0 instead of taking one.
 */
package io.flier.model.callers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.domains.Flier;
import io.flier.model.external.AsyncRequest;

public class Fliers extends Caller{
    public Fliers(Context con) {
        super(con);
    }
    public Fliers(OnAsyncRequestDone caller, Context con) {
        super(caller, con);
    }

    /**
     * addProperty stores newHexColor unchecked, and a null color becomes a JSON null rather than
     * an error.
     */
    public void updateFlierColor(String newHexColor, @NonNull Flier onFlier, int notifyTag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("baseColor", newHexColor);
        AsyncRequest.callSecure(this, "/fliers/" + onFlier.getId() + "/style", AsyncRequest.HTTPTYPE.PATCH, jOb, notifyTag);
    }
    public void updateContentOrder(@NonNull Flier onFlier, int notifyTag) {
        JsonObject jOb = new JsonObject();
        // The sort order is turned into a JSON string with Gson and parsed back so it can be added
        // as a JsonArray; getAsJsonArray throws if that value does not serialize to an array.
        JsonArray ary = new JsonParser().parse(new Gson().toJson(onFlier.generateSortOrder())).getAsJsonArray();
        jOb.add("contentOrder", ary);
        AsyncRequest.callSecure(this, "/fliers/" + onFlier.getId() + "/style", AsyncRequest.HTTPTYPE.PATCH, jOb, notifyTag);
    }

    public void updateFlierImage(@NonNull String imgId, @NonNull Flier onFlier, int notifyTag) {
        JsonObject jOb = new JsonObject();
        // Unlike addProperty, a JsonPrimitive cannot wrap null, which is why imgId is marked
        // @NonNull.
        jOb.add("image", new JsonPrimitive(imgId));
        AsyncRequest.callSecure(this, "/fliers/" + onFlier.getId(), AsyncRequest.HTTPTYPE.PATCH, jOb, notifyTag);
    }
    /**
     * Name and keywords travel in one PATCH to the flier path, not to "/style" as
     * updateFlierColorAndKeywords does.
     */
    public void updateFlier(@NonNull String keywords, @NonNull String flierTitle, @NonNull Flier onFlier, int nofityTag) {
        JsonObject jOb = new JsonObject();
        jOb.add("keywords", new JsonPrimitive(keywords));
        jOb.add("name", new JsonPrimitive(flierTitle));
        AsyncRequest.callSecure(this,  "/fliers/" + onFlier.getId(), AsyncRequest.HTTPTYPE.PATCH, jOb, nofityTag);
    }
    public void deleteFlier(@NonNull Flier deletingFlier, int notifyTag) {
        // A DELETE carries no body, so null is passed.
        AsyncRequest.callSecure(this, "/fliers/" + deletingFlier.getId(), AsyncRequest.HTTPTYPE.DELETE, null, notifyTag);
    }

    public void updateFlierColorAndKeywords(String baseColor, String keywords, Flier onFlier, int notifyTag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("baseColor", baseColor);
        jOb.addProperty("keywords", keywords);
        AsyncRequest.callSecure(this, "/fliers/" + onFlier.getId() + "/style", AsyncRequest.HTTPTYPE.PATCH, jOb, notifyTag);
    }
    /**
     * flierId goes into the path as given, and the fixed tag 0 is passed on.
     */
    public void getSpecificFlier(String flierId) {
        AsyncRequest.callSecure(this, "/fliers/" + flierId, AsyncRequest.HTTPTYPE.GET, null, 0);
    }
    /**
     * Posts under the group's path rather than "/fliers" and returns this so the result can be
     * chained.
     */
    public  Caller addGroupFlier(@NonNull String name, String groupId) {
        JsonObject jOb = new JsonObject();
        jOb.add("name", new JsonPrimitive(name));
        AsyncRequest.callSecure(this, "/groups/" + groupId + "/fliers", AsyncRequest.HTTPTYPE.POST, jOb, 0);
        return this;
    }
}
