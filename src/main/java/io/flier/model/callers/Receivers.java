/*
 * Sends a PATCH to "/receivers/{id}" whose body is the whole Receiver serialized by
 * GsonHelper.toJsonObject, and returns the holder from createSecure.
 */
package io.flier.model.callers;

import android.content.Context;

import com.google.gson.JsonObject;

import io.flier.div.GsonHelper;
import io.flier.model.domains.Post.Receiver;
import io.flier.model.external.AsyncRequest;

public class Receivers extends Caller {
	public Receivers(Context con) {
		super(con);
	}

	public AsyncRequest.AsyncRequestHolder updateReceiver(Receiver receiver) {
		final JsonObject jOb = GsonHelper.toJsonObject(receiver, Receiver.class);
		return AsyncRequest.createSecure(this, "/receivers/" + receiver.getId(), AsyncRequest.HTTPTYPE.PATCH, jOb);
	}
}
