// Replacement for the app's backend server (tests and local runs): the data it holds in memory.
package io.flier.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The replacement backend's data, held in memory: maps of JSON records keyed by id, and the views that turn
 * records into the shapes the app reads (User, Group, Membership, Flier, File, Connection, ...).
 * Callers hold the store's lock (FlierServer serves one request at a time).
 */
final class Store
{
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Base of the URLs the server hands out (signed upload URLs, file links, short links). */
    final String base;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** access_token to {userId, macKey}. */
    final Map<String, JsonObject> tokens = new LinkedHashMap<>();
    /** signup token to its expiry (epoch seconds). */
    final Map<String, Long> signupTokens = new LinkedHashMap<>();
    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    /** "{userId}.{groupId}" to {id, userId, groupId, role}. */
    final Map<String, JsonObject> memberships = new LinkedHashMap<>();
    final Map<String, JsonObject> fliers = new LinkedHashMap<>();
    final Map<String, JsonObject> files = new LinkedHashMap<>();
    final Map<String, byte[]> fileBytes = new LinkedHashMap<>();
    final Map<String, JsonObject> invites = new LinkedHashMap<>();
    final Map<String, JsonObject> groupCodes = new LinkedHashMap<>();
    /** "{ownerId}|{contactId}" to {favorite, note, tags}. */
    final Map<String, JsonObject> contactNotes = new LinkedHashMap<>();
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    final Map<String, JsonObject> registrations = new LinkedHashMap<>();
    final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();
    final Map<String, JsonObject> posts = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> devices = new LinkedHashMap<>();
    final Map<String, String> shortUrls = new LinkedHashMap<>();
    final Map<String, List<Map<String, String>>> pushes = new LinkedHashMap<>();
    final List<Map<String, String>> emails = new ArrayList<>();
    /** Support requests from the feedback form: {name, email, message}. */
    final List<Map<String, String>> supportRequests = new ArrayList<>();
    /** The app versions D2 answers: {"min","current"} (digits of the versionName, "2.1.0" = 210). */
    final JsonObject appVersions = Json.obj("min", 0, "current", 0);

    private long seq;

    Store(String base)
    {
        this.base = base;
    }

    // ------------------------------------------------------------------ ids, time, hashing

    String newId(String prefix)
    {
        return prefix + (++seq) + Long.toString(RANDOM.nextInt(1 << 20), 36);
    }

    static String secret(int bits)
    {
        return new BigInteger(bits, RANDOM).toString(36);
    }

    static long now()
    {
        return System.currentTimeMillis() / 1000L;
    }

    static String sha(String text)
    {
        try
        {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, d));
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ users

    String nameOf(String userId)
    {
        JsonObject u = users.get(userId);
        return u == null ? "" : Json.str(u, "name");
    }

    JsonObject userByEmail(String email)
    {
        for (JsonObject u : users.values())
            if (email != null && email.equalsIgnoreCase(Json.str(u, "username")))
                return u;
        return null;
    }

    /**
     * Creates a user with a personal flier holding a details content item.
     */
    JsonObject createUser(String name, String email, String password)
    {
        String id = newId("u");
        long t = now();
        JsonObject u = Json.obj("id", id, "username", email == null ? "" : email, "name", name,
                "password", password == null ? null : sha(id + password), "shareKey", secret(64), "shareSecret", secret(128),
                "displayNotifications", true, "verified", false, "createdAt", t, "updatedAt", t);
        users.put(id, u);
        JsonObject flier = createFlier(name, "user", id);
        JsonObject details = Json.obj("id", newId("c"), "type", "details", "name", name, "email", email,
                "phones", new JsonObject(), "address", new JsonObject());
        addContent(flier, details);
        u.addProperty("flierId", Json.str(flier, "id"));
        return u;
    }

    /**
     * Hands out a new access token and MAC key for the user: the OAuth-MAC token answer.
     */
    JsonObject issueToken(String userId)
    {
        String token = secret(160);
        String key = secret(256);
        tokens.put(token, Json.obj("userId", userId, "macKey", key));
        return Json.obj("access_token", token, "mac_key", key, "token_type", "mac", "mac_algorithm", "hmac-sha-256");
    }

