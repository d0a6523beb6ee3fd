package io.flier.div;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.CelebratingPost;
import io.flier.model.domains.Post.Enums.PostType;
import io.flier.model.domains.Post.OfferingPost;
import io.flier.model.domains.Post.SearchingPost;
import io.flier.model.domains.Post.ShareFlierPost;
import io.flier.model.domains.Post.SystemReactionAdded;
import io.flier.model.domains.YoutubeListHolder;
import io.flier.wrapper.Pagination;

import java.lang.reflect.Type;

/**
 * The app's Gson setup. Only fields marked @Expose are read and written, and the custom
 * (de)serializers of the model are registered: ContentHolder, YoutubeListHolder, Pagination (any
 * Pagination&lt;T&gt;) and AbstractPost, whose concrete class is picked by the post's "type".
 */
public final class GsonHelper
{
    private static final Gson GSON = generateProperGson().create();

    private GsonHelper()
    {
    }

    public static GsonBuilder generateProperGson()
    {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(ContentHolder.class, new ContentHolder())
                .registerTypeAdapter(YoutubeListHolder.class, new YoutubeListHolder())
                .registerTypeHierarchyAdapter(Pagination.class, new Pagination.PaginationGsonHelper())
                .registerTypeAdapter(AbstractPost.class, new PostAdapter());
    }

    public static Gson get()
    {
        return GSON;
    }

    /**
     * Copies the members present in json into target; fields the JSON lacks keep their values.
     * Only the outermost object is target: an object of the same class nested inside the JSON gets
     * its own instance. A type with its own deserializer (ContentHolder) builds a new object
     * instead, so target is left unchanged for it.
     */
    public static <T> void populate(String json, final Class<T> type, final T target)
    {
        generateProperGson().registerTypeAdapter(type, new InstanceCreator<T>()
        {
            private boolean used;

            @Override
            public T createInstance(Type t)
            {
                if (used)
                {
                    return GSON.fromJson("{}", type);
                }
                used = true;
                return target;
            }
        }).create().fromJson(json, type);
    }

    /** A deep copy made by writing obj to JSON and reading it back. */
    public static <T> T makeCopy(T obj, Class<T> type)
    {
        return GSON.fromJson(GSON.toJson(obj, type), type);
    }

    public static <T> JsonObject toJsonObject(T obj, Class<T> type)
    {
        return GSON.toJsonTree(obj, type).getAsJsonObject();
    }

    public static JsonObject stringToJsonObject(String json)
    {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    /** The string value of a top-level member of a JSON object, or "" when it is absent or null. */
    public static String getStringPropertyInJsonString(String json, String property)
    {
        JsonElement value = stringToJsonObject(json).get(property);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Reads a post as the subclass its "type" names (PostType raw values); an unknown or missing
     * type gives null. Writes a post with all the fields of its runtime class.
     */
    private static class PostAdapter implements JsonDeserializer<AbstractPost>, JsonSerializer<AbstractPost>
    {
        @Override
        public AbstractPost deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            JsonElement type = json.getAsJsonObject().get("type");
            String raw = type == null || type.isJsonNull() ? "" : type.getAsString();
            Class<? extends AbstractPost> clazz = null;
            if (raw.equals(PostType.SHARE_FLIER.toString()))
            {
                clazz = ShareFlierPost.class;
            }
            else if (raw.equals(PostType.SEARCHING.toString()))
            {
                clazz = SearchingPost.class;
            }
            else if (raw.equals(PostType.OFFERING.toString()))
            {
                clazz = OfferingPost.class;
            }
            else if (raw.equals(PostType.CELEBRATING.toString()))
            {
                clazz = CelebratingPost.class;
            }
            else if (raw.equals(PostType.SYSTEM_REACTION_ADDED.toString()))
            {
                clazz = SystemReactionAdded.class;
            }
            return clazz == null ? null : (AbstractPost) context.deserialize(json, clazz);
        }

        @Override
        public JsonElement serialize(AbstractPost src, Type typeOfSrc, JsonSerializationContext context)
        {
            return context.serialize(src, src.getClass());
        }
    }
}
