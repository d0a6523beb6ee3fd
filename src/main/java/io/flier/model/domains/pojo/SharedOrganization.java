/*
 * Holds a group's id, name and Image as Gson reads them from JSON, and passes through a Parcel by
 * way of a CREATOR built on the Parcel constructor. Unlike OwnedBy it has no setters, no
 * no-argument constructor and no Java serialization, so its values come only from Gson or from a
 * Parcel. Readers take the three values through the getters.
 */
package io.flier.model.domains.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.Image;

/**
 * A group (organization) as other objects name it: the groups shared with a connection, the group
 * of a membership, an invite or a join request. The Parcel order is id, name, image.
 */
public class SharedOrganization implements Parcelable
{
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image")
    private Image image;

    public SharedOrganization(@NonNull final Parcel in)
    {
        this.id = in.readString();
        this.name = in.readString();
        // The image comes last because writeToParcel writes it after the two strings; Image's
        // class loader lets the Parcel find that class's CREATOR.
        this.image = in.readParcelable(Image.class.getClassLoader());
    }

    public static final Creator<SharedOrganization> CREATOR = new Creator<SharedOrganization>()
    {
        @NonNull
        @Override
        public SharedOrganization createFromParcel(@NonNull final Parcel in)
        {
            return new SharedOrganization(in);
        }

        @NonNull
        @Override
        public SharedOrganization[] newArray(final int size)
        {
            return new SharedOrganization[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull final Parcel parcel, final int i)
    {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        // The flags are passed on to the image's own writeToParcel.
        parcel.writeParcelable(this.image, i);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public Image getImage()
    {
        return image;
    }
}
