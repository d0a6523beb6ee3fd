package io.flier.model.domains.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A pending request of a user to join a group by its group code.
 */
public class JoinGroupRequest
{
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("organization")
    private SharedOrganization organization;
    @Expose
    @SerializedName("requester")
    private Requester requester;

    public String getId()
    {
        return id;
    }

    public SharedOrganization getOrganization()
    {
        return organization;
    }

    public Requester getRequester()
    {
        return requester;
    }

    /**
     * The user who asked to join.
     */
    public static class Requester
    {
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("email")
        private String email;

        public String getName()
        {
            return name;
        }

        public String getEmail()
        {
            return email;
        }
    }
}
