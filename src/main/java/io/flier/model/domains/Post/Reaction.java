package io.flier.model.domains.Post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.Meta;
import io.flier.model.domains.pojo.OwnedBy;

import java.io.Serializable;

/**
 * A reaction to a post. The type is a ReactionType raw value: 0 liked, 1 I can help, 2 I'm
 * interested.
 */
public class Reaction implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("creator")
    private OwnedBy creator;

    @Expose
    @SerializedName("post")
    private PostRef post;

    /**
     * Starts empty, so a reaction made locally shows as created now until the server answers.
     */
    @Expose
    @SerializedName("meta")
    private Meta meta = new Meta();

    public Reaction() {
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public OwnedBy getCreator() {
        return creator;
    }

    public void setCreator(OwnedBy creator) {
        this.creator = creator;
    }

    public Meta getMeta() {
        return meta;
    }

    public PostRef getPost() {
        return post;
    }

    /**
     * The post a reaction belongs to, with a snippet of its message.
     */
    public static class PostRef implements Serializable {
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("messageSnippet")
        private String messageSnippet;

        public String getId() {
            return id;
        }

        public String getMessageSnippet() {
            return messageSnippet;
        }
    }
}
