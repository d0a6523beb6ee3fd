/*
 * Builds requests for groups, memberships, invites and join-by-code requests. Methods that return
 * an AsyncRequestHolder hand back what createSecure gives them, while void methods call callSecure
 * directly, some with a caller tag and some with a fixed 0. A membership is addressed by the
 * composite key "{membershipId}.{groupId}" under its group's path.
 */
package io.flier.model.callers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.domains.Group;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.JoinGroupRequest;
import io.flier.model.external.AsyncRequest;

public class Groups extends Caller {
	public Groups(Context con) {
		super(con);
	}

	public Groups(OnAsyncRequestDone caller, Context con) {
		super(caller, con);
	}

	public AsyncRequest.AsyncRequestHolder getGroups() {
		return AsyncRequest.createSecure(this, "/users/me/groups?include=memberships", AsyncRequest.HTTPTYPE.GET, null);
	}

	/**
	 * @param invite invite Id
	 */
	public void getInvite(@NonNull String invite, int notifyTag){
		AsyncRequest.callSecure(this, "/invites/" + invite, AsyncRequest.HTTPTYPE.GET, null, notifyTag);
	}

	/**
	 * groupId picks the group in the path, and the token is the only field in the body.
	 */
	public void useGroupInvite(@NonNull String groupId, @NonNull String token, int notifyTag){
		JsonObject jOb = new JsonObject();
		jOb.addProperty("token", token);
		AsyncRequest.callSecure(this, "/groups/" + groupId + "/memberships", AsyncRequest.HTTPTYPE.POST, jOb, notifyTag);
	}

	public AsyncRequest.AsyncRequestHolder createGroup(String name) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", name);
		return AsyncRequest.createSecure(this, "/groups", AsyncRequest.HTTPTYPE.POST, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder updateGroup(Group group) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", group.getName());
		// Name and code are always sent, and null values become JSON nulls; image is added only
		// when present, so a missing image omits the field instead of sending null.
		jsonObject.addProperty("code", group.getCode());
		if (group.getImage() != null) {
			jsonObject.addProperty("image", group.getImage().getId());
		}
		return AsyncRequest.createSecure(this, "/groups/" + group.getId(), AsyncRequest.HTTPTYPE.PATCH, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder setMemberRole(boolean isAdmin, String groupId, String membershipId) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("role", isAdmin ? "ADMIN" : "MEMBER");
		// For example, groupId "g1" and membershipId "m7" give "/groups/g1/memberships/m7.g1";
		// isAdmin true sends role "ADMIN", false sends "MEMBER".
		return AsyncRequest.createSecure(this, "/groups/" + groupId + "/memberships/" + membershipId + "." + groupId, AsyncRequest.HTTPTYPE.PATCH, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder removeMember(String groupId, String membershipId) {
		// Uses the same composite membership key as setMemberRole and calls the createSecure
		// overload that takes no body.
		return AsyncRequest.createSecure(this, "/groups/" + groupId + "/memberships/" + membershipId + "." + groupId, AsyncRequest.HTTPTYPE.DELETE);
	}

	public void requestToJoinGroupByShortcode(String shortcode, User boundUser) {
		JsonObject jOb = new JsonObject();
		jOb.add("code", new JsonPrimitive(shortcode));
		// boundUser must not be null, since its id forms the path; the shortcode is sent as
		// "code".
		AsyncRequest.callSecure(this, "/users/" + boundUser.getId() + "/groupcodes", AsyncRequest.HTTPTYPE.POST, jOb, 0);
	}

	public  void getPendingRequestForJoiningGroups(User boundUser) {
		// Reads the same user-scoped path that requestToJoinGroupByShortcode posts to, using GET.
		AsyncRequest.callSecure(this, "/users/" + boundUser.getId() + "/groupcodes", AsyncRequest.HTTPTYPE.GET, null, 0);
	}

	public void getPendingRequestsAsAdminForGroup(Group group) {
		// Lists join requests for one group, unlike GroupCodes, which queries "/groupcodes"
		// without a group.
		AsyncRequest.callSecure(this, "/groups/" + group.getId() + "/groupcodes", AsyncRequest.HTTPTYPE.GET, null,0);
	}

	public void allowPendingRequest(boolean isAllowed, JoinGroupRequest request) {
		JsonObject jsonObject = new JsonObject();
		// true maps to "accepted" and false to "declined"; the group id in the path comes from the
		// request's organization.
		jsonObject.addProperty("status", (isAllowed ? "accepted" : "declined"));
		AsyncRequest.callSecure(this, "/groups/" + request.getOrganization().getId() + "/groupcodes/" + request.getId(), AsyncRequest.HTTPTYPE.PATCH, jsonObject, 0);
	}

	public AsyncRequest.AsyncRequestHolder createInvite(Group group, String name, String email) {
		JsonObject recipient = new JsonObject();
		recipient.addProperty("name", name);
		recipient.addProperty("email", email);
		JsonObject jsonObject = new JsonObject();
		// The body nests the recipient, as {"recipient":{"name":…,"email":…}}.
		jsonObject.add("recipient", recipient);
		return AsyncRequest.createSecure(this, "/groups/" + group.getId() + "/invites", AsyncRequest.HTTPTYPE.POST, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder emailInvite(String inviteId) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("id", inviteId);
		// The body holds only an invite id, such as one from an invite created earlier through
		// createInvite.
		return AsyncRequest.createSecure(this, "/messages/emails/invite", AsyncRequest.HTTPTYPE.POST, jsonObject);
	}
}
