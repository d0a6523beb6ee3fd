/*
 * An image reference made of an id and three URL strings, carried as JSON through @Expose and as a
 * Parcel in a fixed field order. getThumbnailWithFallback picks a URL to load. It prefers the
 * thumbnail URL with a width appended, where the width is snapped to the nearest entry of a fixed
 * size list. Failing that it uses the web content link, and otherwise an empty string.
 */
package io.flier.model.domains;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import io.flier.div.ScreenHelper;

public class Image implements Parcelable {
	
	@Expose private String id = "";
	@Expose private String downloadUrl = "";
	@Expose private String webContentLink = "";
	@Expose private String thumbnailUrl = "";
	
	public Image() {
		super();		
	}
	
	public Image(@NonNull Parcel in){
		id = in.readString();
		downloadUrl = in.readString();
		webContentLink = in.readString();
		thumbnailUrl = in.readString();
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(downloadUrl);
		dest.writeString(webContentLink);
		dest.writeString(thumbnailUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Image> CREATOR = new Creator<Image>() {
	    @Override
	    @NonNull
	    public Image createFromParcel(@NonNull Parcel source) {
	        return new Image(source);
	    }

	    @Override
	    @NonNull
	    public Image[] newArray(int size) {
	        return new Image[size];
	    }
	};
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setWebContentLink(String webContentLink) {
		this.webContentLink = webContentLink;
	}
	
	/**
	 * desiredSize goes through ScreenHelper.intToDp before snapping. If that gives 160, then 150
	 * is 10 away and 180 is 20 away, so "/150" is appended to the thumbnail URL.
	 */
	public String getThumbnailWithFallback(@NonNull Context con, int desiredSize){
		
		String s;
		
		if(thumbnailUrl!=null && thumbnailUrl.length()>0) {
			int width = getAllowedSize(ScreenHelper.intToDp(desiredSize, con));
			s =  thumbnailUrl+"/"+width;
		}else if(webContentLink!=null && webContentLink.length()>0) {
			s = webContentLink;		
		}else {
			s ="";
		}
		
		return s;
		
	}
		
	@Override
	@NonNull
	public String toString() {
		return id + ", "+downloadUrl + ", "+ webContentLink;
	}
	
	/**
	 * Widths the thumbnail path accepts, in ascending order.
	 */
	private final int allowSize[] = {50, 90, 100, 150, 180, 270, 300, 450, 715};
	
	/**
	 * Linear scan for the nearest allowed width. Because of the strict less-than, a tie keeps the
	 * earlier, smaller width: 70 is 20 from both 50 and 90 and gives 50, while 75 gives 90. Any
	 * input below 50 gives 50, and any input above 715 gives 715.
	 */
	public int getAllowedSize(int myNumber) { 
	    int distance = Math.abs(allowSize[0] - myNumber);
	    int idx = 0;
	    for(int c = 1; c < allowSize.length; c++){
	        int cdistance = Math.abs(allowSize[c] - myNumber);
	        if(cdistance < distance){
	            idx = c;
	            distance = cdistance;
	        }
	    }
	    int theNumber = allowSize[idx];
	    
	    return theNumber;
	}
}