    JsonObject userView(String userId)
    {
        JsonObject u = users.get(userId);
        JsonArray ms = new JsonArray();
        for (JsonObject m : memberships.values())
            if (userId.equals(Json.str(m, "userId")))
                ms.add(membershipView(m));
        JsonObject view = Json.obj("id", userId, "username", Json.str(u, "username"),
                "details", Json.obj("name", Json.str(u, "name")),
                "shareToken", Json.obj("key", Json.str(u, "shareKey"), "secret", Json.str(u, "shareSecret")),
                "memberships", ms, "meta", Json.meta(Json.lng(u, "createdAt"), Json.lng(u, "updatedAt")),
                "settings", Json.obj("displayNotifications", Json.bool(u, "displayNotifications", true)),
                "verified", Json.bool(u, "verified", false), "flier", flierView(fliers.get(Json.str(u, "flierId"))));
        if (u.has("headlines"))
            view.add("lastSeen", Json.obj("headlines", Json.lng(u, "headlines")));
        return view;
    }

    /** A short user reference {id, name} (OwnedBy, creator). */
    JsonObject ref(String userId)
    {
        return Json.obj("id", userId, "name", nameOf(userId));
    }

    // ------------------------------------------------------------------ groups and memberships

    JsonObject membership(String userId, String groupId)
    {
        return memberships.get(userId + "." + groupId);
    }

    boolean isMember(String userId, String groupId)
    {
        return membership(userId, groupId) != null;
    }

    boolean isAdmin(String userId, String groupId)
    {
        JsonObject m = membership(userId, groupId);
        return m != null && "ADMIN".equals(Json.str(m, "role"));
    }

    JsonObject addMembership(String userId, String groupId, String role)
    {
        JsonObject m = Json.obj("id", userId + "." + groupId, "userId", userId, "groupId", groupId, "role", role);
        memberships.put(userId + "." + groupId, m);
        return m;
    }

    List<String> membersOf(String groupId)
    {
        List<String> ids = new ArrayList<>();
        for (JsonObject m : memberships.values())
            if (groupId.equals(Json.str(m, "groupId")))
                ids.add(Json.str(m, "userId"));
        return ids;
    }

    List<String> adminsOf(String groupId)
    {
        List<String> ids = new ArrayList<>();
        for (String u : membersOf(groupId))
            if (isAdmin(u, groupId))
                ids.add(u);
        return ids;
    }

    List<String> groupsOf(String userId)
    {
        List<String> ids = new ArrayList<>();
        for (JsonObject m : memberships.values())
            if (userId.equals(Json.str(m, "userId")))
                ids.add(Json.str(m, "groupId"));
        return ids;
    }

    JsonObject orgRef(String groupId)
    {
        JsonObject g = groups.get(groupId);
        return Json.obj("id", groupId, "name", Json.str(g, "name"), "image", imageView(Json.str(g, "imageId")));
    }

    JsonObject membershipView(JsonObject m)
    {
        String uid = Json.str(m, "userId");
        return Json.obj("id", Json.str(m, "id"), "role", Json.str(m, "role"),
                "user", Json.obj("id", uid, "name", nameOf(uid), "username", Json.str(users.get(uid), "username"),
                        "details", Json.obj("name", nameOf(uid))),
                "organization", orgRef(Json.str(m, "groupId")));
    }

    JsonObject groupView(String groupId, String me)
    {
        JsonObject g = groups.get(groupId);
        JsonArray ms = new JsonArray();
        for (JsonObject m : memberships.values())
            if (groupId.equals(Json.str(m, "groupId")))
                ms.add(membershipView(m));
        JsonArray fl = new JsonArray();
        for (JsonObject f : fliers.values())
            if ("group".equals(Json.str(f, "ownerType")) && groupId.equals(Json.str(f, "ownerId")))
                fl.add(flierView(f));
        JsonArray inv = new JsonArray();
        for (JsonObject i : invites.values())
            if (groupId.equals(Json.str(i, "groupId")) && Json.bool(i, "valid", false))
                inv.add(Json.obj("id", Json.str(i, "id"), "type", "organizationInvite", "name", Json.str(i, "name"),
                        "note", "", "favorite", false, "isExpired", false, "sharedOrganizations", new JsonArray(),
                        "recipient", Json.obj("name", Json.str(i, "name"), "email", Json.str(i, "email"))));
        String parentId = Json.str(g, "parentId");
        return Json.obj("id", groupId, "name", Json.str(g, "name"), "code", Json.str(g, "code"),
                "image", imageView(Json.str(g, "imageId")), "invites", inv, "parentId", parentId,
                "parentName", parentId == null ? null : Json.str(groups.get(parentId), "name"),
                "isAdmin", isAdmin(me, groupId), "fliers", fl, "memberships", ms,
                "sleeping", Json.bool(g, "sleeping", false));
    }

