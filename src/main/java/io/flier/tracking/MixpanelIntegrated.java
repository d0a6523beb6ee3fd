/*
 * Reports user activity to Mixpanel through a MixpanelAPI client that exists only when a non-null
 * Context was given to the constructor; every instance method first checks for that client and
 * does nothing without it. identify binds the user id to both events and the people profile,
 * registers push handling, writes the profile fields and registers super properties. Each track
 * method builds a Gson JsonObject of properties, turns it into an org.json JSONObject through
 * convert, and sends it under a fixed event name. Several track methods then call a people-update
 * method, such as the flier counter increments or the last-sent timestamps. The enums give the
 * display strings sent as property values.
 */
package io.flier.tracking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.flier.app.Environment;
import io.flier.div.DateHelper;
import io.flier.gcm.FlierGcmRegistration;
import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Group;
import io.flier.model.domains.Message;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.Reaction;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.SharedOrganization;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixpanel Tracking class.
 * <br/> It offers methods to track events, or people attributes in the Mixpanel application
 */
public class MixpanelIntegrated {

    /**
     * Label for a sent message: a conversation with a group id is reported as the Group text and
     * any other as the Single text, read straight from rawValue in trackSentMessage.
     */
    public enum MixpanelMessageType {
        Group("Group Conversation"),
        Single("Connection Conversation");

        /**
         * Starts empty and is always replaced by the constructor, so toString returns the label
         * given to each constant.
         */
        private String rawValue = "";

        MixpanelMessageType(String value) {
            this.rawValue = value;
        }

        @Override
        public String toString() {
            return this.rawValue;
        }
    }
    /**
     * Action label passed to trackNotifyReferral and sent as its "Action" property.
     */
    public enum MixpanelNotifiedAction {
        Voice("Voice"),
        Text("Text");

        private String rawValue = "";

        MixpanelNotifiedAction(String value) {
            this.rawValue = value;
        }

        @Override
        public String toString() {
            return this.rawValue;
        }
    }
    /**
     * How a connection was reached, sent as the "Found By" property of trackViewConnection.
     */
    public enum MixpanelFoundBy {
        SearchQuery("Search Query"),
        Direct("Direct"),
        Filter("Filter");

        private String rawValue = "";

        MixpanelFoundBy(String value) {
            this.rawValue = value;
        }

        @Override
        public String toString() {
            return this.rawValue;
        }
    }
    /**
     * Content kind sent as "Content Type" by trackEditFlier; convertContentHolder produces only
     * Details, Document, Image, Youtube or Undefined, so Avatar and Keywords come only from
     * callers that pass them directly.
     */
    public enum MixpanelFlierContent {
        Youtube("Youtube"),
        Document("Document"),
        Image("Image"),
        Avatar("Avatar"),
        Details("Details"),
        Keywords("Keywords"),
        Undefined("Undefined");

        private String rawValue = "";

        MixpanelFlierContent(String value) {
            this.rawValue = value;
        }

        @Override
        public String toString() {
            return this.rawValue;
        }
    }

    /**
     * Kind of change to flier content, sent as the "Action" property of trackEditFlier.
     */
    public enum MixpanelContentAction {
        Added("Added"),
        Edited("Edited"),
        Deleted("Deleted");

        private String rawValue = "";

        MixpanelContentAction(String value) {
            this.rawValue = value;
        }

        @Override
        public String toString() {
            return this.rawValue;
        }
    }

    /**
     * Stays null when the constructor got a null Context, which turns every method of this class
     * into a no-op.
     */
    @Nullable
    private MixpanelAPI mixpanel;


    public MixpanelIntegrated(Context con) {
        // The token is read from Environment on each construction; MixpanelAPI.getInstance hands
        // back the library's shared instance for that token and context.
        String MIXPANEL_TOKEN = Environment.getMixpanelToken();
        if (con != null) {
            mixpanel = MixpanelAPI.getInstance(con, MIXPANEL_TOKEN);
        }

    }

