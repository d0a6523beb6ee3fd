/*
 * A flier content item that shares a file along with a caption. Its Parcel form carries the
 * content id, caption and file in that order. The Parcel constructor sets the content type to
 * SHAREDFILE itself because the type is never written. title is not marked @Expose and is not
 * parceled, so it does not survive a Parcel round trip.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class SharedFile extends FlierContent {
	
	@Expose private String caption = "";
	@Expose private File file;
	private String title;
	
	public SharedFile() {
		
	}
	
	/**
	 * Setting the type here keeps parceled instances typed as shared files even though the Parcel
	 * does not carry the type.
	 */
	public SharedFile(@NonNull Parcel in){
		super.setType(ContentType.SHAREDFILE);
		super.setContentId(in.readString());
		caption = in.readString();
		file = in.readParcelable(File.class.getClassLoader());			
	}

	/**
	 * Writes only the content id, caption and file; any other FlierContent state is not carried.
	 */
	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		dest.writeString(super.getContentId());
		dest.writeString(caption);
		dest.writeParcelable(file, flags);
	}
	
	public static final Creator<SharedFile> CREATOR = new Creator<SharedFile>() {
	    @Override
	    @NonNull
	    public SharedFile[] newArray(int size) {
	        return new SharedFile[size];
	    }

	    @Override
	    @NonNull
	    public SharedFile createFromParcel(@NonNull Parcel source) {
	        return new SharedFile(source);
	    }
	};

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
