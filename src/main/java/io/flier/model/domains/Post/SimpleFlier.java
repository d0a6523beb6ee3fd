package io.flier.model.domains.Post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.pojo.OwnedBy;

import java.io.Serializable;

/**
 * Short reference to the flier of a share post. The type is "user" for a personal flier; any
 * other value means a group flier.
 */
public class SimpleFlier implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("ownedBy")
    private OwnedBy ownedBy;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public OwnedBy getOwnedBy() {
        return ownedBy;
    }
}
