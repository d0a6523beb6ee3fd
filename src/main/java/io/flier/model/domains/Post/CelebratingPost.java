/*
 * Adds one message text, which Gson reads from the "message" key, to the post data inherited from
 * AbstractPost.
 */
package io.flier.model.domains.Post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.Post.Interfaces.HasMessage;

import java.io.Serializable;

/**
 * A post celebrating something with the network.
 */
public class CelebratingPost extends AbstractPost implements Serializable, HasMessage {

    @Expose
    @SerializedName("message")
    private String message;

    @Override
    public String getMessage() {
        return message;
    }
}
