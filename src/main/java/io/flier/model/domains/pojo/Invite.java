package io.flier.model.domains.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An invite to join a group, opened from an invite link. Its token is handed back to become a
 * member.
 */
public class Invite
{
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("valid")
    private boolean valid;
    @Expose
    @SerializedName("organization")
    private SharedOrganization organization;
    @Expose
    @SerializedName("createdBy")
    private OwnedBy createdBy;

    public boolean isValid()
    {
        return valid;
    }

    public String getToken()
    {
        return token;
    }

    public SharedOrganization getOrganization()
    {
        return organization;
    }

    public OwnedBy getCreatedBy()
    {
        return createdBy;
    }
}
