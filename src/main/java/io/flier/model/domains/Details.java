/*
 * Holds a flier's contact card as one kind of flier content: a person's name, job, organisation,
 * address, phones and an image. Gson fills the @Expose fields. The parcel form writes the base
 * content id and the DETAILS type first, then every field in a fixed order that the Parcel
 * constructor reads back in the same order. The String getters return an empty string instead of
 * null, except getId and getName.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.Locale;

public class Details extends FlierContent {

    public static final Parcelable.Creator<Details> CREATOR = new Parcelable.Creator<Details>() {
        @Override
        @NonNull
        public Details[] newArray(int size) {
            return new Details[size];
        }

        @Override
        @NonNull
        public Details createFromParcel(@NonNull Parcel source) {
            return new Details(source);
        }
    };
    /**
     * This id field belongs to Details itself and is separate from the contentId held by
     * FlierContent.
     */
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String url;
    @Expose
    private String description;
    @Expose
    private String email;
    @Expose
    private String jobTitle;
    @Expose
    private String worksFor;
    @Expose
    private Address address;
    @Expose
    private Phones phones;
    @Expose
    private Image img;

    public Details() {

    }

    public Details(@NonNull Parcel in) {
        // The read order must match writeToParcel exactly: content id, type, the seven strings,
        // then address, phones and image.
        super.setContentId(in.readString());
        // The written type is always the raw value "details", which upper-cases to the enum name
        // DETAILS, so valueOf resolves it. This would not work for YOUTUBE, whose raw value is
        // "youtubeLink".
        super.setType(FlierContent.ContentType.valueOf(in.readString().toUpperCase(Locale.ROOT)));
        id = in.readString();
        name = in.readString();
        url = in.readString();
        description = in.readString();
        email = in.readString();
        jobTitle = in.readString();
        worksFor = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
        phones = in.readParcelable(Phones.class.getClassLoader());
        img = in.readParcelable(Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(super.getContentId());
        // Writes DETAILS' raw value whatever the inherited type field holds, so a Details instance
        // always reads back typed as DETAILS.
        dest.writeString(FlierContent.ContentType.DETAILS.getRawValue());
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(email);
        dest.writeString(jobTitle);
        dest.writeString(worksFor);
        // writeParcelable records each nested object's class along with its data, so address,
        // phones and image may each be null.
        dest.writeParcelable(address, flags);
        dest.writeParcelable(phones, flags);
        dest.writeParcelable(this.img, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJobTitle() {
        return jobTitle == null ? "" : jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /**
     * Reads the worksFor field and returns an empty string when it is null.
     */
    public String getWorksForString() {
        return worksFor == null ? "" : worksFor;
    }

    public void setWorksForString(String worksForString) {
        this.worksFor = worksForString;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Image getImg() {
        return img;
    }

    public void setImg(Image img) {
        this.img = img;
    }

    public Phones getPhones() {
        return phones;
    }

    public void setPhones(Phones phones) {
        this.phones = phones;
    }

    @Override
    @NonNull
    public String toString() {
        // Prints the raw fields, so absent values appear as "null" rather than the empty strings
        // the getters return.
        return id + ", " + email + ", " + name + ", " + jobTitle + ", " + worksFor + ", " + description + ", " + address + ", " + phones + ", " + img;
    }

}
