/*
 * Wraps one piece of flier content so that mixed content kinds keep their concrete class through
 * JSON and Android parcels. For Gson it acts as both deserializer and serializer. Reading picks
 * Details, Youtube or SharedFile from the JSON "type" key. Writing emits the content's fields plus
 * "type" and "id". The parcel form writes the type's raw value ahead of the content so the reader
 * can choose a class loader.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.flier.div.Functions;
import io.flier.div.GsonHelper;

import java.lang.reflect.Type;

public class ContentHolder implements JsonDeserializer<ContentHolder>, JsonSerializer<ContentHolder>, Parcelable {
    /**
     * stableId is assigned from Functions.nextId() by the no-argument constructor, and so also by
     * the parcel and JSON paths. The content-only constructor leaves it null. It is written
     * neither to JSON nor to the parcel.
     */
    private Long stableId;
    private FlierContent content;

    public static final Parcelable.Creator<ContentHolder> CREATOR = new Creator<ContentHolder>() {
        @Override
        @NonNull
        public ContentHolder createFromParcel(@NonNull Parcel source) {
            return new ContentHolder(source);
        }

        @Override
        @NonNull
        public ContentHolder[] newArray(int size) {
            return new ContentHolder[size];
        }
    };


    public ContentHolder() {
        stableId = Functions.nextId();
    }

    public ContentHolder(FlierContent content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The raw type string must come before the parcelable, because the Parcel constructor
        // reads it first. content must be non-null and have a non-null type.
        dest.writeString(content.getType().getRawValue());
        dest.writeParcelable(content,flags);
    }

    public ContentHolder(@NonNull Parcel in) {
        // Gives the unparcelled holder a fresh stableId rather than the one it had before writing.
        this();
        // getByRaw turns null or unknown strings into DOCUMENT, which falls to the default branch.
        // An IMAGE item also lands there and reads with FlierContent's class loader.
        FlierContent.ContentType type = FlierContent.ContentType.getByRaw(in.readString());
        switch (type){
            case DETAILS:
                content = in.readParcelable(Details.class.getClassLoader());
                break;
            case SHAREDFILE:
                content = in.readParcelable(SharedFile.class.getClassLoader());
                break;
            case YOUTUBE:
                content = in.readParcelable(Youtube.class.getClassLoader());
                break;
            default:
                content = in.readParcelable(FlierContent.class.getClassLoader());
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @NonNull
    public ContentHolder deserialize(@NonNull JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ContentHolder holder = new ContentHolder();
        FlierContent content = null;
        JsonObject jsonObject = json.getAsJsonObject();
        // If the "type" key is missing, type stays empty, no branch matches, and the holder's
        // content stays null.
        String type = "";
        if (jsonObject.has("type")) {
            type = jsonObject.get("type").getAsString();
        }
        Gson gson = GsonHelper.generateProperGson().create();
        if (type.equals(FlierContent.ContentType.DETAILS.getRawValue())) {
            content = gson.fromJson(jsonObject, Details.class);
            // The type is set from the branch that matched, so the content's type agrees with the
            // class it was parsed into.
            content.setType(FlierContent.ContentType.DETAILS);
        } else if (type.equals(FlierContent.ContentType.YOUTUBE.getRawValue())) {
            content = gson.fromJson(jsonObject, Youtube.class);
            content.setType(FlierContent.ContentType.YOUTUBE);
        } else if (type.equals(FlierContent.ContentType.SHAREDFILE.getRawValue())) {
            content = gson.fromJson(jsonObject, SharedFile.class);
            content.setType(FlierContent.ContentType.SHAREDFILE);
        }

        // The JSON "id" key becomes the content id, the key that Flier's content ordering looks
        // items up by.
        if (jsonObject.has("id") && content != null) {
            content.setContentId(jsonObject.get("id").getAsString());
        }
        holder.setContent(content);
        return holder;
    }

    @Override
    public JsonElement serialize(@NonNull ContentHolder src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement ret;
        JsonObject retVal;
        JsonParser parser = new JsonParser();
        final Gson gson = GsonHelper.generateProperGson().create();
        FlierContent.ContentType type = src.getContent().getType();
        // DETAILS, SHAREDFILE and YOUTUBE are written from the content's own fields. IMAGE and
        // DOCUMENT fall to the default and produce only an empty "type" plus the id, which
        // deserialize turns back into a holder with null content.
        switch (type) {

            case DETAILS:
                retVal = parser.parse(gson.toJson(src.getContent())).getAsJsonObject();
                retVal.add("type", new JsonPrimitive(type.getRawValue()));
                break;
            case SHAREDFILE:
                retVal = parser.parse(gson.toJson(src.getContent())).getAsJsonObject();
                retVal.add("type", new JsonPrimitive(type.getRawValue()));
                break;
            case YOUTUBE:
                retVal = parser.parse(gson.toJson(src.getContent())).getAsJsonObject();
                retVal.add("type", new JsonPrimitive(type.getRawValue()));
                break;
            default:
                retVal = new JsonObject();
                retVal.add("type", new JsonPrimitive(""));
                break;
        }

        // "id" is added after the switch so every branch carries the content id, matching what
        // deserialize reads.
        retVal.add("id", new JsonPrimitive(src.getContent().getContentId()));
        ret = retVal;
        return ret;
    }

    public Long getStableId() {
        return stableId;
    }

    public void setStableId(Long stableId) {
        this.stableId = stableId;
    }

    public FlierContent getContent() {
        return content;
    }

    public void setContent(FlierContent content) {
        this.content = content;
    }


}