    /**
     * identify the user.
     */
    public void identify(@NonNull User user, @NonNull Group [] groups) {

        if(mixpanel != null) {

            // Membership is taken from the user's own memberships array, not from the groups
            // argument, so both can disagree; a null or empty array gives false.
            boolean isMember = user.getMemberships() != null && user.getMemberships().length > 0;
            JsonArray groupNames = new JsonArray();
            JsonArray groupIds = new JsonArray();
            // groups must be non-null; names and ids are appended in the same order, so position n
            // in both arrays describes the same group, and an empty array yields the text [].
            for (Group gr : groups) {
                groupNames.add(new JsonPrimitive(gr.getName()));
                groupIds.add(new JsonPrimitive(gr.getId()));
            }

            JsonObject userDetails = new JsonObject();
            userDetails.addProperty("$name", user.getDetails().getName());
            userDetails.addProperty("$email", user.getUsername());
            String created = user.getMeta().getCreatedAt();
            if(created != null && created.length() > 0) {
                // created must hold a decimal number; it is integer-divided by 1000 before
                // DateHelper formats it, so a value of 1500999 is passed on as 1500.
                userDetails.addProperty("$created", DateHelper.getDate(Long.valueOf(created) / 1000));
            }
            userDetails.addProperty("User ID", user.getId());
            userDetails.addProperty("Verified", user.isVerified());
            userDetails.addProperty("Is Group Member", isMember);
            // The arrays are stored as their JSON text, not as lists, so groups named Alpha and
            // Beta arrive as the single string ["Alpha","Beta"].
            userDetails.addProperty("Groups", groupNames.toString());
            userDetails.addProperty("Group IDs", groupIds.toString());
            // Each identify writes the count as 1, replacing whatever earlier increments produced;
            // later calls to increateFlierCount and decreaseFlierCount move it from there.
            userDetails.addProperty("Flier Count", 1);

            // Super properties are attached by the library to every later event, so track methods
            // do not repeat user id or group data.
            JsonObject superProperties = new JsonObject();
            superProperties.addProperty("User ID", user.getId());
            superProperties.addProperty("Is Group Member", isMember);
            superProperties.addProperty("Groups", groupNames.toString());
            superProperties.addProperty("Groups IDs", groupIds.toString());
            superProperties.addProperty("Platform", "Android");


            // The same user id is used for events and for the people profile so that both land on
            // one user; the people set call below depends on this identify.
            mixpanel.identify(user.getId());
            mixpanel.getPeople().identify(user.getId());
            mixpanel.getPeople().initPushHandling(FlierGcmRegistration.getSenderId());
            mixpanel.getPeople().set(convert(userDetails));
            mixpanel.registerSuperProperties(convert(superProperties));

            // Sends the identity, profile and super properties right away rather than waiting for
            // the library's next batch.
            mixpanel.flush();
        }
    }

    // PEOPLE UPDATES
    public void setLastFlierSent() {
        if (mixpanel != null) {
            // Counts up on each call and stamps the time as Date.toString text in the device's
            // default time zone, not as a Mixpanel date value.
            mixpanel.getPeople().increment("Fliers Sent", 1);
            mixpanel.getPeople().set("Last Flier Sent", new Date().toString());
        }
    }

    public void setLastReferralSent() {
        if (mixpanel != null) {
            mixpanel.getPeople().increment("Referrals Sent", 1);
            mixpanel.getPeople().set("Last Referral Sent", new Date().toString());
        }
    }

    public void appEnteredForeground() {
        if (mixpanel != null) {
            // Only counts; no timestamp is recorded for foreground entries.
            mixpanel.getPeople().increment("App Entered Foreground (Logged In)", 1);
        }
    }

    public void decreaseFlierCount(){
        if (mixpanel != null) {
            // Decrements by adding -1; this code applies no lower bound, so repeated deletions can
            // bring the count below zero.
            mixpanel.getPeople().increment("Flier Count", -1);
        }
    }

    public void increateFlierCount(){
        if (mixpanel != null) {
            // Adds 1 to the count that identify last set to 1.
            mixpanel.getPeople().increment("Flier Count", 1);
        }
    }

    // NAVIGATION
    public void contactsClicked() {
        if (mixpanel != null) {
            // Each tab method follows the same pattern: one counter per tab plus a last-click time
            // in Date.toString text.
            mixpanel.getPeople().increment("Connection Tab", 1);
            mixpanel.getPeople().set("Connection Tab Last Click", new Date().toString());
        }
    }

    public void messagesClicked() {
        if (mixpanel != null) {
            mixpanel.getPeople().increment("Messages Tab", 1);
            mixpanel.getPeople().set("Messages Tab Last Click", new Date().toString());
        }
    }

    public void eventsClicked() {
        if (mixpanel != null) {
            mixpanel.getPeople().increment("Events Tab", 1);
            mixpanel.getPeople().set("Events Tab Last Click", new Date().toString());
        }
    }

    public void headlinesClicked() {
        if (mixpanel != null) {
            mixpanel.getPeople().increment("Headlines Tab", 1);
            mixpanel.getPeople().set("Headlines Tab Last Click", new Date().toString());
        }
    }

    public void settingsClicked() {
        if (mixpanel != null) {
            mixpanel.getPeople().increment("Settings Tab", 1);
            mixpanel.getPeople().set("Settings Tab Last Click", new Date().toString());
        }
    }

