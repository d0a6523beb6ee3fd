/*
 * Builds the conversation requests: reading conversations and messages, creating conversations,
 * changing a topic, posting messages and updating a participant's read state. Each method puts ids
 * into the path, adds a small JSON body where one is needed and calls callSecure with the given
 * tag. getConversation is the exception and returns a request holder.
 */
package io.flier.model.callers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.Group;
import io.flier.model.domains.Message;
import io.flier.model.domains.Participant;
import io.flier.model.external.AsyncRequest;

import java.util.List;

public class Conversations extends Caller {
    public Conversations(Context con) {
        super(con);
    }

    public Conversations(OnAsyncRequestDone caller, Context con) {
        super(caller, con);
    }

    public void getSpecificConversation(@NonNull Conversation conv, int notifyTag) {
        AsyncRequest.callSecure(this, "/conversations/" + conv.getId(), AsyncRequest.HTTPTYPE.GET, null, notifyTag);
    }

    public void getSpecificMsgInConversation(@NonNull Conversation conv, String msgId, int notifyTag) {
        AsyncRequest.callSecure(this, "/conversations/" + conv.getId() + "/messages/" + msgId, AsyncRequest.HTTPTYPE.GET, null, notifyTag);
    }

    /**
     * unread is unboxed, so it must not be null. True asks for unread conversations and false for
     * read ones, and both include their messages.
     */
    public AsyncRequest.AsyncRequestHolder getConversation(Boolean unread) {
        if (unread) {
            return AsyncRequest.createSecure(this, "/conversations?state=unread&include=messages", AsyncRequest.HTTPTYPE.GET, null);
        } else
            return AsyncRequest.createSecure(this, "/conversations?state=read&include=messages", AsyncRequest.HTTPTYPE.GET, null);
    }

    /**
     * Sends the participant's current lastReadMessageId and display to the same endpoint that
     * setLastReadMessage uses. No mute flag is passed, so the muted state has to be set in parti's
     * display before this is called.
     */
    public void muteConversation(@NonNull Conversation conversation, @NonNull Participant parti, int tag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("lastReadMessageId", parti.getLastReadMessageId());
        jOb.addProperty("display", parti.getDisplay());

        AsyncRequest.callSecure(this, "/conversations/" + conversation.getId() + "/participants/" + parti.getId(), AsyncRequest.HTTPTYPE.PUT, jOb, tag);
    }

    public void getConversationByParticipantId(@NonNull Participant participant, int tag) {
        // Looks up conversations by one participant's id in the query string, with their messages
        // included.
        AsyncRequest.callSecure(this, "/conversations?participants=" + participant.getId() + "&include=messages", AsyncRequest.HTTPTYPE.GET, null, tag);
    }

    public void createNewConversationWith(@NonNull List<Participant> participants, @Nullable Group group, String topic, int tag) {
        // The ids keep the order of the list, and an empty list gives an empty participants array.
        String[] ids = new String[participants.size()];
        for (int i = 0; i < participants.size(); i++) {
            ids[i] = participants.get(i).getId();
        }

        // Gson turns the String array into JSON text, which is parsed back into a JsonArray; for
        // example, ids a and b become ["a","b"].
        JsonArray values = (new JsonParser()).parse((new Gson()).toJson(ids)).getAsJsonArray();

        JsonObject jOb = new JsonObject();
        jOb.add("participants", values);
        jOb.addProperty("topic", topic);

        // With a group, the conversation is created under that group's path; without one, it is
        // created at the top-level conversations path.
        if (group != null)
            AsyncRequest.callSecure(this, "/groups/" + group.getId() + "/conversations", AsyncRequest.HTTPTYPE.POST, jOb, tag);
        else
            AsyncRequest.callSecure(this, "/conversations", AsyncRequest.HTTPTYPE.POST, jOb, tag);

    }

    public void changeTopicOnConversation(String newTopic, @NonNull Conversation conv, int tag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("topic", newTopic);

        AsyncRequest.callSecure(this, "/conversations/" + conv.getId() + "/topic", AsyncRequest.HTTPTYPE.PATCH, jOb, tag);

    }

    public void addNewMessageToConversation(@NonNull Message msg, @NonNull Conversation conv, int tag) {
        JsonObject jOb = new JsonObject();

        // Bodies under 200 characters go out as simpleText and longer ones as largeText, so 199
        // characters gives simpleText and 200 gives largeText.
        jOb.addProperty("type", msg.getBody().length() < 200 ? "simpleText" : "largeText");
        jOb.addProperty("body", msg.getBody());
        AsyncRequest.callSecure(this, "/conversations/" + conv.getId() + "/messages", AsyncRequest.HTTPTYPE.POST, jOb, tag);

    }

    /**
     * Marks msg as the last read message. The participant's display value is resent because this
     * PUT carries both fields.
     */
    public void setLastReadMessage(@NonNull Message msg, @NonNull Conversation conv, @NonNull Participant participant, int tag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("lastReadMessageId", msg.getId());
        jOb.addProperty("display", participant.getDisplay());

        AsyncRequest.callSecure(this, "/conversations/" + conv.getId() + "/participants/" + participant.getId(), AsyncRequest.HTTPTYPE.PUT, jOb, tag);
    }

    public void getMessagesInConversation(@NonNull Conversation conv, int tag) {
        AsyncRequest.callSecure(this, "/conversations/" + conv.getId() + "/messages", AsyncRequest.HTTPTYPE.GET, null, tag);
    }
}
