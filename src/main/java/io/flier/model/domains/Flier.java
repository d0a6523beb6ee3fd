/*
 * Represents one flier: its name, keywords, image, style, owner, details card and array of content
 * holders, carried through Gson and Android parcels. Content order works both ways:
 * sortContentByContentOrder rearranges the holders by the id list in the style, and
 * generateSortOrder builds such a list from the current order. getFlierURL builds a share link
 * signed with the token from LocalOperations.getShareChain, and getPreview is its PREVIEW case.
 */
package io.flier.model.domains;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.div.DateHelper;
import io.flier.model.domains.pojo.OwnedBy;
import io.flier.model.external.AsyncRequest;
import io.flier.model.local.LocalOperations;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Flier implements Parcelable {
    /**
     * Carried in the parcel as an int, 1 for true and 0 for false.
     */
    private boolean isGroupFlier = false;

    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    private String keywords;

    @Expose
    private Image image;

    @Expose
    private Style style;

    @Expose
    public Details details;

    @Expose
    @SerializedName("ownedBy")
    private OwnedBy ownedBy;

    /**
     * Each holder's content id is the key used by sortContentByContentOrder and generateSortOrder.
     */
    @Expose
    private ContentHolder[] content;


    public Flier() {}

    public Flier(@NonNull Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.keywords = in.readString();
        this.image = in.readParcelable(Image.class.getClassLoader());
        this.style = in.readParcelable(Style.class.getClassLoader());
        this.details = in.readParcelable(Details.class.getClassLoader());
        this.isGroupFlier = in.readInt() == 1;
        this.ownedBy = in.readParcelable(OwnedBy.class.getClassLoader());
        // The writer emits this count and then the typed array, which carries its own length, so
        // both ints are consumed here.
        int SIZE = in.readInt();
        // A count of 0 leaves content as an empty array; the typed-array length marker is still
        // consumed.
        if (SIZE>0) {
            this.content = new ContentHolder[SIZE];
            in.readTypedArray(this.content, ContentHolder.CREATOR);
        }else {
            in.readInt();
            this.content = new ContentHolder[0];
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "FLIER: " + id + ", " + name;
    }

    public static final Creator<Flier> CREATOR = new Creator<Flier>() {
        @Override
        @NonNull
        public Flier createFromParcel(@NonNull Parcel source) {
            return new Flier(source);
        }

        @Override
        @NonNull
        public Flier[] newArray(int size) {
            return new Flier[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.keywords);
        dest.writeParcelable(this.image, flags);
        dest.writeParcelable(this.style, flags);
        dest.writeParcelable(this.details, flags);
        dest.writeInt(isGroupFlier ? 1 : 0);
        dest.writeParcelable(this.ownedBy, flags);
        // A null content array is written as count 0 followed by the typed array's null marker.
        // The reader then builds an empty array, so null content comes back as empty.
        dest.writeInt(this.content != null? this.content.length:0);
        dest.writeTypedArray(this.content, flags);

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

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public ContentHolder[] getContent() {
        return content;
    }

    public void setContent(ContentHolder[] content) {
        this.content = content;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    /**
     * Never returns null: a missing owner is replaced by a new OwnedBy that is stored on this
     * flier.
     */
    public OwnedBy getOwnedBy() {
        if(ownedBy == null){
            ownedBy = new OwnedBy();
        }
        return ownedBy;
    }

    public void setOwnedBy(OwnedBy ownedBy) {
        this.ownedBy = ownedBy;
    }

    public boolean isGroupFlier() {
        return isGroupFlier;
    }

    public void setIsGroupFlier(boolean isGroupFlier) {
        this.isGroupFlier = isGroupFlier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public String getPreview(@NonNull Context con) {
        return getFlierURL(con, ShareType.PREVIEW);
    }

    @NonNull
    public String getFlierURL(@NonNull Context con, @NonNull ShareType type) {
        // Without a share token the result is an empty string.
        User.ShareToken sTok = LocalOperations.getShareChain(con);
        String url = "";
        if (sTok != null) {

            String key = "key";
            String fid = "fid";
            String stype = "type";
            String ts = "ts";

            // These four values are passed to createSigned in the same order as the query
            // parameters. type is the ShareType number (for example, 0 for PREVIEW) and ts is the
            // current UTC stamp.
            String[] values = new String[4];
            values[0] = sTok.getKey();
            values[1] = getId();
            values[2] = "" + type.getRawValue();
            values[3] = DateHelper.GetUTCstamp() + "";

            url = "https://app.example/f/#/?" + key + "=" + values[0];
            url = url + "&" + fid + "=" + values[1];
            url = url + "&" + stype + "=" + values[2];
            url = url + "&" + ts + "=" + values[3];

            // The signature string is Base64 encoded with NO_WRAP, so it contains no line breaks
            // and fits in the mac parameter.
            String s = AsyncRequest.createSigned(values, sTok.getSecret());
            byte[] data = null;
            try {
                data = s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, this returns a fixed address with no query. UTF-8 support is
                // required by the Java platform.
                return "https://app.example";
            }
            String mac = Base64.encodeToString(data, Base64.NO_WRAP);


            url += "&mac=" + mac;

        }
        return url;
    }

    public void sortContentByContentOrder() {
        // Requires a non-null style. When the order is non-empty, content must also be non-null.
        // Holders are keyed by content id, so two holders with the same id collapse into one map
        // entry.
        String[] contentOrder = getStyle().getContentOrder();
        if (contentOrder != null && contentOrder.length > 0) {
            Map<String, ContentHolder> tempHolder = new HashMap<>();
            for (ContentHolder holder : content) {
                tempHolder.put(holder.getContent().getContentId(), holder);
            }
            ArrayList<ContentHolder> gatheringContent = new ArrayList<>();
            // Holders named in the order come first, in that order, and ids with no matching
            // holder are skipped. For example, holders a, b, c with order [c, a] gather c, a here.
            for (int i = 0; i < contentOrder.length; i++) {
                ContentHolder tH = tempHolder.get(contentOrder[i]);
                if ( tH != null) {
                    gatheringContent.add(tH);
                }
            }
            // append content that the order does not cover
            if (contentOrder.length < tempHolder.size() || gatheringContent.size() != content.length) {
                // The remaining holders follow in HashMap iteration order, which is unspecified.
                // Continuing the example, b is appended, giving c, a, b.
                for (ContentHolder cH : tempHolder.values()) {
                    if (!gatheringContent.contains(cH)) {
                        gatheringContent.add(cH);
                    }
                }
            }


            content = gatheringContent.toArray(new ContentHolder[content.length]);
        }
    }

    @Nullable
    public Details findDetailsInContent() {
        if (content != null) {
            for (ContentHolder contentHolder : content) {
                // Returns the first DETAILS holder's content, which is separate from the details
                // field. The cast relies on DETAILS content being a Details, which is what
                // ContentHolder's JSON and parcel paths produce.
                if (contentHolder.getContent().getType().equals(FlierContent.ContentType.DETAILS)) {
                    return (Details) contentHolder.getContent();
                }
            }
        }
        return null;
    }

    @NonNull
    public String[] generateSortOrder() {
        // Requires non-null content. Yields the content ids in their current order, the same kind
        // of list that sortContentByContentOrder reads from the style.
        String[] contentOrder = new String[content.length];
        int i = 0;
        for (ContentHolder con : content) {
            contentOrder[i] = con.getContent().getContentId();
            i++;
        }
        return contentOrder;
    }


    public static class FlierComparator implements Comparator<Flier> {
        @Override
        public int compare(@NonNull Flier lhs, @NonNull Flier rhs) {
            // Compares names with String.compareTo, so the order is case-sensitive and both names
            // must be non-null.
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    public enum ShareType {
        /**
         * The number is what getFlierURL writes as the type parameter.
         */
        PREVIEW(0), SMS(1), EMAIL(2);
        private int value;

        ShareType(int i) {
            this.value = i;
        }

        public int getRawValue() {
            return value;
        }
    }


}
