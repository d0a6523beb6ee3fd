/*
 * Describes a stored file with its download link, encoding format string, thumbnail link and child
 * files. It maps the format to a content kind and picks a preview image link. Children are
 * parcelled recursively through File.CREATOR, so a whole tree travels in one parcel.
 */
package io.flier.model.domains;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;

import io.flier.div.ScreenHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class  File implements Parcelable, Serializable {

    /**
     * The fields start as empty strings, so a fresh instance gives "" instead of null. getFileType
     * and getPreviewUrl rely on this when they call contains on encodingFormat.
     */
    @Expose
    private String id = "";

    @Expose
    private String originalFilename = "";
    @Expose
    private String webContentLink = "";
    @Expose
    private String encodingFormat = "";
    @Expose
    private String thumbnailUrl = "";
    @Expose
    private List<File> children;

    public File() {
        this.id = "";
        this.originalFilename = "";
        this.webContentLink = "";
        this.encodingFormat = "";
    }

    public File(@NonNull Parcel in) {
        this.id = in.readString();
        this.originalFilename = in.readString();
        this.webContentLink = in.readString();
        this.encodingFormat = in.readString();
        this.thumbnailUrl = in.readString();
        // The count comes before the typed array so the array can be allocated at the right
        // length. readTypedArray also checks it against the length it finds.
        int size = in.readInt();
        File[] files = new File[size];
        in.readTypedArray(files, File.CREATOR);
        this.children = new ArrayList<>(Arrays.asList(files));
    }

    public static final Creator<File> CREATOR = new Creator<File>() {
        @Override
        @NonNull
        public File createFromParcel(@NonNull Parcel source) {
            return new File(source);
        }

        @Override
        @NonNull
        public File[] newArray(int size) {
            return new File[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.originalFilename);
        dest.writeString(this.webContentLink);
        dest.writeString(this.encodingFormat);
        dest.writeString(this.thumbnailUrl);
        // A null child list is replaced by an empty one. This changes the object itself, and the
        // reader always gets a non-null list, possibly empty.
        if(this.children == null){
            this.children = new ArrayList<>();
        }
        dest.writeInt(this.children.size());
        dest.writeTypedArray(this.children.toArray( new File[this.children.size()] ),flags);
    }

    @NonNull
    public FlierContent.ContentType getFileType() {
        // A format containing "document", "text" or "pdf" maps to DOCUMENT, one containing "image"
        // maps to IMAGE, and anything else maps to DOCUMENT. For example, "image/png" gives IMAGE
        // and "application/zip" gives DOCUMENT.
        return encodingFormat.contains("document")
                || encodingFormat.contains("text") ?
                FlierContent.ContentType.DOCUMENT : encodingFormat.contains("pdf") ?
                FlierContent.ContentType.DOCUMENT : encodingFormat.contains("image") ?
                FlierContent.ContentType.IMAGE : FlierContent.ContentType.DOCUMENT;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    public String getWebContentLink() {
        return webContentLink;
    }

    public void setWebContentLink(String webContentLink) {
        this.webContentLink = webContentLink;
    }

    public String getEncodingFormat() {
        return encodingFormat;
    }

    public void setEncodingFormat(String encodingFormat) {
        this.encodingFormat = encodingFormat;
    }

    private String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPreviewUrl(@Nullable Context con, int desiredSize) {
        // Without a context the result is always empty. A pdf gets a preview only when its first
        // child exists and has an image format, and then that child's thumbnail is used.
        return encodingFormat.contains("image") && con!=null ? getThumbnailWithFallback(this,con,desiredSize)
                :encodingFormat.contains("pdf") && children!=null && con!=null && children.size()>0 && children.get(0).getEncodingFormat().contains("image") ? getThumbnailWithFallback(children.get(0),con,desiredSize)
                : "";
    }

    private String getThumbnailWithFallback(File file, @NonNull Context con, int desiredSize) {
        if(file.getThumbnailUrl() != null && file.getThumbnailUrl().length() > 0){
            // The size is converted with ScreenHelper.intToDp, passed through
            // Image.getAllowedSize, and appended as a path segment. For example, thumbnail "t"
            // with an allowed size of 400 gives "t/400".
            int width = new Image().getAllowedSize(ScreenHelper.intToDp(desiredSize, con));
            return file.getThumbnailUrl()+"/"+width;
        }else if( file.getWebContentLink() != null && file.getWebContentLink().length() > 0){
            return file.getWebContentLink();
        }
        return "";
    }

    @Override
    public String toString() {
        return id + "  " + originalFilename + "  " + webContentLink + "  " + encodingFormat + "  " + thumbnailUrl;
    }



}
