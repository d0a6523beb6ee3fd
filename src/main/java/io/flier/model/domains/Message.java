/*
 * A chat message with sender, sender name, body, conversation id and a Meta holding its
 * timestamps, plus a type and a local send state. Only fields marked @Expose take part in Gson
 * mapping, so type and state stay local to the app. The Parcel constructor mirrors writeToParcel's
 * order. Comparators.BY_CREATED_DATE orders messages by the creation time that Meta reports.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Comparator;

public class Message implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;
	
	public static enum MessageType {
		SIMPLE_TEXT;
	}
	
	public static enum MessageState {
		
		UNKNOWN,
		SENT,
		IS_SENDING,
		ERROR
		
	}

	@Expose private String id = "";
	@Expose private String conversationId = "";
	@Expose private String sender = "";
	@Expose private String senderName = "";
	@Expose private String body = "";
	@Expose private Meta meta = new Meta();
	private MessageType type = MessageType.SIMPLE_TEXT;
	private MessageState state = MessageState.UNKNOWN;

	public Message() {
		super();
	}
	
	/**
	 * Order is id, conversationId, sender, body, meta, type name, state name, then senderName last
	 * even though it is declared earlier. A null state string leaves the UNKNOWN default in place.
	 */
	public Message(@NonNull Parcel in){
		id = in.readString();
		conversationId = in.readString();
		sender = in.readString();
		body = in.readString();
		meta = in.readParcelable(Meta.class.getClassLoader());
		String name = in.readString();
		type = MessageType.valueOf(name);
		String tmp = in.readString();		
		if(tmp!=null){
			state = MessageState.valueOf(tmp);
		}
		senderName = in.readString();
		
	}
	
	/**
	 * Everything not passed in keeps its field default: empty strings, an empty Meta, SIMPLE_TEXT
	 * and UNKNOWN.
	 */
	public Message(String sender, String body){
		this.sender = sender;
		this.body = body;
		
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(conversationId);
		dest.writeString(sender);
		dest.writeString(body);
		dest.writeParcelable(meta, flags);
		dest.writeString(type.name());
		// A null state is written as UNKNOWN, so the reading side always gets a valid enum name.
		dest.writeString(state==null ? MessageState.UNKNOWN.name(): state.name());
		dest.writeString(senderName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Message> CREATOR = new Creator<Message>() {
	    @Override
	    @NonNull
	    public Message createFromParcel(@NonNull Parcel source) {
	        return new Message(source);
	    }

	    @Override
	    @NonNull
	    public Message[] newArray(int size) {
	        return new Message[size];
	    }
	};
	
	public String getId() {
		// Never null; a null id comes back as an empty string.
		return id==null ? "" : id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
	
	public String getSenderName() {
		return senderName;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public Meta getMeta() {
		// A null meta yields a new empty Meta that is not stored, so changes made to it are lost.
		return meta==null ? new Meta(): meta;
	}
	
	public void setMeta(Meta meta) {
		this.meta = meta;
	}
	
	public MessageState getState() {
		return state;
	}

	public void setState(MessageState state) {
		this.state = state;
	}

	public static class Comparators {
		
        @NonNull
        public static Comparator<Message> BY_CREATED_DATE = new Comparator<Message>() {

            @Override
            public int compare(@NonNull Message lhs, @NonNull Message rhs) {
                Long aV = createdAtOf(lhs);
                Long bV = createdAtOf(rhs);
                
                return aV.compareTo(bV);
            }
        };

        /**
         * Meta.getCreatedAt gives stored seconds times 1000 as a string, so "1500" becomes
         * 1500000. An empty result, which comes from a null createdAt, is replaced by the current
         * time, placing such messages at "now" in the order.
         */
        private static long createdAtOf(@NonNull Message m) {
            String v = m.getMeta().getCreatedAt();
            return v.isEmpty() ? System.currentTimeMillis() : Long.parseLong(v);
        }
    }

}
