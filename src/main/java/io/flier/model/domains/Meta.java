/*
 * Metadata attached to server items: an ETag, creation and update timestamps kept as strings, and
 * an optional paging Cursor. Both Meta and Cursor write and read their Parcel fields in matching
 * order, and the nested Cursor goes through writeParcelable and readParcelable. getCreatedAt turns
 * the stored seconds into a milliseconds string, and getCreatedAtAsLong turns that back into
 * seconds.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Meta implements Parcelable, Serializable{
	
	private static final long serialVersionUID = 1L;

	@Expose private String ETag = "";
	@Expose private String createdAt = "";
	@Expose private String updatedAt = "";
	@Expose private Cursor cursor;
	
	public Meta(){}
	
	/**
	 * Read order is ETag, createdAt, updatedAt, cursor; a null cursor written by writeParcelable
	 * comes back as null.
	 */
	public Meta(@NonNull Parcel in){
		ETag = in.readString();
		createdAt = in.readString();
		updatedAt = in.readString();
		cursor = in.readParcelable(Cursor.class.getClassLoader());
		
	}
	
	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		dest.writeString(ETag);
		dest.writeString(createdAt);
		dest.writeString(updatedAt);
		dest.writeParcelable(this.cursor, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<Meta> CREATOR = new Creator<Meta>() {
	    @Override
	    @NonNull
	    public Meta createFromParcel(@NonNull Parcel source) {
	        return new Meta(source);
	    }

	    @Override
	    @NonNull
	    public Meta[] newArray(int size) {
	        return new Meta[size];
	    }
	};
	
	/**
	 * Never null; a missing ETag is returned as an empty string.
	 */
	@NonNull
    public String getETag() {
		return ETag!=null ? ETag : "";
	}
	
	public void setETag(String eTag) {
		ETag = eTag;
	}
	
	/**
	 * There are three cases. An empty string gives the current time in milliseconds. A non-empty
	 * value is parsed as seconds and multiplied by 1000, so "1700" gives "1700000". Null gives "".
	 * A non-numeric value makes Long.valueOf throw NumberFormatException.
	 */
	@NonNull
	public String getCreatedAt() {
		String tmp;
		// if not exist createdAt field at this item, then create it from System Time
		if(createdAt!=null && createdAt.isEmpty()){
			tmp = "" + System.currentTimeMillis();
		}else {
			if(createdAt!=null && createdAt.length()>0){
				tmp = "" + Long.valueOf(createdAt) * 1000;
			}else {
				tmp = "";
			}
			
		}
		
		return tmp;
	}

	/**
	 * Divides the getCreatedAt value by 1000, so "1700" comes back as 1700. The integer division
	 * drops any milliseconds. An empty getCreatedAt result falls back to the current time in
	 * seconds.
	 */
	public Long getCreatedAtAsLong() {
		Long l;
		String tmp = getCreatedAt();
		if(tmp.length()>0){
			Long tmpValueDv = Long.valueOf(tmp);
			l = tmpValueDv/1000;
		}else {
			l = System.currentTimeMillis() / 1000;
		}
		
		return l;
	}	
	
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	
	@NonNull
	public String getUpdatedAt() {
		return updatedAt !=null ? updatedAt : "";
	}
	
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * Paging position for a list: an item count and the next, previous and current positions.
	 */
	public static class Cursor implements Parcelable, Serializable {
		
		private static final long serialVersionUID = 1L;

		@Expose private int count = 0;
		@Expose private String next = "";
		@Expose private String prev = "";
		@Expose private String current = "";
		
		/**
		 * Reads count, next, prev, current in the same order that writeToParcel writes them.
		 */
		public Cursor(@NonNull Parcel in){
			count = in.readInt();
			next = in.readString();
			prev = in.readString();
			current = in.readString();
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public String getNext() {
			return next;
		}

		public void setNext(String next) {
			this.next = next;
		}

		public String getPrev() {
			return prev;
		}

		public void setPrev(String prev) {
			this.prev = prev;
		}

		public String getCurrent() {
			return current;
		}

		public void setCurrent(String current) {
			this.current = current;
		}

		public static final Creator<Cursor> CREATOR = new Creator<Cursor>() {
		    @Override
		    @NonNull
		    public Cursor createFromParcel(@NonNull Parcel source) {
		        return new Cursor(source);
		    }

		    @Override
		    @NonNull
		    public Cursor[] newArray(int size) {
		        return new Cursor[size];
		    }
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(@NonNull Parcel dest, int flags) {
			dest.writeInt(count);
			dest.writeString(next);
			dest.writeString(prev);
			dest.writeString(current);
		}		
	}


}
