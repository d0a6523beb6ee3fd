/*
 * Four phone numbers for a contact (mobile, direct, office, fax), mapped by Gson through @Expose
 * and parceled in that fixed order. Getters turn null into an empty string, so callers need no
 * null checks even when JSON supplied an explicit null.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Phones implements Serializable, Parcelable{
	
	@Expose private String mobile = "";
	@Expose private String direct = "";
	@Expose private String office = "";
	@Expose private String fax = "";
	
	/**
	 * Reads mobile, direct, office, fax, the same order writeToParcel writes them.
	 */
	public Phones(@NonNull Parcel in){
		mobile = in.readString();
		direct = in.readString();
		office = in.readString();
		fax = in.readString();
	}
	
	public Phones() {
		mobile = "";
		direct = "";
		office = "";
		fax = "";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		dest.writeString(mobile);
		dest.writeString(direct);
		dest.writeString(office);
		dest.writeString(fax);		
	}
	
	public static final Creator<Phones> CREATOR = new Creator<Phones>() {
	    @Override
	    @NonNull
	    public Phones createFromParcel(@NonNull Parcel source) {
	        return new Phones(source);
	    }

	    @Override
	    @NonNull
	    public Phones[] newArray(int size) {
	        return new Phones[size];
	    }
	};

	public String getMobile() {
		return mobile==null ? "" : mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getDirect() {
		return direct==null ? "" : direct;
	}
	public void setDirect(String direct) {
		this.direct = direct;
	}
	public String getOffice() {
		return office==null ? "" : office;
	}
	public void setOffice(String office) {
		this.office = office;
	}
	public String getFax() {
		return fax==null ? "" : fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	
	@Override
	@NonNull
	public String toString() {
		// Uses the raw fields, not the getters, so a null number prints as "null"; the result is
		// the office number, a space, then the mobile number.
		return office + " " + mobile;
	}		
	
	
}