    JsonObject groupByCode(String code)
    {
        for (JsonObject g : groups.values())
            if (code != null && code.equalsIgnoreCase(Json.str(g, "code")))
                return g;
        return null;
    }

    /**
     * A lowercase alphanumeric code of 3 to 25 characters, not used by another group.
     */
    String newGroupCode(String name)
    {
        String stem = (name == null ? "" : name).toLowerCase().replaceAll("[^a-z0-9]", "");
        stem = stem.substring(0, Math.min(stem.length(), 18));
        String code;
        do
            code = stem + (1000 + RANDOM.nextInt(9000));
        while (groupByCode(code) != null);
        return code;
    }

    // ------------------------------------------------------------------ contacts

    /**
     * The user's contacts: every other user who shares at least one group with them, with the groups shared.
     */
    List<String> contactsOf(String userId)
    {
        Set<String> ids = new LinkedHashSet<>();
        for (String g : groupsOf(userId))
            ids.addAll(membersOf(g));
        ids.remove(userId);
        return new ArrayList<>(ids);
    }

    JsonObject connectionView(String me, String other)
    {
        JsonArray shared = new JsonArray();
        for (String g : groupsOf(me))
            if (isMember(other, g))
                shared.add(orgRef(g));
        JsonObject note = contactNotes.get(me + "|" + other);
        JsonObject flier = fliers.get(Json.str(users.get(other), "flierId"));
        JsonObject sharedFlier = null;
        if (flier != null)
        {
            JsonObject details = null;
            for (JsonElement c : Json.array(flier, "content"))
                if ("details".equals(Json.str(c.getAsJsonObject(), "type")))
                    details = contentView(c.getAsJsonObject());
            sharedFlier = Json.obj("id", Json.str(flier, "id"), "name", Json.str(flier, "name"),
                    "keywords", Json.str(flier, "keywords"), "image", imageView(Json.str(flier, "imageId")), "details", details);
        }
        return Json.obj("id", other, "type", "contact", "name", nameOf(other),
                "favorite", note != null && Json.bool(note, "favorite", false),
                "note", note == null || Json.str(note, "note") == null ? "" : Json.str(note, "note"),
                "tags", note == null ? null : Json.str(note, "tags"), "isExpired", false,
                "sharedOrganizations", shared, "flier", sharedFlier);
    }

    // ------------------------------------------------------------------ fliers and content

    JsonObject createFlier(String name, String ownerType, String ownerId)
    {
        JsonObject f = Json.obj("id", newId("f"), "name", name, "keywords", "", "baseColor", "#2196F3",
                "contentOrder", new JsonArray(), "ownerType", ownerType, "ownerId", ownerId, "content", new JsonArray());
        fliers.put(Json.str(f, "id"), f);
        return f;
    }

    void addContent(JsonObject flier, JsonObject item)
    {
        flier.getAsJsonArray("content").add(item);
        flier.getAsJsonArray("contentOrder").add(Json.str(item, "id"));
    }

    JsonObject contentItem(JsonObject flier, String contentId)
    {
        for (JsonElement c : Json.array(flier, "content"))
            if (contentId.equals(Json.str(c.getAsJsonObject(), "id")))
                return c.getAsJsonObject();
        return null;
    }

    /** May the user change this flier: its owner, or an admin of the group owning it. */
    boolean canEdit(String userId, JsonObject flier)
    {
        String owner = Json.str(flier, "ownerId");
        return "user".equals(Json.str(flier, "ownerType")) ? userId.equals(owner) : isAdmin(userId, owner);
    }

    String ownerName(JsonObject flier)
    {
        String owner = Json.str(flier, "ownerId");
        return "user".equals(Json.str(flier, "ownerType")) ? nameOf(owner) : Json.str(groups.get(owner), "name");
    }

