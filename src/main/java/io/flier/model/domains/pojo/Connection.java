/*
 * Holds one contact or group connection as mapped by Gson from JSON, and flattens it into an
 * Android Parcel and back. Nullable fields are read through getters that substitute "" or false,
 * and the type string decides whether the display name comes from the name field or from the
 * nested recipient. Email, job title and phones come from the attached shared flier when there is
 * one. Group membership is checked and edited through the shared organization list, and a nested
 * comparator puts favorites first, then sorts by name.
 */
package io.flier.model.domains.pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.div.GsonHelper;
import io.flier.model.domains.Phones;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Connection implements Parcelable {

    /**
     * Raw values are the strings kept in the type field; getType turns the stored string back into
     * a constant.
     */
    public enum ConnectionType {
        PERSONAL("contact"), GROUP("organizationContact"), INVITED("organizationInvite");
        private String rawValue;

        ConnectionType(String type) {
            rawValue = type;
        }

        public String getRawValue() {
            return rawValue;
        }
    }

    /**
     * Named party of an invite; both getters turn a missing value into "", and the whole object
     * crosses a Parcel as a JSON string.
     */
    public class Recipient {
        @Nullable
        @SerializedName("email")
        @Expose
        private String email;
        @Nullable
        @SerializedName("name")
        @Expose
        private String name;

        @NonNull
        public String getName() {
            return name != null ? name : "";
        }

        public void setName(String name) {
            this.name = name;
        }

        @NonNull
        public String getEmail() {
            return email != null ? email : "";
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /*
    Connection object
     */
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Null reads as false in isFavorite and is written to a Parcel as "false".
     */
    @SerializedName("favorite")
    @Expose
    @Nullable
    private Boolean favorite;
    /**
     * If deserialization leaves this null, getNote still gives "".
     */
    @SerializedName("note")
    @Expose
    @NonNull
    private String note;
    @SerializedName("tags")
    @Expose
    @Nullable
    private String tags;
    @SerializedName("name")
    @Expose
    @NonNull
    private String name;
    /**
     * Starts as an empty list; each entry's id is what the membership check and removal compare
     * against.
     */
    @SerializedName("sharedOrganizations")
    @Expose
    @NonNull
    private List<SharedOrganization> sharedOrganizations = new ArrayList<>();
    /**
     * Source of the picture URL and of every *FromFlier value; when null, those give "" or an
     * empty Phones.
     */
    @SerializedName("flier")
    @Expose
    @Nullable
    private SharedFlier sharedFlier;
    @SerializedName("id")
    @Expose
    @NonNull
    private String id;
    @Expose
    @SerializedName("isExpired")
    @Nullable
    private Boolean isExpired;
    /**
     * Read by getName only when the connection is an invite.
     */
    @Expose
    @Nullable
    @SerializedName("recipient")
    private Recipient recipient;

    public static final Parcelable.Creator<Connection> CREATOR = new Parcelable.Creator<Connection>() {
        @NonNull
        @Override
        public Connection createFromParcel(@NonNull Parcel source) {
            return new Connection(source);
        }

        @NonNull
        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };

    /**
     * Gives the non-null fields empty strings and sets type to "contact", which getType reports as
     * GROUP.
     */
    public Connection() {
        id = "";
        note = "";
        name = "";
        setType(ConnectionType.PERSONAL.getRawValue());
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two flags arrive as
     * strings, and Boolean.valueOf yields true only for "true" in any letter case.
     */
    public Connection(@NonNull Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.favorite = Boolean.valueOf(in.readString());
        this.note = in.readString();
        this.name = in.readString();
        this.isExpired = Boolean.valueOf(in.readString());
        // Recipient is not Parcelable, so it travels as Gson JSON; a null recipient is written as
        // "null" and reads back as null.
        this.recipient = GsonHelper.generateProperGson().create().fromJson(in.readString(), Recipient.class);
        this.sharedOrganizations = in.createTypedArrayList(SharedOrganization.CREATOR);
        this.sharedFlier = in.readParcelable(SharedFlier.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Keep this order identical to the Parcel constructor, or every later field is read into
        // the wrong slot.
        dest.writeString(this.id);
        dest.writeString(this.type.toString());
        // Null flags are written as "false" so the reader rebuilds them as false rather than null.
        dest.writeString(this.favorite != null ? this.favorite.toString() : "false");
        dest.writeString(this.note);
        dest.writeString(this.name);
        dest.writeString(this.isExpired != null ? this.isExpired.toString() : "false");
        dest.writeString(GsonHelper.generateProperGson().create().toJson(this.recipient, Recipient.class));
        dest.writeTypedList(this.sharedOrganizations);
        dest.writeParcelable(this.sharedFlier, flags);
    }

    @Override
    @NonNull
    public String toString() {
        // Goes through getName, so an invite prints its recipient's name rather than the name
        // field.
        return this.getName();
    }

    /**
     * Asks the flier image for a thumbnail sized to desiredWidth through getThumbnailWithFallback;
     * gives "" when there is no flier or no image.
     */
    public String getPictureUrl(@NonNull Context con, int desiredWidth) {
        return getSharedFlier() != null && getSharedFlier().getImage() != null ?
                getSharedFlier().getImage().getThumbnailWithFallback(con, desiredWidth) : "";
    }

    public boolean hasFlier() {
        return sharedFlier != null;
    }

    @Nullable
    public SharedFlier getSharedFlier() {
        return sharedFlier;
    }

    /**
     * This getter and the next three copy a value from the flier's details, or give "" when no
     * flier is attached.
     */
    public String getEmailFromFlier() {
        return sharedFlier != null ? this.getSharedFlier().getDetails().getEmail() : "";
    }

    public String getNameFromFlier() {
        return sharedFlier != null ? getSharedFlier().getDetails().getName() : "";
    }

    public String getJobTitleFromFlier() {
        return sharedFlier != null ? getSharedFlier().getDetails().getJobTitle() : "";
    }

    public String getWorksForFromFlier() {
        return sharedFlier != null ? getSharedFlier().getDetails().getWorksForString() : "";
    }

    /**
     * Never returns null: a missing flier or missing phones yields a new, empty Phones.
     */
    @NonNull
    public Phones getPhonesFromFlier() {
        return (sharedFlier != null && sharedFlier.getDetails().getPhones() != null) ?
                getSharedFlier().getDetails().getPhones() : new Phones();
    }

    /**
     * Scans the shared organizations and returns true at the first one whose id equals groupId.
     */
    public boolean isMemberOfGroup(String groupId) {
        if (sharedOrganizations != null) {
            for (SharedOrganization sharedOrganization : sharedOrganizations) {
                if (sharedOrganization.getId().equals(groupId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first organization whose id matches and returns how many remain; with ids
     * [a, b, c], "b" gives 2, an unknown id gives 3, and a null list gives 0.
     */
    public int removeSharedOrgById(String groupId) {
        if (sharedOrganizations != null) {
            for (int i = 0; i < sharedOrganizations.size(); i++) {
                if (sharedOrganizations.get(i).getId().equals(groupId)) {
                    sharedOrganizations.remove(i);
                    break;
                }
            }
            return sharedOrganizations.size();
        }
        return 0;
    }


    /*
    Getters and Setters
     */

    public void setRecipient(Recipient recipient) {this.recipient = recipient; }

    @NonNull
    public ConnectionType getType() {
        // Only invites are told apart. Every other connection, "contact" included, reads as GROUP,
        // the only type NewMessage offers as a receiver.
        return ConnectionType.INVITED.getRawValue().equals(type) ? ConnectionType.INVITED : ConnectionType.GROUP;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null reads as false, so the comparator can test it directly.
     */
    @NonNull
    public Boolean isFavorite() {
        return favorite != null ? favorite : false;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    @NonNull
    public String getNote() {
        return note != null ? note : "";
    }

    public void setNote(@NonNull String note) {
        this.note = note;
    }

    @NonNull
    public String getTags() {
        return tags != null ? tags : "";
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Invites take the recipient's name, or "" without a recipient; every other type uses the name
     * field, or "" when it is null.
     */
    @NonNull
    public String getName() {
        return getType() == ConnectionType.INVITED ? (recipient != null && recipient.getName() != null ? recipient.getName() : "") :
                name != null ? name : "";
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this connection.
     */
    @NonNull
    public List<SharedOrganization> getSharedOrganizations() {
        return sharedOrganizations;
    }

    public void setSharedOrganizations(@NonNull List<SharedOrganization> sharedOrganizations) {
        this.sharedOrganizations = sharedOrganizations;
    }

    @NonNull
    public String getId() {
        return id != null ? id : "";
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public Boolean getIsExpired() {
        return isExpired != null ? isExpired : false;
    }

    public void setIsExpired(Boolean isExpired) {
        this.isExpired = isExpired;
    }

    @Nullable
    public Recipient getRecipient() {
        return recipient;
    }

    public void setSharedFlier(@Nullable SharedFlier sharedFlier) {
        this.sharedFlier = sharedFlier;
    }

    /**
     * Favorites sort before non-favorites, and within each group names compare with case-sensitive
     * String.compareTo. So favorite "Zoe" precedes plain "Adam", and "Bob" precedes "anna" because
     * uppercase letters sort first.
     */
    public static class ConnectionComparator implements Comparator<Connection> {
        public int compare(@NonNull Connection lhs, @NonNull Connection rhs) {
            return lhs.isFavorite() && rhs.isFavorite() ? lhs.getName().compareTo(rhs.getName()) : lhs.isFavorite() && !rhs.isFavorite() ? -1 : !lhs.isFavorite() && rhs.isFavorite() ? 1
                    : lhs.getName().compareTo(rhs.getName());
        }
    }
}
