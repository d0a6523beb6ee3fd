/*
 * Gson deserializer and value holder for one video search result item, turning its id and snippet
 * objects into flat strings and a video flag. The instance registered with Gson only acts as a
 * factory: deserialize builds and fills a separate holder and leaves its own fields untouched.
 * Every string starts empty and keeps that value when its key is missing.
 */
package io.flier.model.domains;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class YoutubeListHolder implements JsonDeserializer<YoutubeListHolder> {
    private String videoId = "";
    private String videoTitle = "";
    private String videoDesc = "";
    private String channelTitle = "";
    private String thumbNail = "";
    private String publishedAt = "";
    /**
     * False unless the id object's kind is youtube#video.
     */
    private boolean isVideo;

    @NonNull
    @Override
    public YoutubeListHolder deserialize(@NonNull JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        YoutubeListHolder holder = new YoutubeListHolder();
        JsonObject jOb = json.getAsJsonObject();
        if(jOb.has("id")) {
            JsonObject jObId = jOb.get("id").getAsJsonObject();
            if(jObId.has("videoId")) {
                holder.setVideoId(jObId.get("videoId").getAsString());
            }
            if(jObId.has("kind")) {
                // Any kind other than youtube#video, such as a playlist, clears the flag; with no
                // kind at all it stays at its default false.
                if(jObId.get("kind").getAsString().equals("youtube#video")) {
                    holder.setVideo(true);
                } else {
                    holder.setVideo(false);
                }
            }
        }

        if(jOb.has("snippet")) {
            JsonObject snippet = jOb.get("snippet").getAsJsonObject();
            if(snippet.has("thumbnails")) {
                JsonObject thumbnails = snippet.get("thumbnails").getAsJsonObject();
                if(thumbnails.has("medium")) {
                    // Only the medium thumbnail is used, and once medium is present its url key is
                    // read without a has check, so it must exist.
                    holder.setThumbNail(thumbnails.get("medium").getAsJsonObject().get("url").getAsString());
                }
            }
            if(snippet.has("title")) {
                holder.setVideoTitle(snippet.get("title").getAsString());
            }
            if(snippet.has("publishedAt")) {
                holder.setPublishedAt(snippet.get("publishedAt").getAsString());
            }
            if(snippet.has("description")) {
                holder.setVideoDesc(snippet.get("description").getAsString());
            }
            if(snippet.has("channelTitle")) {
                holder.setChannelTitle(snippet.get("channelTitle").getAsString());
            }
        }

        return holder;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public void setVideoDesc(String videoDesc) {
        this.videoDesc = videoDesc;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getThumbNail() {
        return thumbNail;
    }

    public void setThumbNail(String thumbNail) {
        this.thumbNail = thumbNail;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }
}
