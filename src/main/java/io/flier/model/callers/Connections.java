/*
 * Contact requests: one lists all contacts, and the other updates a single contact's favorite flag
 * and note.
 */
package io.flier.model.callers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.external.AsyncRequest;

public class Connections extends Caller {
    public Connections(Context con) {
        super(con);
    }

    public Connections(OnAsyncRequestDone caller, Context con) {
        super(caller, con);
    }

    public AsyncRequest.AsyncRequestHolder getConnections() {
        // Returns the holder from createSecure with no body, instead of calling callSecure with a
        // tag as editGeneralConnection does.
        return AsyncRequest.createSecure(this, "/contacts", AsyncRequest.HTTPTYPE.GET, null);
    }

    public void editGeneralConnection(@NonNull Connection conenctionHolder, int notifyTag)
    {
        JsonObject valueHolder = new JsonObject();
        valueHolder.add("favorite", new JsonPrimitive(conenctionHolder.isFavorite()));
        valueHolder.add("note", new JsonPrimitive(conenctionHolder.getNote()));

        // The PATCH sends only favorite and note, and the connection is addressed by its id in the
        // path.
        AsyncRequest.callSecure(this, "/contacts/" + conenctionHolder.getId(), AsyncRequest.HTTPTYPE.PATCH, valueHolder, notifyTag);
    }
}
