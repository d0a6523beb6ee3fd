// Replacement for the app's backend server (tests and local runs): JSON helpers.
package io.flier.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Small helpers for the replacement backend's JSON records (Gson trees).
 */
final class Json
{
    private Json()
    {
    }

    /**
     * Builds an object from key/value pairs; null values are left out.
     */
    static JsonObject obj(Object... keysAndValues)
    {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    /**
     * Sets a member from a Java value (String, Number, Boolean, JsonElement, Collection); null is left out.
     */
    static JsonObject put(JsonObject o, String key, Object value)
    {
        JsonElement e = el(value);
        if (e != null)
            o.add(key, e);
        return o;
    }

    static JsonElement el(Object value)
    {
        if (value == null)
            return null;
        if (value instanceof JsonElement)
            return (JsonElement) value;
        if (value instanceof String)
            return new JsonPrimitive((String) value);
        if (value instanceof Number)
            return new JsonPrimitive((Number) value);
        if (value instanceof Boolean)
            return new JsonPrimitive((Boolean) value);
        if (value instanceof Collection)
            return arr((Collection<?>) value);
        return new JsonPrimitive(value.toString());
    }

    static JsonArray arr(Collection<?> values)
    {
        JsonArray a = new JsonArray();
        for (Object v : values)
        {
            JsonElement e = el(v);
            if (e != null)
                a.add(e);
        }
        return a;
    }

    /**
     * A string member, or null when it is absent or JSON null.
     */
    static String str(JsonObject o, String key)
    {
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Long lng(JsonObject o, String key)
    {
        String s = str(o, key);
        return s == null || s.isEmpty() ? null : (long) Double.parseDouble(s);
    }

    static boolean bool(JsonObject o, String key, boolean fallback)
    {
        String s = str(o, key);
        return s == null ? fallback : Boolean.parseBoolean(s);
    }

    static JsonObject child(JsonObject o, String key)
    {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static JsonArray array(JsonObject o, String key)
    {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /**
     * Copies the given keys that the source has (JSON null included) into the target.
     */
    static void copy(JsonObject from, JsonObject to, String... keys)
    {
        for (String k : keys)
            if (from.has(k))
                to.add(k, from.get(k).deepCopy());
    }

    /**
     * Meta with creation and update times in epoch seconds.
     */
    static JsonObject meta(long createdAt, long updatedAt)
    {
        return obj("createdAt", String.valueOf(createdAt), "updatedAt", String.valueOf(updatedAt));
    }

    /**
     * One page of a list response: {"key":[...], "meta":{"cursor":{count,next,prev,current}}}. The cursor
     * is an offset in the query parameter "cursor"; next is a path (never an absolute URL), "" on the last page.
     */
    static JsonObject page(String key, List<JsonObject> all, String path, Map<String, String> query, int size)
    {
        int from = query.containsKey("cursor") ? Math.max(0, Integer.parseInt(query.get("cursor"))) : 0;
        int to = Math.min(all.size(), from + size);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++)
            items.add(all.get(i));
        JsonObject cursor = obj("count", all.size(), "current", link(path, query, from),
                "next", to < all.size() ? link(path, query, to) : "",
                "prev", from > 0 ? link(path, query, Math.max(0, from - size)) : "");
        return obj(key, items, "meta", obj("cursor", cursor));
    }

    private static String link(String path, Map<String, String> query, int offset)
    {
        StringBuilder sb = new StringBuilder(path).append("?");
        for (Map.Entry<String, String> q : query.entrySet())
            if (!q.getKey().equals("cursor"))
                sb.append(q.getKey()).append('=').append(q.getValue()).append('&');
        return sb.append("cursor=").append(offset).toString();
    }
}
