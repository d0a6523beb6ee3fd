package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

/**
 * A member of a conversation. The id is the user's id; display false means the user muted the
 * conversation. The Parcel order is id, name, display, lastReadMessageId, imageUrl.
 */
public class Participant implements Parcelable {

    @Expose private String id;
    @Expose private String name;
    @Expose private boolean display = true;
    @Expose private String lastReadMessageId;
    /**
     * Local only: the picture URL found for this participant's connection.
     */
    private String imageUrl;

    /**
     * Used by Gson, so a participant without "display" is not muted.
     */
    private Participant() {
    }

    public Participant(String id, String imageUrl, String name) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.name = name;
    }

    public Participant(String id, boolean display) {
        this.id = id;
        this.display = display;
    }

    public Participant(@NonNull Parcel in) {
        id = in.readString();
        name = in.readString();
        display = in.readInt() == 1;
        lastReadMessageId = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(display ? 1 : 0);
        dest.writeString(lastReadMessageId);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Participant> CREATOR = new Creator<Participant>() {
        @Override
        @NonNull
        public Participant createFromParcel(@NonNull Parcel source) {
            return new Participant(source);
        }

        @Override
        @NonNull
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public String getLastReadMessageId() {
        return lastReadMessageId;
    }

    public void setLastReadMessageId(String lastReadMessageId) {
        this.lastReadMessageId = lastReadMessageId;
    }
}
