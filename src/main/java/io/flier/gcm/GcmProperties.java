/*
 * Names the bundle extras and JSON fields that GcmIntentService reads from GCM messages, grouped
 * by message kind. It also holds two keys under which the message type is stored before the extras
 * go to a notification.
 */
package io.flier.gcm;

import android.support.annotation.NonNull;

public class GcmProperties {

    //App tags
    public static final String TAG_NOTIFICATION_TYPE_CONVERSATION   = "io.flier.flierapp.open.messages";
    /**
     * These two are extra names in the bundle passed to Login, with the GCM type as the value.
     */
    public static final String TAG_NOTIFICATION_TYPE_EVENT          = "io.flier.flierapp.open.events";

    public static class Conversation
    {
        @NonNull
        public static String pConversationId    = "conversationId";
        @NonNull
        public static String pSenderId          = "sender";
        @NonNull
        public static String pSenderName        = "senderName";
        @NonNull
        public static String pMessageId         = "id";
        @NonNull
        public static String pMessageBody       = "body";
        /**
         * GcmIntentService reads the conversation notification text from this key, not from
         * pMessageBody.
         */
        @NonNull
        public static String pNotificationBody  = "message";
    }

    public static class Event
    {
        /**
         * The event id also becomes the event notification's tag, so a later notification for the
         * same event replaces the earlier one.
         */
        @NonNull
        public static String pEventId           = "id";
        @NonNull
        public static String pGroupId           = "groupId";
        @NonNull
        public static String pStatus            = "status";
        @NonNull
        public static String pMessage           = "message";
    }

    public static class MemberShip
    {
        @NonNull
        public static String pUserObject        = "user";
        /**
         * A field inside the JSON user object, not a bundle key.
         */
        @NonNull
        public static String pUserId            = "id";
    }

    public static class General
    {
        @NonNull
        public static String pType              = "type";
        /**
         * Parsed with Boolean.valueOf, so only "true" in any case marks a message silent.
         */
        @NonNull
        public static String pSilent            = "silent"        ;
    }

    public static class Registration
    {
        public static String pId = "registrationId";
        public static String pEventId = "eventId";
    }

    public static class JoinGroup
    {
        public static String pBody = "body";
    }
}
