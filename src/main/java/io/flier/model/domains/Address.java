/*
 * Holds the five text fields of a postal address and passes them between Android components as a
 * Parcel or through Java serialization, while Gson reads and writes the exposed fields. The Parcel
 * constructor and writeToParcel must handle the strings in the same sequence, because a Parcel
 * stores no field names, only the values in order.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Postal address of a flier's details or an event venue. The Parcel order is streetAddress,
 * postalCode, locality, region, country.
 */
public class Address implements Parcelable, Serializable {

    /**
     * A fixed serialization version; changing it makes Address objects serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    @Expose private String streetAddress;
    @Expose private String postalCode;
    @Expose private String locality;
    @Expose private String region;
    /**
     * A key into the app's country map.
     */
    @Expose private String country;

    /**
     * Leaves every field null, so Gson or the setters must fill it.
     */
    public Address() {
    }

    public Address(@NonNull Parcel in) {
        // Reads in exactly the sequence writeToParcel writes. Because every field is a String,
        // swapping two reads would not fail; it would silently put, for example, the postal code
        // into the street field.
        streetAddress = in.readString();
        postalCode = in.readString();
        locality = in.readString();
        region = in.readString();
        country = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(streetAddress);
        dest.writeString(postalCode);
        dest.writeString(locality);
        dest.writeString(region);
        dest.writeString(country);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by reflection to rebuild single Address
     * instances and arrays of them from a Parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        @NonNull
        public Address createFromParcel(@NonNull Parcel source) {
            return new Address(source);
        }

        @Override
        @NonNull
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
