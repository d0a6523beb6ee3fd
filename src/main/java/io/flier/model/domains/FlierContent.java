/*
 * Base type for the items in a flier's content list, holding the content id and the content kind.
 * ContentType links each kind to the raw string used in JSON and parcels. The parcel form is the
 * content id followed by that raw string.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class FlierContent implements Parcelable {
    private String contentId;
    private ContentType type;


    /**
     * Raw values are not always the lower-cased names: YOUTUBE is "youtubeLink" and SHAREDFILE is
     * "sharedFile".
     */
    public enum ContentType {
        DETAILS("details"), IMAGE("image"), YOUTUBE("youtubeLink"), DOCUMENT("document"), SHAREDFILE("sharedFile");
        private String type;

        ContentType(String type) {
            this.type = type;
        }

        public String getRawValue() {
            return type;
        }

        @NonNull
        public static ContentType getByRaw(@Nullable String raw) {
            // Matching is exact and case-sensitive. Null or any unknown string falls back to
            // DOCUMENT; for example, "Details" gives DOCUMENT.
            if (raw != null) {
                if (raw.equals(ContentType.YOUTUBE.getRawValue())) {
                    return ContentType.YOUTUBE;
                } else if (raw.equals(DETAILS.getRawValue())) {
                    return DETAILS;
                } else if (raw.equals(DOCUMENT.getRawValue())) {
                    return DOCUMENT;
                } else if (raw.equals(IMAGE.getRawValue())) {
                    return IMAGE;
                } else if (raw.equals(SHAREDFILE.getRawValue())) {
                    return SHAREDFILE;
                }
            }
            return  DOCUMENT;
        }


    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.contentId);
        // type must be non-null here, since its raw value is written directly.
        dest.writeString(this.type.getRawValue());
    }

    public FlierContent(){}
    public FlierContent(@NonNull Parcel in){
        this.contentId = in.readString();
        // Reads through getByRaw, so an unknown type string becomes DOCUMENT instead of failing.
        this.type = ContentType.getByRaw(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public ContentType getType() {
        return this.type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }



    public static final Parcelable.Creator<FlierContent> CREATOR = new Parcelable.Creator<FlierContent>() {
        @Override
        @NonNull
        public FlierContent createFromParcel(@NonNull Parcel source) {
            return new FlierContent(source);
        }

        @Override
        @NonNull
        public FlierContent[] newArray(int size) {
            return new FlierContent[size];
        }
    };

}
