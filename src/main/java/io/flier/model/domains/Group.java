/*
 * A group model that Gson fills from the fields marked @Expose and that Android passes between
 * components as a Parcel. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them; fliers and the membership map are not written to the Parcel.
 * getFliers stamps every flier with this group's id and name as owner and sorts the list before
 * handing it out. Membership lookups go through an id-keyed map that shadows the memberships list,
 * and the update and remove methods change both together so they stay matched.
 */
package io.flier.model.domains;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;

import io.flier.div.GsonHelper;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.OwnedBy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Group implements Parcelable{
	
	@Expose public String id;
	@Expose public String name;
	@Expose public String code;
	@Expose public Image image;
	@Expose public ArrayList<Connection> invites;
	@Expose public String parentId;
	@Expose public String parentName;
	@Expose public boolean isAdmin;
	@Expose public List<Flier> fliers;
	@Expose public ArrayList<Membership> memberships;	
	@Expose public boolean sleeping;
	
	/**
	 * Cache from Membership id to Membership, refilled from the memberships list on demand by
	 * getMemberShipByConnectionId.
	 */
	private Map<String, Membership> membershipMap = new HashMap<>();
	
	public Group(){}
	
	/**
	 * Reads id, name, image, invites, parentId, parentName, code, isAdmin, memberships and
	 * sleeping in that order, mirroring writeToParcel; booleans travel as the int 1 or 0.
	 */
	public Group(@NonNull Parcel in){
		id = in.readString();
		name = in.readString();
		image = in.readParcelable(Image.class.getClassLoader());
		invites = new ArrayList<>();
		in.readTypedList(invites, Connection.CREATOR);
		parentId = in.readString();
		parentName = in.readString();
		code = in.readString();
		isAdmin = in.readInt() == 1;
		memberships = new ArrayList<>();
		in.readTypedList(memberships, Membership.CREATOR);
		
		sleeping = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeParcelable(image, flags);
		dest.writeTypedList(invites);
		dest.writeString(parentId);
		dest.writeString(parentName);
		dest.writeString(code);
		dest.writeInt(isAdmin?1:0);
		dest.writeTypedList(memberships);
		
		dest.writeInt(sleeping?1:0);
	}
	
	public static final Creator<Group> CREATOR = new Creator<Group>() {
	    @Override
	    @NonNull
	    public Group createFromParcel(@NonNull Parcel in) {
	        return new Group(in);
	    }

	    @Override
	    @NonNull
	    public Group[] newArray(int size) {
	        return new Group[size];
	    }
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Both parent id and parent name must be set; a group with only one of them is not treated as
	 * a child.
	 */
	public boolean isChild() {		
		return parentId!=null && parentName!=null;
	}

	public String getParentId() {
		return parentId;
	}
	
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public boolean isSleeping() {
		return sleeping;
	}

	public void setSleeping(boolean sleeping) {
		this.sleeping = sleeping;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	
	private ArrayList<Membership> getMemberships() {
		return memberships;
	}

	/**
	 * Never returns null: a null field is replaced by a new empty list that is stored back. On
	 * each call every flier gets a fresh OwnedBy with this group's id and name, and the group's
	 * own list is sorted in place, so callers receive that list and not a copy.
	 */
	public List<Flier> getFliers() {
		
		if(fliers==null) {
			fliers = new ArrayList<>();
		}else {
			for(Flier flier : fliers) {
				flier.setIsGroupFlier(true);
				OwnedBy ownedBy = new OwnedBy();
				ownedBy.setId(this.id);
				ownedBy.setName(this.name);
				flier.setOwnedBy(ownedBy);
			}
			Collections.sort(fliers, new Flier.FlierComparator());
		}
				
		return fliers;
	}

	public void setFliers(List<Flier> fliers) {
		this.fliers = fliers;
	}
	
	/**
	 * Serializes this group to JSON and parses it back through the same GsonHelper instance,
	 * giving an independent object graph that holds only what that Gson instance writes and reads.
	 */
	public Group copy() {
		
		String jsonGroup = GsonHelper.get().toJson(this);
		return  GsonHelper.get().fromJson(jsonGroup, Group.class);		
	}
	
	@Nullable
	public Membership getMemberShipByConnectionId(String connetionId) {
		Membership membership = null;
		
		if(memberships!=null) {
			// Only sizes are compared, so a same-size change to the list is seen by the map only
			// when it goes through updateMembership.
			if(memberships.size()!=membershipMap.size()) {				
				for(Membership entry : memberships) {
					membershipMap.put(entry.getId(), entry);
				}		
			}
			

			membership = membershipMap.get(connetionId+"."+id);
		}
		
		return membership;
	}
	
	/**
	 * The role must equal "ADMIN" exactly, case included; a connection with no membership in this
	 * group is not an admin.
	 */
	public boolean isConnectionAdminInGroup(Connection connection) {
		
		Membership membership =	getMemberShipByConnectionId(connection.getId());
		return (membership!=null && membership.getRole().equals("ADMIN"));
	}
	
	/**
	 * Replaces the first list entry with the same id and puts the new object in the map. If no
	 * entry matches, nothing is added.
	 */
	public void updateMembership(Membership membership) {
		
		if(getMemberships()!=null) {
			for(int i=0; i<getMemberships().size(); i++) {
				Membership innerMembership = getMemberships().get(i);
				if(innerMembership.getId().equals(membership.getId())) {
					memberships.set(i, membership);
					membershipMap.put(membership.getId(), membership);
					break;
				}			
			}
		}

	}
	
	/**
	 * The list entry is found through the map by id, so the instance removed from the list is the
	 * one the map currently holds for that id.
	 */
	public void removeMembership(Membership membership) {
		
		if(getMemberships()!=null) {
			Membership ms = membershipMap.get(membership.getId());
							
			memberships.remove(ms);
			membershipMap.remove(membership.getId());			
		}
	
	}

	

}