    /** A content item as ContentHolder reads it; a shared file carries its File object. */
    JsonObject contentView(JsonObject item)
    {
        JsonObject v = item.deepCopy();
        if ("sharedFile".equals(Json.str(item, "type")))
        {
            v.remove("fileId");
            v.remove("title");
            Json.put(v, "file", fileView(Json.str(item, "fileId")));
        }
        return v;
    }

    JsonObject flierView(JsonObject f)
    {
        if (f == null)
            return null;
        JsonArray content = new JsonArray();
        JsonObject details = null;
        for (JsonElement c : Json.array(f, "content"))
        {
            JsonObject v = contentView(c.getAsJsonObject());
            content.add(v);
            if (details == null && "details".equals(Json.str(v, "type")))
                details = v;
        }
        return Json.obj("id", Json.str(f, "id"), "name", Json.str(f, "name"), "keywords", Json.str(f, "keywords"),
                "image", imageView(Json.str(f, "imageId")),
                "style", Json.obj("baseColor", Json.str(f, "baseColor"), "contentOrder", f.get("contentOrder").deepCopy()),
                "details", details, "ownedBy", Json.obj("id", Json.str(f, "ownerId"), "name", ownerName(f)), "content", content);
    }

    /** The flier as a post carries it: {id, type:"user"|"group", name, ownedBy, image}. */
    JsonObject simpleFlier(JsonObject f)
    {
        return Json.obj("id", Json.str(f, "id"), "type", Json.str(f, "ownerType"), "name", Json.str(f, "name"),
                "ownedBy", Json.obj("id", Json.str(f, "ownerId"), "name", ownerName(f)), "image", imageView(Json.str(f, "imageId")));
    }

    // ------------------------------------------------------------------ files

    JsonObject fileView(String fileId)
    {
        JsonObject f = fileId == null ? null : files.get(fileId);
        if (f == null)
            return null;
        return Json.obj("id", fileId, "originalFilename", Json.str(f, "originalFilename"),
                "encodingFormat", Json.str(f, "encodingFormat"), "webContentLink", base + "/files/" + fileId + "/content",
                "thumbnailUrl", base + "/files/" + fileId + "/thumb", "children", new JsonArray());
    }

    JsonObject imageView(String fileId)
    {
        if (fileId == null || !files.containsKey(fileId))
            return null;
        String link = base + "/files/" + fileId + "/content";
        return Json.obj("id", fileId, "downloadUrl", link, "webContentLink", link, "thumbnailUrl", base + "/files/" + fileId + "/thumb");
    }

    /** File views for an array of file ids (ids of unknown files are dropped). */
    JsonArray fileViews(JsonArray ids)
    {
        JsonArray a = new JsonArray();
        for (JsonElement e : ids)
        {
            JsonObject v = e.isJsonPrimitive() ? fileView(e.getAsString())
                    : e.isJsonObject() ? fileView(Json.str(e.getAsJsonObject(), "id")) : null;
            if (v != null)
                a.add(v);
        }
        return a;
    }

    // ------------------------------------------------------------------ pushes and emails

    /**
     * Records a push "sent" to the user's devices, in the GCM data form the app reads (Appendix A).
     */
    void push(String userId, String type, boolean silent, String... keysAndValues)
    {
        Map<String, String> data = new LinkedHashMap<>();
        List<JsonObject> ds = devices.get(userId);
        data.put("epHash", ds == null || ds.isEmpty() ? "" : Json.str(ds.get(ds.size() - 1), "epHash"));
        data.put("type", type);
        data.put("silent", String.valueOf(silent));
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        pushes.computeIfAbsent(userId, k -> new ArrayList<>()).add(data);
    }

    void pushAll(List<String> userIds, String except, String type, boolean silent, String... keysAndValues)
    {
        for (String u : userIds)
            if (!u.equals(except))
                push(u, type, silent, keysAndValues);
    }

    void email(String to, String subject, String body)
    {
        // The message is only appended to emails, and nothing is delivered.
        Map<String, String> m = new LinkedHashMap<>();
        m.put("to", to);
        m.put("subject", subject);
        m.put("body", body);
        emails.add(m);
    }

    List<Map<String, String>> pushesFor(String userId)
    {
        return new ArrayList<>(pushes.getOrDefault(userId, Collections.emptyList()));
    }
}
