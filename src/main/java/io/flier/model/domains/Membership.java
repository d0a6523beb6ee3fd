/*
 * Represents one user's membership in a group, which Gson builds from server JSON and which is
 * passed between components as a Parcel. Reading and writing keep the same field sequence, and the
 * organization and user are nested as parcelables loaded through their own class loaders.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.pojo.OwnedBy;
import io.flier.model.domains.pojo.SharedOrganization;

/**
 * A user's membership in a group. The id is "{userId}.{groupId}" and the role is "ADMIN" or
 * "MEMBER". The Parcel order is id, role, organization, user.
 */
public class Membership implements Parcelable {

    @Expose private String id;
    @Expose private String role;
    /**
     * Gson fills this field from whichever of the two keys the JSON contains, so both spellings
     * map here.
     */
    @Expose
    @SerializedName(value = "organization", alternate = {"orginazation"})
    private SharedOrganization organization;
    @Expose private OwnedBy user;

    public Membership(@NonNull Parcel in) {
        id = in.readString();
        role = in.readString();
        // A null organization written by writeParcelable reads back as null, and the same holds
        // for the user.
        organization = in.readParcelable(SharedOrganization.class.getClassLoader());
        user = in.readParcelable(OwnedBy.class.getClassLoader());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(role);
        dest.writeParcelable(organization, flags);
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Membership> CREATOR = new Creator<Membership>() {
        @Override
        @NonNull
        public Membership createFromParcel(@NonNull Parcel source) {
            return new Membership(source);
        }

        @Override
        @NonNull
        public Membership[] newArray(int size) {
            return new Membership[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getRole() {
        return role;
    }

    /**
     * The group of this membership (the name keeps the callers' spelling).
     */
    public SharedOrganization getOrginazation() {
        return organization;
    }

    public OwnedBy getUser() {
        return user;
    }

    @Override
    @NonNull
    public String toString() {
        // Produces, for example, "u1.g1, ADMIN"; a null field prints as "null".
        return id + ", " + role;
    }
}
