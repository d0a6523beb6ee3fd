/*
 * Parcelable flier content item for a YouTube video, holding a url and a caption on top of the
 * content id kept by FlierContent.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class Youtube extends FlierContent {
    @Expose
    private String url = "";
    @Expose private String caption = "";

    public static final Parcelable.Creator<Youtube> CREATOR = new Parcelable.Creator<Youtube>() {
        @Override
        @NonNull
        public Youtube[] newArray(int size) {
            return new Youtube[size];
        }

        @Override
        @NonNull
        public Youtube createFromParcel(@NonNull Parcel source) {
            return new Youtube(source);
        }
    };

    public Youtube() { }

    /**
     * Reads content id, url and caption in the order writeToParcel writes them; the type isn't in
     * the parcel, so it is set to YOUTUBE here, whereas the no-argument constructor doesn't set
     * it.
     */
    public Youtube(@NonNull Parcel in) {
        super.setType(ContentType.YOUTUBE);
        super.setContentId(in.readString());
        this.url = in.readString();
        this.caption = in.readString();
    }

    /**
     * Any new field must be written here and read in the parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(super.getContentId());
        dest.writeString(this.url);
        dest.writeString(this.caption);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
