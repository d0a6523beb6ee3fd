/*
 * Base model for posts read from JSON by Gson, holding the fields every post kind shares: id,
 * creator, meta, type, deactivated flag, reactions and a last-seen number. Subclasses add their
 * own mapped fields and inherit these accessors. findReactionByUserId looks up one user's reaction
 * in the list, and Comparators.BY_DATE orders posts by their meta creation time.
 */
package io.flier.model.domains.Post;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.Meta;
import io.flier.model.domains.pojo.OwnedBy;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class AbstractPost implements Serializable {

  @Expose
  @SerializedName("id")
  private String id;

  @Expose
  @SerializedName("creator")
  private OwnedBy creator;

  @Expose
  @SerializedName("meta")
  private Meta meta;

  @Expose
  @SerializedName("type")
  private String type;

  @Expose
  @SerializedName("deactivated")
  private Boolean deactivated;

  @Expose
  @SerializedName("reactions")
  private List<Reaction> reactions;

  @Expose
  @SerializedName("lastSeen")
  private Long lastSeen;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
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

  public void setMeta(Meta meta) {
    this.meta = meta;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Boolean getDeactivated() {
    return deactivated;
  }

  public void setDeactivated(Boolean deactivated) {
    this.deactivated = deactivated;
  }

  public List<Reaction> getReactions() {
    return reactions;
  }

  public void setReactions(List<Reaction> reactions) {
    this.reactions = reactions;
  }

  public Long getLastSeen() {
    return lastSeen;
  }

  public void setLastSeen(Long lastSeen) {
    this.lastSeen = lastSeen;
  }

  /**
   * Linear scan that returns the first reaction whose creator id equals userId, or null when none
   * matches; it expects reactions to be set and each reaction to have a creator.
   */
  @Nullable
  public Reaction findReactionByUserId(String userId){
    Reaction found = null;
    for(Reaction r: reactions){
      if(r.getCreator().getId().equals(userId)){
        found = r;
        break;
      }
    }
    return found;
  }

  public static class Comparators {
    // Newest first
    public static Comparator<AbstractPost> BY_DATE = new Comparator<AbstractPost>() {
      @Override
      public int compare(AbstractPost lhs, AbstractPost rhs) {
        // Creation time is stored in seconds, so it is scaled to milliseconds for Date; with lhs
        // at 200 s and rhs at 100 s, compareTo gives 1, which is negated to -1, so lhs sorts
        // first.
        Date fValue = new Date(lhs.getMeta().getCreatedAtAsLong() * 1000);
        Date sValue = new Date(rhs.getMeta().getCreatedAtAsLong() * 1000);
        return -fValue.compareTo(sValue);
      }
    };
  }
}
