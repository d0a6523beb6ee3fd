/*
 * Builds request holders for reading, creating and updating posts and their reactions, and every
 * method returns the holder from createSecure. Creation methods POST to "/posts" with a "type"
 * taken from PostType, plus only the optional fields that are non-null. Updates PATCH
 * "/posts/{id}", using either a Gson-serialized post (updateShareFlierPost, updatePost) or
 * individual fields. createShareFlier reads the stored active user from StoreUser to decide
 * whether to add "lastSeen".
 */
package io.flier.model.callers;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.flier.div.DateHelper;
import io.flier.div.GsonHelper;
import io.flier.model.domains.File;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.Enums.PostType;
import io.flier.model.domains.Post.Enums.ReactionType;
import io.flier.model.domains.Post.Reaction;
import io.flier.model.domains.Post.Receiver;
import io.flier.model.domains.Post.ShareFlierPost;
import io.flier.model.domains.User;
import io.flier.model.external.AsyncRequest;
import io.flier.model.stores.StoreUser;

public class Posts extends Caller {
	public Posts(Context con) {
		super(con);
	}

	public AsyncRequest.AsyncRequestHolder getPosts(Boolean onlyMine) {
		// onlyMine is a Boolean that is unboxed here, so null throws a NullPointerException; true
		// selects "/posts/type/myPosts".
		return AsyncRequest.createSecure(this, onlyMine ? "/posts/type/myPosts" : "/posts", AsyncRequest.HTTPTYPE.GET, null);
	}

	public AsyncRequest.AsyncRequestHolder getPostsForFlier(Flier aFlier) {
		return AsyncRequest.createSecure(this, "/posts/fliers/" + aFlier.getId(), AsyncRequest.HTTPTYPE.GET, null);
	}

	public AsyncRequest.AsyncRequestHolder getPost(String postId) {
		return AsyncRequest.createSecure(this, "/posts/" + postId, AsyncRequest.HTTPTYPE.GET, null);
	}

	public AsyncRequest.AsyncRequestHolder getUnreadPosts() {
		// The query string narrows share-flier posts to the unread state.
		return AsyncRequest.createSecure(this, "/posts/type/shareFlierPost?state=unread", AsyncRequest.HTTPTYPE.GET, null);
	}

	public AsyncRequest.AsyncRequestHolder createShareFlier(Flier toFlier, Receiver receiver, String urlId) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("type", PostType.SHARE_FLIER.toString());
		// The receiver is serialized through GsonHelper and nested as an object, not flattened
		// into the post body.
		jsonObject.add("receiver", GsonHelper.toJsonObject(receiver, Receiver.class));
		jsonObject.addProperty("flierId", toFlier.getId());
		jsonObject.addProperty("urlId", urlId);
		// sharing the active user's own flier marks the post as seen right away
		final User activeUser = StoreUser.getInstance().getUser();
		// Each link is null-checked first, so when there is no stored user, or that user has no
		// flier, the body is sent without lastSeen.
		if (activeUser != null && activeUser.getFlier() != null && activeUser.getFlier().getId().equals(toFlier.getId())) {
			jsonObject.addProperty("lastSeen", DateHelper.GetUTCstamp());
		}

