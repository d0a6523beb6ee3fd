/*
 * Carries an owner's id and name, filled by Gson from JSON or through the setters, and travels
 * between components either as a Parcelable or by Java serialization. The Parcel constructor reads
 * the two strings in the same order writeToParcel writes them, and CREATOR hands that constructor
 * to Android when a Parcel is unpacked.
 */
package io.flier.model.domains.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reference to an owner (a user or a group): the owner of a flier, the creator of a post or a
 * reaction. The Parcel order is id, name.
 */
public class OwnedBy implements Parcelable, Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;

    public OwnedBy()
    {
    }

    /**
     * Reads id, then name; changing the order on one side only would swap the two values that come
     * back.
     */
    public OwnedBy(@NonNull final Parcel in)
    {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Creator<OwnedBy> CREATOR = new Creator<OwnedBy>()
    {
        @NonNull
        @Override
        public OwnedBy createFromParcel(@NonNull final Parcel in)
        {
            return new OwnedBy(in);
        }

        @NonNull
        @Override
        public OwnedBy[] newArray(final int size)
        {
            return new OwnedBy[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull final Parcel parcel, final int i)
    {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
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

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }
}
