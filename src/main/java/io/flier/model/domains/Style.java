/*
 * Visual style of a flier: a base colour string and the order of its content sections. The Parcel
 * form writes the array length before the array, so the reader can allocate an array of the right
 * size before filling it.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class Style implements Parcelable {
	
	@Expose private String baseColor;
	@Expose private String[] contentOrder;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null contentOrder is written as length 0 followed by an empty array, so a round trip turns
	 * null into an empty array.
	 */
	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		dest.writeString(baseColor);
		dest.writeInt(contentOrder != null ? contentOrder.length : 0);
		// an empty array keeps the length in step with the reading side
		dest.writeStringArray(contentOrder != null ? contentOrder : new String[0]);
	}
	
	/**
	 * The length read first sizes the array that readStringArray fills; it must match the written
	 * array, which writeToParcel ensures by writing both from the same value.
	 */
	public Style(@NonNull Parcel in){
		baseColor = in.readString();

		int length = in.readInt();
		contentOrder = new String[length];
		in.readStringArray(contentOrder);
	}
	
	public static final Creator<Style> CREATOR = new Creator<Style>() {
	    @Override
	    @NonNull
	    public Style[] newArray(int size) {
	        return new Style[size];
	    }

	    @Override
	    @NonNull
	    public Style createFromParcel(@NonNull Parcel source) {
	        return new Style(source);
	    }
	};

	public String getBaseColor() {
		return baseColor;
	}

	public void setBaseColor(String baseColor) {
		this.baseColor = baseColor;
	}
	
	@NonNull
	@Override
	public String toString(){
		return "baseColor: " + getBaseColor();
	}

	public String[] getContentOrder() {
		return contentOrder;
	}

	public void setContentOrder(String[] contentOrder) {
		this.contentOrder = contentOrder;
	}

}
