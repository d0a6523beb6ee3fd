package io.flier.model.callers;

import android.content.Context;

import com.google.gson.JsonObject;

import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.external.AsyncRequest;

/**
 * Shortens a flier URL before it is shared. The answer is {"url": shortUrl}.
 */
public class UrlShortener extends Caller {
    public UrlShortener(OnAsyncRequestDone callback, Context con) {
        super(callback, con);
    }

    public void shortenURL(String url, int tag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("url", url);
        AsyncRequest.callSecure(this, "/urls", AsyncRequest.HTTPTYPE.POST, jOb, tag);
    }
}