		return AsyncRequest.createSecure(this, "/posts", AsyncRequest.HTTPTYPE.POST, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder createSearchingPost(String message,
	                                                           @Nullable String reward,
	                                                           @Nullable File file) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("type", PostType.SEARCHING.toString());
		jsonObject.addProperty("message", message);
		// A null reward or file leaves its field out completely; a file is sent as a one-element
		// "files" array of its id.
		if (reward != null) {
			jsonObject.addProperty("reward", reward);
		}
		if (file != null) {
			final JsonArray jsonArray = new JsonArray();
			jsonArray.add(file.getId());
			jsonObject.add("files", jsonArray);
		}
		return AsyncRequest.createSecure(this, "/posts", AsyncRequest.HTTPTYPE.POST, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder createOfferingPost(String message,
	                                                          @Nullable String reward,
	                                                          @Nullable File file) {
		JsonObject jsonObject = new JsonObject();
		// This body matches createSearchingPost except for the type value.
		jsonObject.addProperty("type", PostType.OFFERING.toString());
		jsonObject.addProperty("message", message);
		if (reward != null) {
			jsonObject.addProperty("reward", reward);
		}
		if (file != null) {
			final JsonArray jsonArray = new JsonArray();
			jsonArray.add(file.getId());
			jsonObject.add("files", jsonArray);
		}
		return AsyncRequest.createSecure(this, "/posts", AsyncRequest.HTTPTYPE.POST, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder createCelebrating(String message) {
		JsonObject jsonObject = new JsonObject();
		// A celebrating post carries only a type and a message, with no reward or files.
		jsonObject.addProperty("type", PostType.CELEBRATING.toString());
		jsonObject.addProperty("message", message);
		return AsyncRequest.createSecure(this, "/posts", AsyncRequest.HTTPTYPE.POST, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder createReaction(AbstractPost inPost,
	                                                      ReactionType ofType,
	                                                      @Nullable String message){
		JsonObject jsonObject = new JsonObject();
		// The reaction type is sent as getRawValue(), unlike the post types, which use toString().
		jsonObject.addProperty("type", ofType.getRawValue());
		if (message != null) {
			jsonObject.addProperty("message", message);
		}
		return AsyncRequest.createSecure(this, "/posts/" + inPost.getId() + "/reactions", AsyncRequest.HTTPTYPE.POST, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder updateShareFlierPost(ShareFlierPost post) {
		final JsonObject values = GsonHelper.toJsonObject(post, ShareFlierPost.class);
		final JsonArray jsonArray = new JsonArray();
		// getFiles() must not return null; for files with ids "a" and "b" this yields ["a","b"],
		// and add then replaces any "files" member that the serialization produced.
		for(File file : post.getFiles()) {
			jsonArray.add(file.getId());
		}
		values.add("files", jsonArray);
		return AsyncRequest.createSecure(this, "/posts/" + post.getId(), AsyncRequest.HTTPTYPE.PATCH, values);
	}

	public AsyncRequest.AsyncRequestHolder updateNetworkAssistence(AbstractPost post,
	                                                               @Nullable String message,
	                                                               @Nullable String reward,
	                                                               @Nullable File file,
	                                                               Boolean deactivated) {
		JsonObject jsonObject = new JsonObject();
		// deactivated is always included, and a null Boolean is sent as a JSON null.
		jsonObject.addProperty("deactivated", deactivated);
		if (message != null) {
			jsonObject.addProperty("message", message);
		}
		if (reward != null) {
			jsonObject.addProperty("reward", reward);
		}
		if (file != null) {
			final JsonArray jsonArray = new JsonArray();
			// A file with an empty id still adds "files", but as an empty array, whereas a null
			// file omits the field.
			if (file.getId().length() > 0) {
				jsonArray.add(file.getId());
			}
			jsonObject.add("files", jsonArray);
		}
		return AsyncRequest.createSecure(this, "/posts/" + post.getId(), AsyncRequest.HTTPTYPE.PATCH, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder updatePost(AbstractPost post) {
		final JsonObject jsonObject = GsonHelper.toJsonObject(post, AbstractPost.class);
		// The serialized "files" member is removed, so this PATCH leaves files out, unlike
		// updateShareFlierPost, which rewrites them as ids.
		jsonObject.remove("files");
		return AsyncRequest.createSecure(this, "/posts/" + post.getId(), AsyncRequest.HTTPTYPE.PATCH, jsonObject);
	}

	public AsyncRequest.AsyncRequestHolder removeReaction(Reaction reaction) {
		// reaction.getPost() must not be null, since both the post id and the reaction id form the
		// path.
		return AsyncRequest.createSecure(this, "/posts/" + reaction.getPost().getId() + "/reactions/" + reaction.getId(), AsyncRequest.HTTPTYPE.DELETE, null);
	}
}
