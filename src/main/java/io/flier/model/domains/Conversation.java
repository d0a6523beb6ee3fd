/*
 * Models a message thread that Gson builds from JSON and that is passed between screens as a
 * Parcel, with helpers that reshape its participants for display. writeToParcel and the Parcel
 * constructor must match field by field. The last message and the participants use their own
 * Parcelable creators, while the message pages go through Java serialization. getParticipantsAsMap
 * and getParticipantsNames both walk the same participants list, and the BY_LAST_MSG comparator
 * orders threads by the creation time of their last message.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import io.flier.wrapper.Pagination;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message thread: its participants, topic, last message and the loaded pages of messages.
 * A group conversation has a groupId. The Parcel order is id, topic, type, groupId, creatorId,
 * creatorName, lastMessage, participants, messages.
 */
public class Conversation implements Parcelable {

    @Expose private String id;
    @Expose private String topic;
    @Expose private String type;
    @Expose private String groupId;
    @Expose private String creatorId;
    @Expose private String creatorName;
    @Expose private Message lastMessage;
    /**
     * Starts as an empty list because readTypedList fills an existing list in place and cannot
     * work on null.
     */
    @Expose private List<Participant> participants = new ArrayList<>();
    /**
     * Only the no-arg constructor sets the element class on this pagination; the Parcel
     * constructor replaces the whole object.
     */
    @Expose private Pagination<Message> messages = new Pagination<>("messages");

    public Conversation() {
        // Passes the Message array class explicitly, because the generic parameter of
        // Pagination<Message> is erased at runtime.
        messages.setClazz(Message[].class);
    }

    @SuppressWarnings("unchecked")
    public Conversation(@NonNull Parcel in) {
        id = in.readString();
        topic = in.readString();
        type = in.readString();
        groupId = in.readString();
        creatorId = in.readString();
        creatorName = in.readString();
        // Uses Message's class loader so that the concrete class can be found; a null written by
        // writeParcelable reads back as null.
        lastMessage = in.readParcelable(Message.class.getClassLoader());
        in.readTypedList(participants, Participant.CREATOR);
        // The cast is unchecked because readSerializable returns a Serializable. The result
        // carries only the state that was serialized, since setClazz from the no-arg constructor
        // does not run on this path.
        messages = (Pagination<Message>) in.readSerializable();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(topic);
        dest.writeString(type);
        dest.writeString(groupId);
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        dest.writeParcelable(lastMessage, flags);
        dest.writeTypedList(participants);
        dest.writeSerializable(messages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        @NonNull
        public Conversation createFromParcel(@NonNull Parcel source) {
            return new Conversation(source);
        }

        @Override
        @NonNull
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * For example "groupConversation". Never null.
     */
    @NonNull
    public String getType() {
        return type == null ? "" : type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    /**
     * A new map on each call, keyed by participant (user) id, so callers may change it.
     */
    @NonNull
    public Map<String, Participant> getParticipantsAsMap() {
        // Participants with the same id collapse into one entry, and the later one in list order
        // wins.
        Map<String, Participant> map = new HashMap<>();
        for (Participant participant : participants) {
            map.put(participant.getId(), participant);
        }
        return map;
    }

    /**
     * The names of the other participants, joined with ", ".
     */
    @NonNull
    public String getParticipantsNames(@NonNull User me) {
        StringBuilder names = new StringBuilder();
        for (Participant participant : participants) {
            // Compares by id to skip the current user, so me.getId() must not be null.
            if (!me.getId().equals(participant.getId())) {
                // The separator goes only before the second and later names: others named A, B and
                // C give "A, B, C" with no trailing comma.
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(participant.getName());
            }
        }
        return names.toString();
    }

    public Pagination<Message> getMessages() {
        return messages;
    }

    public static class Comparators {
        /**
         * Latest last message first; conversations without a last message go to the end.
         */
        public static Comparator<Conversation> BY_LAST_MSG = new Comparator<Conversation>() {
            @Override
            public int compare(Conversation lhs, Conversation rhs) {
                // Requires getMeta() to be non-null whenever a last message is present.
                Long lValue = lhs.getLastMessage() != null ? lhs.getLastMessage().getMeta().getCreatedAtAsLong() : 0L;
                Long rValue = rhs.getLastMessage() != null ? rhs.getLastMessage().getMeta().getCreatedAtAsLong() : 0L;
                // The arguments are reversed to sort newest first: lhs at 100 and rhs at 200 give
                // 200.compareTo(100) > 0, so rhs is placed before lhs.
                return rValue.compareTo(lValue);
            }
        };
    }
}