    // FLIER ACTIONS
    public void trackSentFlier(@NonNull Flier flier, Flier.ShareType type, String deliverInfo, String recipientName) {
        if (mixpanel != null) {

            // Any share type other than EMAIL, null included, is reported as "SMS".
            String msgType = type == Flier.ShareType.EMAIL ? "Email" : "SMS";

            JsonObject props = new JsonObject();
            props.addProperty("Flier Id", flier.getId());
            props.addProperty("Message Type", msgType);
            props.addProperty("Delivery Info", deliverInfo);
            props.addProperty("Recipient Name", recipientName);

            // After this event, setLastFlierSent also bumps "Fliers Sent" on the profile, so one
            // send updates both the event stream and the person.
            mixpanel.track("Sent Flier", convert(props));

            // Update people
            setLastFlierSent();
        }
    }

    public void trackCreatedFlier(@NonNull Flier flier) {
        if (mixpanel != null) {

            JsonObject props = new JsonObject();
            props.addProperty("Flier Id", flier.getId());

            // Pairs the event with increateFlierCount so the profile's "Flier Count" follows
            // creations.
            mixpanel.track("Created Flier", convert(props));

            // Update people
            increateFlierCount();
        }
    }

    public void trackDeletedFlier() {
        if (mixpanel != null) {
            // Sent with no properties because no flier is passed in; the profile count is still
            // lowered.
            mixpanel.track("Deleted Flier");

            // Update people
            decreaseFlierCount();
        }
    }

    public void trackEditFlier(@NonNull Flier flier, @NonNull MixpanelContentAction action, @NonNull MixpanelFlierContent content) {
        if (mixpanel != null) {

            JsonObject props = new JsonObject();
            props.addProperty("Flier Id", flier.getId());
            props.addProperty("Action", action.toString());
            props.addProperty("Content Type", content.toString());

            // Action and content type go out as their display strings, for example Added and
            // Image.
            mixpanel.track("Edited Flier", convert(props));
        }
    }

    // CONNECTION ACTIONS
    public void trackViewConnection(@NonNull Connection connection, @NonNull MixpanelFoundBy foundBy) {
        if (mixpanel != null) {
            JsonArray commonGroups = new JsonArray();
            JsonArray commonGroupIds = new JsonArray();

           // A null shared-organization list leaves both arrays empty, so the properties read []
           // instead of being left out.
           if(connection.getSharedOrganizations() != null) {
                for (SharedOrganization sGr : connection.getSharedOrganizations()) {
                    commonGroups.add(new JsonPrimitive(sGr.getName()));
                    commonGroupIds.add(new JsonPrimitive(sGr.getId()));
                }
            }

            JsonObject props = new JsonObject();
            props.addProperty("Found By", foundBy.toString());
            props.addProperty("Connection ID", connection.getId());
            props.addProperty("Name", connection.getName());
            props.addProperty("Is Favorite", connection.isFavorite());
            // getNote must be non-null; any note of one or more characters counts as having a
            // note.
            props.addProperty("Has Note", connection.getNote().length() > 0);
            props.addProperty("Common Groups", commonGroups.toString());
            props.addProperty("Common Group IDs", commonGroupIds.toString());

            mixpanel.track("Viewed Connection", convert(props));
        }
    }

    public void trackNotifyReferral(@NonNull Connection referral, @NonNull SharedOrganization onBehalf, @NonNull MixpanelNotifiedAction action) {
        if (mixpanel != null) {
            JsonObject props = new JsonObject();
            props.addProperty("Action", action.toString());
            props.addProperty("Group", onBehalf.getName());
            props.addProperty("Group ID", onBehalf.getId());
            props.addProperty("Referral ID", referral.getId());
            props.addProperty("Referral Name", referral.getName());

            mixpanel.track("Notified Referral", convert(props));
        }
    }

    public void trackReferralSent(@NonNull Connection referral, @NonNull SharedOrganization onBehalf, Flier.ShareType type, String deliverInfo, String recipientName) {
        if (mixpanel != null) {

            // Same mapping as trackSentFlier: only EMAIL gives "Email", everything else "SMS".
            String msgType = type == Flier.ShareType.EMAIL ? "Email" : "SMS";
            JsonObject props = new JsonObject();
            props.addProperty("Message Type", msgType);
            props.addProperty("Delivery Info", deliverInfo);
            props.addProperty("Recipient Name", recipientName);
            props.addProperty("Referral ID", referral.getId());
            props.addProperty("Referral Name", referral.getName());
            props.addProperty("Group", onBehalf.getName());
            props.addProperty("Group ID", onBehalf.getId());

            // Followed by setLastReferralSent, which counts referrals on the profile and stamps
            // the send time.
            mixpanel.track("Sent Referral", convert(props));

            // Update people
            setLastReferralSent();
        }
    }

    // MESSAGING ACTIONS

