/*
 * Lists the GCM message types, each paired with the raw string sent in the type extra.
 * GcmIntentService compares that extra to getRawValue with equals, so the strings must match
 * exactly, case included.
 */
package io.flier.gcm;

public enum GcmTypes {
    JOIN_GROUP_REQUEST_UPDATED("Flier.GroupCode.Request.Updated"),
    JOIN_GROUP_REQUEST_CREATED("Flier.GroupCode.Request.Created"),
    EVENT_REGISTRATION_UPDATED("Flier.Group.Calendar.Event.Guest.Updated"),
    MESSAGE_ADDED("Flier.Conversation.Message.Added"),
    NEW_EVENT_UPDATE("Flier.Group.Calendar.Event.Updated"),
    NEW_EVENT_ADDED("Flier.Group.Calendar.Event.Added"),
    MEMBERSHIP_ADDED("Flier.Group.Membership.Added"),
    MEMBERSHIP_UPDATED("Flier.Group.Membership.Updated"),
    MEMBERSHIP_REMOVED("Flier.Group.Membership.Removed"),
    GROUP_UPDATED("Flier.Group.Updated"),
    POST_UPDATED("Flier.Post.Updated"),
    POST_CREATED("Flier.Post.Created"),
    POST_REACTION_CREATED("Flier.Reaction.Created");

    GcmTypes(String raw)
    {
        rawValue = raw;
    }

    private String rawValue = "";
    public String getRawValue()
    {
        return rawValue;
    }
}
