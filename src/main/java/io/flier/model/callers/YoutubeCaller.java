package io.flier.model.callers;

import android.content.Context;

import io.flier.app.Environment;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.external.AsyncRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Searches YouTube videos through the YouTube Data API v3 search. The answer is the API's
 * {"items": [...]} list.
 */
public class YoutubeCaller extends Caller {
    public YoutubeCaller(OnAsyncRequestDone callback, Context con) {
        super(callback, con);
    }

    public void getYoutubeByKeywords(String keywords, int tag) {
        try {
            AsyncRequest.callCustom(this, Environment.YOUTUBE_URL + "/youtube/v3/search?part=snippet&type=video&maxResults=20&q="
                    + URLEncoder.encode(keywords, "UTF-8"), AsyncRequest.HTTPTYPE.GET, null, tag);
        } catch (UnsupportedEncodingException ignore) { /* UTF-8 is always there */ }
    }
}