    public void trackSentMessage(@NonNull Conversation conv, @NonNull Message msg) {
        if (mixpanel != null) {

            JsonObject props = new JsonObject();
            props.addProperty("Conversation ID", conv.getId());
            props.addProperty("Message ID", msg.getId());
            // A non-empty group id gives "Group Conversation"; a null or empty one gives
            // "Connection Conversation".
            props.addProperty("Message Type", conv.getGroupId() != null && conv.getGroupId().length() > 0 ? MixpanelMessageType.Group.rawValue : MixpanelMessageType.Single.rawValue);

            mixpanel.track("Sent Message", convert(props));
        }
    }

    public void trackRSPved(@NonNull Event event) {
        if (mixpanel != null) {

            JsonObject props = new JsonObject();
            props.addProperty("Event ID", event.getId());

            // Only the event id is sent; the RSVP answer itself is not part of the properties.
            mixpanel.track("RSVPed Group Event", convert(props));
        }
    }

    public void trackEventSync(boolean allowed, String providerName) {
        if (mixpanel != null) {

            JsonObject props = new JsonObject();
            // Records both outcomes, so the event fires whether synchronization was allowed or
            // declined.
            props.addProperty("Allowed", allowed);
            props.addProperty("Calendar Provider", providerName);

            mixpanel.track("Decided On Event Synchronization", convert(props));
        }
    }


    public void trackAddGuest(@NonNull Event event, String guestName, String guestEmail, String guestCompany) {
        if (mixpanel != null) {

            JsonObject props = new JsonObject();
            props.addProperty("Event ID", event.getId());
            // The group comes from the event itself, not from a separate argument.
            props.addProperty("Group ID", event.getGroupId());
            props.addProperty("Guest Name", guestName);
            props.addProperty("Guest Email", guestEmail);
            props.addProperty("Guest Company", guestCompany);

            mixpanel.track("Added Guest To Event", convert(props));
        }
    }

    // FEED ACTIONS
    public void trackCreatedHeadline(AbstractPost post) {
        if (mixpanel != null) {

            JsonObject props = new JsonObject();
            props.addProperty("Headline ID", post.getId());
            // getType must be non-null; a type of two or more characters is sent with its first
            // letter upper-cased, so "offer" becomes "Offer", while a shorter type leaves
            // "Headline Type" out entirely.
            if (post.getType().length() >= 2) {
                String type = Character.toUpperCase(post.getType().charAt(0)) + post.getType().substring(1);
                props.addProperty("Headline Type", type);
            }


            mixpanel.track("Created Headline", convert(props));
        }
    }

    public void trackCreatedReaction(Reaction reaction) {
        if (mixpanel != null) {
            JsonObject props = new JsonObject();
            props.addProperty("Reaction ID", reaction.getId());
            props.addProperty("Headline ID", reaction.getPost().getId());

            // Type 0 maps to "Liked" and 1 to "I Can Help"; any other value, for example 2 or -1,
            // keeps the default "Im Interested".
            String type = "Im Interested";
            if (reaction.getType() == 0) {
                type = "Liked";
            } else if (reaction.getType() == 1) {
                type = "I Can Help";
            }
            props.addProperty("Reaction Type", type);
            // True only for a non-null, non-empty message, so "" counts as no message.
            props.addProperty("Has Message", reaction.getMessage() != null && !reaction.getMessage().isEmpty());

            mixpanel.track("Created Reaction", convert(props));
        }
    }

    // HELPER
    @NonNull
    private JSONObject convert(@NonNull JsonObject json) {
        // The Mixpanel calls take org.json objects, so the Gson object is serialized to text and
        // parsed back; if parsing fails the error is logged and an empty object is returned, and
        // the event still goes out with no properties.
        JSONObject object;
        try {
            object = new JSONObject(json.toString());
        } catch (JSONException e) {
            Log.e("MixpanelIntegrated", "Couldn't conform JSON input");
            object = new JSONObject();
        }
        return object;
    }

    @NonNull
    public static MixpanelFlierContent convertContentHolder(@Nullable ContentHolder cHolder) {
        MixpanelFlierContent content;
        if (cHolder == null || cHolder.getContent() == null) {
            content = MixpanelFlierContent.Undefined;
        } else {
            switch (cHolder.getContent().getType()) {
                case DETAILS:
                    content = MixpanelFlierContent.Details;
                    break;
                case DOCUMENT:
                    content = MixpanelFlierContent.Document;
                    break;
                case IMAGE:
                    content = MixpanelFlierContent.Image;
                    break;
                case YOUTUBE:
                    content = MixpanelFlierContent.Youtube;
                    break;
                default:
                    content = MixpanelFlierContent.Undefined;
            }
        }
        return content;
    }


    /**
     * Sends queued events and profile updates now instead of on the library's own schedule;
     * nothing happens without a client.
     */
    public void flush() {
        if(mixpanel != null) {
            mixpanel.flush();
        }
    }
}
