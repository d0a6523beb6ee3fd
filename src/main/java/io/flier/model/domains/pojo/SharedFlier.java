/*
 * Holds a flier's id, name, keywords, image and details as a Gson-mapped, Parcelable object, and
 * builds a signed web link for sharing it. The parcel constructor and writeToParcel must handle
 * the fields in the same order, because a Parcel is read back by position. getFlierURL reads the
 * locally stored share token and signs the key, flier id, share type and timestamp with
 * AsyncRequest.createSigned. It then appends the Base64 of that signature as the mac parameter.
 * The getters replace null fields with empty strings or new objects, so they never return null.
 */
package io.flier.model.domains.pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.div.DateHelper;
import io.flier.model.domains.Details;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Image;
import io.flier.model.domains.User;
import io.flier.model.external.AsyncRequest;
import io.flier.model.local.LocalOperations;

import java.io.UnsupportedEncodingException;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SharedFlier implements Parcelable
{
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("keywords")
    private String keywords;
    @Expose
    @SerializedName("details")
    private Details details;
    @Expose
    @SerializedName("image")
    private Image image;
    @Expose
    @SerializedName("name")
    private String name;


    // Reads the fields in the order writeToParcel writes them: id, name, keywords, image, then
    // details. Reordering either side shifts every later value.
    public SharedFlier(@NonNull final Parcel in)
    {
        this.id = in.readString();
        this.name = in.readString();
        this.keywords = in.readString();
        this.image = in.readParcelable(Image.class.getClassLoader());
        this.details = in.readParcelable(Details.class.getClassLoader());
    }

    // Starts every field non-null.
    public SharedFlier()
    {
        this.id = "";
        this.name = "";
        this.keywords = "";
        this.details = new Details();
        this.image = new Image();
    }

    // Android looks up this static field by name to rebuild instances from a Parcel. newArray only
    // allocates the array and leaves every slot null.
    public static final Creator<SharedFlier> CREATOR = new Creator<SharedFlier>()
    {
        @NonNull
        @Override
        public SharedFlier createFromParcel(@NonNull final Parcel in)
        {
            return new SharedFlier(in);
        }

        @NonNull
        @Override
        public SharedFlier[] newArray(final int size)
        {
            return new SharedFlier[size];
        }
    };


    @Override
    public void writeToParcel(@NonNull final Parcel parcel, final int i)
    {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.keywords);
        // The flags argument is passed on unchanged to the nested Image and Details.
        parcel.writeParcelable(this.image, i);
        parcel.writeParcelable(this.details, i);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Web-based preview link to the given flier.
     *
     * @return - Flier URL
     */
    @NonNull
    public String getPreview(@NonNull final Context con)
    {
        return this.getFlierURL(con, Flier.ShareType.PREVIEW);
    }

    /**
     * Pseudo presenter method to build a sharable parameterised flier URL.
     */
    @NonNull
    public String getFlierURL(@NonNull final Context con, @NonNull final Flier.ShareType type)
    {
        // Without a non-empty id or a stored share token there is nothing to sign, so the method
        // falls through and returns an empty string.
        if (this.id != null && this.id.length() > 0)
        {
            final User.ShareToken sTok = LocalOperations.getShareChain(con);
            if (sTok != null)
            {
                final String key = sTok.getKey();
                final String secret = sTok.getSecret();
                final String fId = this.id;
                final String ts = "" + DateHelper.GetUTCstamp();
                final String t = "" + type.getRawValue();
                final String Const = "https://service.example";

                // The query string and the signed text must list these four values in the same
                // order. createSigned joins them as "key\nfid\ntype\nts" before computing the
                // HMAC.
                String[] values = new String[]{key, fId, t, ts};
                String parms = "/f/#/?key=" + values[0];

                parms += "&fid=" + values[1];
                parms += "&type=" + values[2];
                parms += "&ts=" + values[3];

                String dat = AsyncRequest.createSigned(values, secret);

                byte[] bytes;
                try
                { bytes = dat.getBytes("UTF-8"); }
                catch (final UnsupportedEncodingException e)
                { return Const; }
                // NO_WRAP keeps the Base64 mac on one line. The DEFAULT flag would insert line
                // breaks into the URL.
                String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                dat = base64;
                parms += "&mac=" + dat;

                return Const + parms;
            }
        }
        return "";
    }

    @NonNull
    public String getId()
    {
        // The setters accept null, so each getter substitutes a non-null default.
        return (this.id != null ? this.id : "");
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    @NonNull
    public String getName()
    {
        return (this.name != null ? this.name : "");
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    @NonNull
    public String getKeywords()
    {
        return (this.keywords != null ? this.keywords : "");
    }

    public void setKeywords(final String keywords)
    {
        this.keywords = keywords;
    }

    @NonNull
    public Details getDetails()
    {
        // The default Details is returned but not stored, so changes made to it are lost. getImage
        // behaves the same way.
        return (this.details != null ? this.details : new Details());
    }

    public void setDetails(final Details details)
    {
        this.details = details;
    }

    @NonNull
    public Image getImage()
    {
        return (this.image != null ? image : new Image());
    }

    public void setImage(final Image image)
    {
        this.image = image;
    }
}
