/*
 * Post model for an added reaction, carrying that reaction and a default message string.
 */
package io.flier.model.domains.Post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.Post.Interfaces.HasMessage;

import java.io.Serializable;

public class SystemReactionAdded extends AbstractPost implements Serializable, HasMessage {

  @Expose
  @SerializedName("reaction")
  private Reaction reaction;

  @Expose
  @SerializedName("defaultMessage")
  private String message;

  /**
   * Reads the text from the reaction, not from the stored message field, and gives an empty string
   * when either the reaction or its message is null.
   */
  @Override
  public String getMessage() {
    return (reaction != null && reaction.getMessage() != null ? reaction.getMessage() : "");
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public Reaction getReaction() {
    return reaction;
  }

  public void setReaction(Reaction reaction) {
    this.reaction = reaction;
  }
}
