// Replacement for the app's backend server (tests and local runs): its endpoints.
package io.flier.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flier.backend.FlierServer.Fail;
import io.flier.backend.FlierServer.Req;
import io.flier.backend.FlierServer.Res;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The replacement backend's calls (api.md §2): each one reads and changes the {@link Store}.
 */
final class Api
{
    private static final List<String> REG_STATUSES = Arrays.asList("undecided", "accepted", "declined");
    private static final String APP_URL = "https://app.example";

    private final Store s;
    private JsonArray videos;

    Api(FlierServer server, Store store)
    {
        this.s = store;
        users(server);
        groups(server);
        fliers(server);
        files(server);
        events(server);
        conversations(server);
        posts(server);
        others(server);
    }

    // ------------------------------------------------------------------ helpers

    private static Fail bad(String description)
    {
        return new Fail(400, "Bad Input", "Bad Input " + description);
    }

    private static Fail notFound(String what)
    {
        return new Fail(404, "Not Found", what + " was not found");
    }

    private static Fail forbidden(String description)
    {
        return new Fail(403, "Forbidden", description);
    }

    private static JsonObject need(Map<String, JsonObject> map, String id, String what)
    {
        JsonObject o = id == null ? null : map.get(id);
        if (o == null)
            throw notFound(what);
        return o;
    }

    private static String required(JsonObject body, String key)
    {
        String v = Json.str(body, key);
        if (v == null || v.trim().isEmpty())
            throw bad(key + " is required");
        return v.trim();
    }

    /** The path's {uid}: "me" or the signed-in user's own id. */
    private static String uid(Req r)
    {
        String id = r.p("uid");
        if (!"me".equals(id) && !r.me.equals(id))
            throw forbidden("Not your account");
        return r.me;
    }

    private JsonObject group(Req r)
    {
        return need(s.groups, r.p("gid"), "Group");
    }

    private JsonObject memberGroup(Req r)
    {
        JsonObject g = group(r);
        if (!s.isMember(r.me, r.p("gid")))
            throw forbidden("Not a member of this group");
        return g;
    }

    private JsonObject adminGroup(Req r)
    {
        JsonObject g = group(r);
        if (!s.isAdmin(r.me, r.p("gid")))
            throw forbidden("Only the group's admins may do this");
        return g;
    }

    private static JsonObject ok()
    {
        return new JsonObject();
    }

    private static void touch(JsonObject record)
    {
        record.addProperty("updatedAt", Store.now());
    }

    /** Newest first by meta.createdAt (or createdAt). */
    private static final Comparator<JsonObject> NEWEST = Comparator.comparingLong((JsonObject o) ->
    {
        Long t = o.has("meta") ? Json.lng(Json.child(o, "meta"), "createdAt") : Json.lng(o, "createdAt");
        return t == null ? 0 : t;
    }).reversed();

    // ------------------------------------------------------------------ users, sign-in, contacts

    private void users(FlierServer srv)
    {
        srv.open("POST", "/oauth/token", r ->
        {
            String grant = required(r.body, "grant_type");
            if (grant.equals("password"))
            {
                JsonObject u = s.userByEmail(Json.str(r.body, "username"));
                String pass = Json.str(r.body, "password");
                if (u == null || pass == null || !Store.sha(Json.str(u, "id") + pass).equals(Json.str(u, "password")))
                    throw new Fail(401, "invalid_grant", "Wrong email or password");
                return s.issueToken(Json.str(u, "id"));
            }
            if (!grant.equals("facebook") && !grant.equals("linkedin"))
                throw new Fail(400, "unsupported_grant_type", "Unknown grant_type " + grant);
            String identity = grant + ":" + required(r.body, "token");
            for (JsonObject u : s.users.values())
                if (identity.equals(Json.str(u, "social")))
                    return s.issueToken(Json.str(u, "id"));
            JsonObject u = s.createUser(grant.equals("facebook") ? "Facebook user" : "LinkedIn user", null, null);
            u.addProperty("social", identity);
            return s.issueToken(Json.str(u, "id"));
        });
        srv.open("GET", "/users/signupToken", r ->
        {
            String token = Store.secret(128);
            s.signupTokens.put(token, Store.now() + 600);
            return Json.obj("signupToken", token);
        });
        srv.open("POST", "/users", r ->
        {
            Long expiry = s.signupTokens.remove(Json.str(r.body, "signupToken"));
            if (expiry == null || expiry < Store.now())
                throw bad("signupToken is missing or expired");
            String email = required(r.body, "email");
            String password = required(r.body, "password");
            if (s.userByEmail(email) != null)
                throw new Fail(409, "Conflict", "The email " + email + " is already in use");
            String name = Json.str(r.body, "name");
            return s.userView(Json.str(s.createUser(name == null ? "" : name, email, password), "id"));
        });
        srv.open("POST", "/users/recoverPassword", r ->
        {
            JsonObject u = s.userByEmail(Json.str(r.body, "email"));
            if (u == null)
                throw notFound("A user with this email");
            String reset = Store.secret(128);
            u.addProperty("resetToken", reset);
            s.email(Json.str(u, "username"), "Reset your password", APP_URL + "/app/#/reset/" + reset);
            return ok();
        });
        srv.secure("GET", "/users/me", r -> s.userView(r.me));
        srv.secure("PATCH", "/users/{uid}", r ->
        {
            JsonObject u = s.users.get(uid(r));
            String name = Json.str(Json.child(r.body, "details"), "name");
            if (name != null)
                u.addProperty("name", name);
            touch(u);
            return s.userView(r.me);
        });
        srv.secure("PATCH", "/users/{uid}/lastSeen", r ->
        {
            JsonObject u = s.users.get(uid(r));
            Long seen = Json.lng(Json.child(r.body, "lastSeen"), "headlines");
            u.addProperty("headlines", seen == null ? Store.now() : seen);
            return s.userView(r.me);
        });
        srv.secure("PATCH", "/users/{uid}/settings", r ->
        {
            JsonObject u = s.users.get(uid(r));
            u.addProperty("displayNotifications", Json.bool(r.body, "displayNotifications", true));
            touch(u);
            return s.userView(r.me);
        });

        srv.secure("GET", "/contacts", r ->
        {
            JsonArray list = new JsonArray();
            for (String c : s.contactsOf(r.me))
                list.add(s.connectionView(r.me, c));
            return Json.obj("contacts", list);
        });
        srv.secure("PATCH", "/contacts/{cid}", r ->
        {
            String other = r.p("cid");
            if (!s.contactsOf(r.me).contains(other))
                throw notFound("Contact");
            JsonObject note = s.contactNotes.computeIfAbsent(r.me + "|" + other, k -> new JsonObject());
            Json.copy(r.body, note, "favorite", "note", "tags");
            return s.connectionView(r.me, other);
        });
    }

    // ------------------------------------------------------------------ groups, memberships, invites, join requests

    private void groups(FlierServer srv)
    {
        srv.secure("GET", "/users/{uid}/groups", r ->
        {
            JsonArray list = new JsonArray();
            for (String g : s.groupsOf(uid(r)))
                list.add(s.groupView(g, r.me));
            return Json.obj("groups", list);
        });
        srv.secure("POST", "/groups", r ->
        {
            String name = required(r.body, "name");
            String id = s.newId("g");
            s.groups.put(id, Json.obj("id", id, "name", name, "code", s.newGroupCode(name), "sleeping", false,
                    "createdAt", Store.now()));
            s.addMembership(r.me, id, "ADMIN");
            return s.groupView(id, r.me);
        });
        srv.secure("PATCH", "/groups/{gid}", r ->
        {
            JsonObject g = adminGroup(r);
            String name = Json.str(r.body, "name");
            String code = Json.str(r.body, "code");
            String image = Json.str(r.body, "image");
            if (name != null && !name.trim().isEmpty())
                g.addProperty("name", name.trim());
            if (code != null && !code.equals(Json.str(g, "code")))
            {
                if (!code.matches("[a-z0-9]{3,25}"))
                    throw bad("code must be 3 to 25 lowercase letters or digits");
                if (s.groupByCode(code) != null)
                    throw new Fail(409, "Conflict", "The code " + code + " is taken");
                g.addProperty("code", code);
            }
            if (image != null)
                g.addProperty("imageId", need(s.files, image, "File").get("id").getAsString());
            s.pushAll(s.membersOf(r.p("gid")), r.me, "Flier.Group.Updated", true, "id", r.p("gid"));
            return s.groupView(r.p("gid"), r.me);
        });
        srv.secure("GET", "/invites/{key}", r -> inviteView(invite(r.p("key"))));
        srv.secure("POST", "/groups/{gid}/memberships", r ->
        {
            JsonObject g = group(r);
            JsonObject inv = invite(Json.str(r.body, "token"));
            if (!r.p("gid").equals(Json.str(inv, "groupId")) || !Json.bool(inv, "valid", false))
                throw bad("Invitation is not valid");
            if (s.isMember(r.me, r.p("gid")))
                throw new Fail(409, "Conflict", "Already a member of this group");
            inv.addProperty("valid", false);
            inv.addProperty("usedBy", r.me);
            JsonObject m = s.addMembership(r.me, r.p("gid"), "MEMBER");
            s.pushAll(s.membersOf(r.p("gid")), r.me, "Flier.Group.Membership.Added", false,
                    "user", Json.obj("id", r.me).toString(), "body", s.nameOf(r.me) + " joined " + Json.str(g, "name"));
            return s.membershipView(m);
        });
        srv.secure("PATCH", "/groups/{gid}/memberships/{mid}", r ->
        {
            JsonObject g = adminGroup(r);
            JsonObject m = need(s.memberships, r.p("mid"), "Membership");
            String role = Json.str(r.body, "role");
            if (!"ADMIN".equals(role) && !"MEMBER".equals(role) || !r.p("gid").equals(Json.str(m, "groupId")))
                throw bad("role must be ADMIN or MEMBER");
            m.addProperty("role", role);
            s.push(Json.str(m, "userId"), "Flier.Group.Membership.Updated", false, "user", Json.obj("id", Json.str(m, "userId")).toString(),
                    "body", "You are now " + (role.equals("ADMIN") ? "an admin" : "a member") + " of " + Json.str(g, "name"));
            return s.membershipView(m);
        });
        srv.secure("DELETE", "/groups/{gid}/memberships/{mid}", r ->
        {
            JsonObject g = group(r);
            JsonObject m = need(s.memberships, r.p("mid"), "Membership");
            String member = Json.str(m, "userId");
            if (!r.p("gid").equals(Json.str(m, "groupId")))
                throw notFound("Membership");
            if (!member.equals(r.me) && !s.isAdmin(r.me, r.p("gid")))
                throw forbidden("Only the group's admins may remove members");
            s.memberships.remove(r.p("mid"));
            s.push(member, "Flier.Group.Membership.Removed", false, "user", Json.obj("id", member).toString(),
                    "body", "You are no longer a member of " + Json.str(g, "name"));
            return ok();
        });
        srv.secure("POST", "/groups/{gid}/invites", r ->
        {
            memberGroup(r);
            return inviteView(createInvite(r.p("gid"), r.me, Json.child(r.body, "recipient")));
        });
        srv.secure("POST", "/messages/emails/invite", r ->
        {
            sendInvite(invite(Json.str(r.body, "id")));
            return ok();
        });
        srv.secure("POST", "/bulk/groups/{gid}/invites", r ->
        {
            memberGroup(r);
            JsonArray success = new JsonArray();
            JsonArray failure = new JsonArray();
            for (JsonElement e : Json.array(r.body, "invites"))
            {
                JsonObject recipient = Json.child(e.getAsJsonObject(), "recipient");
                try
                {
                    success.add(inviteView(createInvite(r.p("gid"), r.me, recipient)));
                } catch (Fail f)
                {
                    failure.add(Json.obj("recipient", recipient, "error", f.getMessage()));
                }
            }
            return Json.obj("success", success, "failure", failure);
        });
        srv.secure("POST", "/bulk/messages/emails/invite", r ->
        {
            JsonArray sent = new JsonArray();
            for (JsonElement id : Json.array(r.body, "ids"))
            {
                JsonObject inv = s.invites.get(id.getAsString());
                if (inv != null)
                {
                    sendInvite(inv);
                    sent.add(id.getAsString());
                }
            }
            return Json.obj("sent", sent);
        });

        srv.secure("GET", "/groupcodes", r -> requests(req -> s.isAdmin(r.me, Json.str(req, "groupId"))));
        srv.secure("GET", "/users/{uid}/groupcodes", r ->
        {
            String me = uid(r);
            return requests(req -> me.equals(Json.str(req, "requesterId")));
        });
        srv.secure("POST", "/users/{uid}/groupcodes", r ->
        {
            String me = uid(r);
            JsonObject g = s.groupByCode(Json.str(r.body, "code") == null ? null : Json.str(r.body, "code").trim());
            if (g == null)
                throw notFound("A group with this code");
            String gid = Json.str(g, "id");
            if (s.isMember(me, gid))
                throw bad("You are already a member of " + Json.str(g, "name"));
            for (JsonObject req : s.groupCodes.values())
                if (gid.equals(Json.str(req, "groupId")) && me.equals(Json.str(req, "requesterId")) && "pending".equals(Json.str(req, "status")))
                    return requestView(req);
            String id = s.newId("j");
            JsonObject req = Json.obj("id", id, "groupId", gid, "requesterId", me, "status", "pending", "createdAt", Store.now());
            s.groupCodes.put(id, req);
            s.pushAll(s.adminsOf(gid), me, "Flier.GroupCode.Request.Created", false,
                    "body", s.nameOf(me) + " asks to join " + Json.str(g, "name"));
            return requestView(req);
        });
        srv.secure("GET", "/groups/{gid}/groupcodes", r ->
        {
            adminGroup(r);
            return requests(req -> r.p("gid").equals(Json.str(req, "groupId")));
        });
        srv.secure("PATCH", "/groups/{gid}/groupcodes/{rid}", r ->
        {
            JsonObject g = adminGroup(r);
            JsonObject req = need(s.groupCodes, r.p("rid"), "Request");
            String status = Json.str(r.body, "status");
            if (!r.p("gid").equals(Json.str(req, "groupId")))
                throw notFound("Request");
            if (!"pending".equals(Json.str(req, "status")))
                throw bad("Request has already been " + Json.str(req, "status"));
            if (!"accepted".equals(status) && !"declined".equals(status))
                throw bad("status must be accepted or declined");
            req.addProperty("status", status);
            String requester = Json.str(req, "requesterId");
            if (status.equals("accepted") && !s.isMember(requester, r.p("gid")))
            {
                s.addMembership(requester, r.p("gid"), "MEMBER");
                s.pushAll(s.membersOf(r.p("gid")), requester, "Flier.Group.Membership.Added", true,
                        "user", Json.obj("id", requester).toString(), "body", s.nameOf(requester) + " joined " + Json.str(g, "name"));
            }
            s.push(requester, "Flier.GroupCode.Request.Updated", false, "user", Json.obj("id", requester).toString(),
                    "body", "Your request to join " + Json.str(g, "name") + " was " + status);
            return requestView(req);
        });
    }

    private JsonObject invite(String key)
    {
        for (JsonObject inv : s.invites.values())
            if (key != null && (key.equals(Json.str(inv, "token")) || key.equals(Json.str(inv, "id"))))
                return inv;
        throw notFound("Invitation");
    }

    private JsonObject createInvite(String gid, String by, JsonObject recipient)
    {
        String email = required(recipient == null ? new JsonObject() : recipient, "email");
        JsonObject user = s.userByEmail(email);
        if (user != null && s.isMember(Json.str(user, "id"), gid))
            throw new Fail(409, "Conflict", email + " is already a member of this group");
        for (JsonObject inv : s.invites.values())
            if (gid.equals(Json.str(inv, "groupId")) && email.equalsIgnoreCase(Json.str(inv, "email")) && Json.bool(inv, "valid", false))
                throw new Fail(409, "Conflict", email + " is already invited");
        String id = s.newId("i");
        String name = Json.str(recipient, "name");
        JsonObject inv = Json.obj("id", id, "token", Store.secret(96), "groupId", gid, "name", name == null ? email : name,
                "email", email, "createdBy", by, "valid", true, "createdAt", Store.now());
        s.invites.put(id, inv);
        return inv;
    }

    private void sendInvite(JsonObject inv)
    {
        String group = Json.str(s.groups.get(Json.str(inv, "groupId")), "name");
        s.email(Json.str(inv, "email"), s.nameOf(Json.str(inv, "createdBy")) + " invites you to " + group,
                APP_URL + "/app/#/invite/" + Json.str(inv, "token"));
    }

    private JsonObject inviteView(JsonObject inv)
    {
        return Json.obj("id", Json.str(inv, "id"), "token", Json.str(inv, "token"), "valid", Json.bool(inv, "valid", false),
                "organization", s.orgRef(Json.str(inv, "groupId")), "createdBy", s.ref(Json.str(inv, "createdBy")),
                "recipient", Json.obj("name", Json.str(inv, "name"), "email", Json.str(inv, "email")));
    }

    private JsonObject requests(Predicate<JsonObject> which)
    {
        JsonArray list = new JsonArray();
        for (JsonObject req : s.groupCodes.values())
            if ("pending".equals(Json.str(req, "status")) && which.test(req))
                list.add(requestView(req));
        return Json.obj("groupCodes", list);
    }

    private JsonObject requestView(JsonObject req)
    {
        String requester = Json.str(req, "requesterId");
        return Json.obj("id", Json.str(req, "id"), "status", Json.str(req, "status"), "organization", s.orgRef(Json.str(req, "groupId")),
                "requester", Json.obj("id", requester, "name", s.nameOf(requester), "email", Json.str(s.users.get(requester), "username")),
                "meta", Json.meta(Json.lng(req, "createdAt"), Json.lng(req, "createdAt")));
    }

    // ------------------------------------------------------------------ fliers and their content

    private JsonObject editableFlier(Req r)
    {
        JsonObject f = need(s.fliers, r.p("fid"), "Flier");
        if (!s.canEdit(r.me, f))
            throw forbidden("Not your flier");
        return f;
    }

    private void fliers(FlierServer srv)
    {
        srv.secure("GET", "/fliers/{fid}", r -> s.flierView(need(s.fliers, r.p("fid"), "Flier")));
        srv.secure("PATCH", "/fliers/{fid}", r ->
        {
            JsonObject f = editableFlier(r);
            JsonElement image = r.body.get("image");
            if (image != null && !image.isJsonNull())
            {
                String id = image.isJsonObject() ? Json.str(image.getAsJsonObject(), "id") : image.getAsString();
                f.addProperty("imageId", need(s.files, id, "File").get("id").getAsString());
            }
            Json.copy(r.body, f, "name", "keywords");
            return s.flierView(f);
        });
        srv.secure("DELETE", "/fliers/{fid}", r ->
        {
            JsonObject f = editableFlier(r);
            if ("user".equals(Json.str(f, "ownerType")))
                throw bad("A personal flier cannot be deleted");
            s.fliers.remove(r.p("fid"));
            return ok();
        });
        srv.secure("PATCH", "/fliers/{fid}/style", r ->
        {
            JsonObject f = editableFlier(r);
            Json.copy(r.body, f, "baseColor", "keywords");
            if (r.body.has("contentOrder"))
            {
                Set<String> order = new LinkedHashSet<>();
                for (JsonElement e : Json.array(r.body, "contentOrder"))
                    if (s.contentItem(f, e.getAsString()) != null)
                        order.add(e.getAsString());
                for (JsonElement c : f.getAsJsonArray("content"))
                    order.add(Json.str(c.getAsJsonObject(), "id"));
                f.add("contentOrder", Json.arr(order));
            }
            return s.flierView(f);
        });
        srv.secure("POST", "/groups/{gid}/fliers", r ->
        {
            adminGroup(r);
            JsonObject f = s.createFlier(required(r.body, "name"), "group", r.p("gid"));
            s.pushAll(s.membersOf(r.p("gid")), r.me, "Flier.Group.Updated", true, "id", r.p("gid"));
            return s.flierView(f);
        });
        srv.secure("POST", "/fliers/{fid}/content", r ->
        {
            JsonObject f = editableFlier(r);
            String type = required(r.body, "type");
            JsonObject item = Json.obj("id", s.newId("c"), "type", type);
            if (type.equals("youtubeLink"))
                item.addProperty("url", required(r.body, "url"));
            else if (type.equals("sharedFile"))
                item.addProperty("fileId", need(s.files, Json.str(r.body, "fileId"), "File").get("id").getAsString());
            else
                throw bad("type must be youtubeLink or sharedFile");
            Json.copy(r.body, item, "caption", "title");
            s.addContent(f, item);
            return s.contentView(item);
        });
        srv.secure("PUT", "/fliers/{fid}/content/{cid}", r ->
        {
            JsonObject f = editableFlier(r);
            JsonObject item = s.contentItem(f, r.p("cid"));
            if (item == null)
                throw notFound("Content");
            String type = Json.str(item, "type");
            if (type.equals("details"))
                Json.copy(r.body, item, "name", "url", "description", "email", "jobTitle", "worksFor", "address", "phones", "img");
            else if (type.equals("youtubeLink"))
                Json.copy(r.body, item, "url", "caption");
            else
            {
                if (Json.str(r.body, "fileId") != null)
                    item.addProperty("fileId", need(s.files, Json.str(r.body, "fileId"), "File").get("id").getAsString());
                Json.copy(r.body, item, "caption", "title");
            }
            return s.contentView(item);
        });
        srv.secure("DELETE", "/fliers/{fid}/content/{cid}", r ->
        {
            JsonObject f = editableFlier(r);
            JsonObject item = s.contentItem(f, r.p("cid"));
            if (item == null)
                throw notFound("Content");
            f.getAsJsonArray("content").remove(item);
            JsonArray order = new JsonArray();
            for (JsonElement e : f.getAsJsonArray("contentOrder"))
                if (!e.getAsString().equals(r.p("cid")))
                    order.add(e);
            f.add("contentOrder", order);
            return ok();
        });
    }

    // ------------------------------------------------------------------ files and uploads

    private void files(FlierServer srv)
    {
        srv.secure("POST", "/users/{uid}/files", r -> newFile(r, "user", uid(r)));
        srv.secure("POST", "/groups/{gid}/files", r ->
        {
            memberGroup(r);
            return newFile(r, "group", r.p("gid"));
        });
        srv.secure("PATCH", "/users/{uid}/files/{fileId}", r -> verifyFile(r, uid(r)));
        srv.secure("PATCH", "/groups/{gid}/files/{fileId}", r ->
        {
            memberGroup(r);
            return verifyFile(r, r.p("gid"));
        });
        srv.open("PUT", "/uploads/{fileId}", r ->
        {
            JsonObject f = need(s.files, r.p("fileId"), "Upload");
            s.fileBytes.put(r.p("fileId"), r.raw);
            f.addProperty("size", r.raw.length);
            if (r.contentType != null)
                f.addProperty("encodingFormat", r.contentType);
            return ok();
        });
        srv.open("GET", "/files/{fileId}/content", this::fileBytes);
        srv.open("GET", "/files/{fileId}/thumb", this::fileBytes);
        srv.open("GET", "/files/{fileId}/thumb/{width}", this::fileBytes);
    }

    private JsonObject newFile(Req r, String ownerType, String ownerId)
    {
        String id = s.newId("file");
        String type = Json.str(r.body, "contentType");
        s.files.put(id, Json.obj("id", id, "ownerType", ownerType, "ownerId", ownerId, "originalFilename", required(r.body, "name"),
                "encodingFormat", type == null ? "application/octet-stream" : type, "size", Json.lng(r.body, "size"),
                "uploaded", false, "uploadedBy", r.me));
        return Json.obj("fileId", id, "signedRequest", Json.obj("signedUrl", s.base + "/uploads/" + id));
    }

    private JsonObject verifyFile(Req r, String ownerId)
    {
        JsonObject f = need(s.files, r.p("fileId"), "File");
        if (!ownerId.equals(Json.str(f, "ownerId")))
            throw notFound("File");
        if (!s.fileBytes.containsKey(r.p("fileId")))
            throw bad("The file has not been uploaded");
        f.addProperty("uploaded", Json.bool(r.body, "uploaded", true));
        return s.fileView(r.p("fileId"));
    }

    private Res fileBytes(Req r)
    {
        byte[] bytes = s.fileBytes.get(r.p("fileId"));
        if (bytes == null)
            throw notFound("File");
        return new Res(200, bytes, Json.str(s.files.get(r.p("fileId")), "encodingFormat"));
    }

    // ------------------------------------------------------------------ events, registrations, guests

    private JsonObject event(Req r)
    {
        JsonObject e = need(s.events, r.p("eid"), "Event");
        if (!r.p("gid").equals(Json.str(e, "groupId")))
            throw notFound("Event");
        return e;
    }

    private void setEventFields(JsonObject e, JsonObject body)
    {
        Json.copy(body, e, "status", "name", "alternateName", "description", "url", "startDate", "doorTime", "endDate",
                "rsvpDate", "duration", "location", "venue", "geoLocation", "areGuestsAllowed");
        if (body.has("files"))
        {
            JsonArray ids = new JsonArray();
            for (JsonElement f : Json.array(body, "files"))
            {
                String id = f.isJsonObject() ? Json.str(f.getAsJsonObject(), "id") : f.getAsString();
                if (s.files.containsKey(id))
                    ids.add(id);
            }
            e.add("fileIds", ids);
        }
        if (Json.lng(e, "startDate") == null || Json.lng(e, "endDate") == null)
            throw bad("startDate and endDate are required");
        if (Json.str(e, "name") == null || Json.str(e, "name").trim().isEmpty())
            throw bad("name is required");
        touch(e);
    }

    private JsonObject eventView(JsonObject e)
    {
        JsonObject v = e.deepCopy();
        v.remove("fileIds");
        v.remove("createdAt");
        v.remove("updatedAt");
        v.add("files", s.fileViews(Json.array(e, "fileIds")));
        v.add("organizer", Json.obj("name", Json.str(s.groups.get(Json.str(e, "groupId")), "name")));
        v.add("meta", Json.meta(Json.lng(e, "createdAt"), Json.lng(e, "updatedAt")));
        return v;
    }

    private JsonObject registrationView(JsonObject reg)
    {
        JsonObject v = reg.deepCopy();
        v.remove("createdAt");
        v.remove("updatedAt");
        v.addProperty("registrantName", s.nameOf(Json.str(reg, "registrantId")));
        v.add("meta", Json.meta(Json.lng(reg, "createdAt"), Json.lng(reg, "updatedAt")));
        return v;
    }

    private JsonObject registrationsOf(Predicate<JsonObject> which)
    {
        JsonArray list = new JsonArray();
        for (JsonObject reg : s.registrations.values())
            if (which.test(reg))
                list.add(registrationView(reg));
        return Json.obj("registrations", list);
    }

    private JsonObject myRegistration(Req r)
    {
        uid(r);
        JsonObject reg = need(s.registrations, r.p("rid"), "Registration");
        if (!r.me.equals(Json.str(reg, "registrantId")))
            throw notFound("Registration");
        return reg;
    }

    private JsonObject guest(JsonObject reg, String aid)
    {
        for (JsonElement g : Json.array(reg, "guests"))
            if (aid.equals(Json.str(g.getAsJsonObject(), "id")))
                return g.getAsJsonObject();
        throw notFound("Guest");
    }

    private static String status(JsonObject body)
    {
        String status = Json.str(body, "status");
        if (!REG_STATUSES.contains(status))
            throw bad("status must be undecided, accepted or declined");
        return status;
    }

    private boolean inRange(JsonObject e, Req r)
    {
        long from = Long.parseLong(r.p("from"));
        long to = Long.parseLong(r.p("to"));
        return Json.lng(e, "endDate") >= from && Json.lng(e, "startDate") <= to;
    }

    private void events(FlierServer srv)
    {
        srv.secure("GET", "/users/{uid}/calendar/registrations/{from}/{to}", r ->
        {
            String me = uid(r);
            return registrationsOf(reg ->
            {
                JsonObject e = s.events.get(Json.str(reg, "eventId"));
                return me.equals(Json.str(reg, "registrantId")) && e != null && s.isMember(me, Json.str(e, "groupId")) && inRange(e, r);
            });
        });
        srv.secure("GET", "/users/{uid}/calendar/groupEvents/{from}/{to}", r ->
        {
            String me = uid(r);
            String status = r.query.get("status");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject e : s.events.values())
            {
                String st = Json.str(e, "status");
                boolean wanted = status == null || status.equals(st) || status.equals("ok") && !"canceled".equals(st);
                if (wanted && s.isMember(me, Json.str(e, "groupId")) && inRange(e, r))
                    found.add(eventView(e));
            }
            found.sort(Comparator.comparingLong(e -> Json.lng(e, "startDate")));
            return Json.page("events", found, r.path, r.query, 500);
        });
        srv.secure("POST", "/groups/{gid}/calendar/events", r ->
        {
            JsonObject g = adminGroup(r);
            String id = s.newId("e");
            JsonObject e = Json.obj("id", id, "type", "Event", "status", "ok", "groupId", r.p("gid"), "areGuestsAllowed", false,
                    "createdAt", Store.now());
            setEventFields(e, r.body);
            s.events.put(id, e);
            s.pushAll(s.membersOf(r.p("gid")), r.me, "Flier.Group.Calendar.Event.Added", false, "id", id, "groupId", r.p("gid"),
                    "status", Json.str(e, "status"), "message", Json.str(g, "name") + ": " + Json.str(e, "name"));
            return eventView(e);
        });
        srv.secure("PATCH", "/groups/{gid}/calendar/events/{eid}", r ->
        {
            JsonObject g = adminGroup(r);
            JsonObject e = event(r);
            setEventFields(e, r.body);
            s.pushAll(s.membersOf(r.p("gid")), r.me, "Flier.Group.Calendar.Event.Updated", false, "id", r.p("eid"), "groupId", r.p("gid"),
                    "status", Json.str(e, "status"), "message", Json.str(g, "name") + ": " + Json.str(e, "name") + " was updated");
            return eventView(e);
        });
        srv.secure("GET", "/groups/{gid}/calendar/events/{eid}/registrations", r ->
        {
            memberGroup(r);
            event(r);
            return registrationsOf(reg -> r.p("eid").equals(Json.str(reg, "eventId")));
        });
        srv.secure("POST", "/groups/{gid}/calendar/events/{eid}/registrations", r ->
        {
            memberGroup(r);
            JsonObject e = event(r);
            String status = status(r.body);
            Long rsvp = Json.lng(e, "rsvpDate");
            if (rsvp != null && rsvp > 0 && Store.now() > rsvp)
                throw bad("The RSVP date of this event has passed");
            for (JsonObject reg : s.registrations.values())
                if (r.p("eid").equals(Json.str(reg, "eventId")) && r.me.equals(Json.str(reg, "registrantId")))
                {
                    reg.addProperty("status", status);
                    touch(reg);
                    return registrationView(reg);
                }
            String id = s.newId("r");
            long t = Store.now();
            JsonObject reg = Json.obj("id", id, "eventId", r.p("eid"), "status", status, "verifiedStatus", "undecided",
                    "registrantId", r.me, "guests", new JsonArray(), "deactivated", false, "createdAt", t, "updatedAt", t);
            s.registrations.put(id, reg);
            return registrationView(reg);
        });
        srv.secure("PATCH", "/users/{uid}/calendar/registrations/{rid}", r ->
        {
            JsonObject reg = myRegistration(r);
            reg.addProperty("status", status(r.body));
            touch(reg);
            return registrationView(reg);
        });
        srv.secure("POST", "/users/{uid}/calendar/registrations/{rid}/guests", r ->
        {
            JsonObject reg = myRegistration(r);
            JsonObject e = s.events.get(Json.str(reg, "eventId"));
            if (!Json.bool(e, "areGuestsAllowed", false))
                throw bad("Guests are not allowed at this event");
            JsonObject guest = Json.obj("id", s.newId("a"), "name", required(r.body, "name"), "status", "accepted",
                    "verifiedStatus", "undecided");
            Json.copy(r.body, guest, "email", "worksFor");
            reg.getAsJsonArray("guests").add(guest);
            touch(reg);
            if (Json.str(guest, "email") != null && !Json.str(guest, "email").isEmpty())
                s.email(Json.str(guest, "email"), s.nameOf(r.me) + " invites you to " + Json.str(e, "name"),
                        Json.str(e, "name") + " (" + Json.str(s.groups.get(Json.str(e, "groupId")), "name") + ")");
            return guest;
        });
        srv.secure("PUT", "/users/{uid}/calendar/registrations/{rid}/guests/{aid}", r ->
        {
            JsonObject reg = myRegistration(r);
            JsonObject guest = guest(reg, r.p("aid"));
            Json.copy(r.body, guest, "name", "email", "worksFor");
            touch(reg);
            return guest;
        });
        srv.secure("DELETE", "/users/{uid}/calendar/registrations/{rid}/guests/{aid}", r ->
        {
            JsonObject reg = myRegistration(r);
            reg.getAsJsonArray("guests").remove(guest(reg, r.p("aid")));
            touch(reg);
            return ok();
        });
        srv.secure("POST", "/groups/{gid}/calendar/events/{eid}/registrations/checkin", r ->
        {
            adminGroup(r);
            event(r);
            for (JsonElement a : Json.array(r.body, "attendees"))
            {
                String id = Json.str(a.getAsJsonObject(), "id");
                boolean isGuest = Json.bool(a.getAsJsonObject(), "guest", false);
                for (JsonObject reg : s.registrations.values())
                {
                    if (!r.p("eid").equals(Json.str(reg, "eventId")))
                        continue;
                    JsonObject who = null;
                    if (!isGuest && id != null && id.equals(Json.str(reg, "registrantId")))
                        who = reg;
                    for (JsonElement g : Json.array(reg, "guests"))
                        if (isGuest && id != null && id.equals(Json.str(g.getAsJsonObject(), "id")))
                            who = g.getAsJsonObject();
                    if (who != null)
                    {
                        who.addProperty("verifiedStatus", "accepted");
                        touch(reg);
                        s.push(Json.str(reg, "registrantId"), "Flier.Group.Calendar.Event.Guest.Updated", true,
                                "registrationId", Json.str(reg, "id"), "eventId", r.p("eid"));
                    }
                }
            }
            return registrationsOf(reg -> r.p("eid").equals(Json.str(reg, "eventId")));
        });
    }

    // ------------------------------------------------------------------ conversations and messages

    private JsonObject participant(JsonObject conv, String userId)
    {
        for (JsonElement p : Json.array(conv, "participants"))
            if (userId.equals(Json.str(p.getAsJsonObject(), "id")))
                return p.getAsJsonObject();
        return null;
    }

    private JsonObject myConversation(Req r)
    {
        JsonObject c = need(s.conversations, r.p("cid"), "Conversation");
        if (participant(c, r.me) == null)
            throw forbidden("Not a participant of this conversation");
        return c;
    }

    private List<JsonObject> messagesOf(String cid)
    {
        return s.messages.computeIfAbsent(cid, k -> new ArrayList<>());
    }

    private JsonObject conversationView(JsonObject c)
    {
        JsonArray ps = new JsonArray();
        for (JsonElement p : Json.array(c, "participants"))
        {
            JsonObject v = p.getAsJsonObject().deepCopy();
            v.addProperty("name", s.nameOf(Json.str(v, "id")));
            ps.add(v);
        }
        List<JsonObject> msgs = messagesOf(Json.str(c, "id"));
        long created = Json.lng(c, "createdAt");
        long last = msgs.isEmpty() ? created : Json.lng(Json.child(msgs.get(msgs.size() - 1), "meta"), "createdAt");
        return Json.obj("id", Json.str(c, "id"), "topic", Json.str(c, "topic"), "creatorId", Json.str(c, "creatorId"),
                "creatorName", s.nameOf(Json.str(c, "creatorId")), "groupId", Json.str(c, "groupId"), "participants", ps,
                "lastMessage", msgs.isEmpty() ? null : msgs.get(msgs.size() - 1).deepCopy(), "meta", Json.meta(created, last));
    }

    private JsonObject newConversation(Req r, Set<String> members, String groupId)
    {
        for (JsonElement p : Json.array(r.body, "participants"))
        {
            if (p.isJsonNull() || !s.users.containsKey(p.getAsString()))
                throw bad("Unknown participant " + p);
            members.add(p.getAsString());
        }
        members.add(r.me);
        if (members.size() < 2)
            throw bad("A conversation needs another participant");
        JsonArray ps = new JsonArray();
        for (String m : members)
            ps.add(Json.obj("id", m, "display", true));
        String id = s.newId("conv");
        JsonObject c = Json.obj("id", id, "topic", Json.str(r.body, "topic"), "creatorId", r.me, "groupId", groupId,
                "participants", ps, "createdAt", Store.now());
        s.conversations.put(id, c);
        return conversationView(c);
    }

    private void conversations(FlierServer srv)
    {
        srv.secure("GET", "/conversations", r ->
        {
            String with = r.query.get("participants");
            String state = r.query.get("state");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : s.conversations.values())
            {
                JsonObject me = participant(c, r.me);
                if (me == null)
                    continue;
                List<JsonObject> msgs = messagesOf(Json.str(c, "id"));
                boolean wanted;
                if (with != null)
                    wanted = Json.str(c, "groupId") == null && Json.array(c, "participants").size() == 2 && participant(c, with) != null;
                else
                    // "read" lists every conversation of the user (the app asks for no other state); "unread" those
                    // whose last message the user has not read.
                    wanted = !msgs.isEmpty() && (!"unread".equals(state)
                            || !Json.str(msgs.get(msgs.size() - 1), "id").equals(Json.str(me, "lastReadMessageId")));
                if (wanted)
                    found.add(conversationView(c));
            }
            found.sort(Comparator.comparingLong((JsonObject c) -> Json.lng(Json.child(c, "meta"), "updatedAt")).reversed());
            return Json.page("conversations", found, r.path, r.query, 20);
        });
        srv.secure("GET", "/conversations/{cid}", r -> conversationView(myConversation(r)));
        srv.secure("POST", "/conversations", r -> newConversation(r, new LinkedHashSet<>(), null));
        srv.secure("POST", "/groups/{gid}/conversations", r ->
        {
            memberGroup(r);
            return newConversation(r, new LinkedHashSet<>(s.membersOf(r.p("gid"))), r.p("gid"));
        });
        srv.secure("PATCH", "/conversations/{cid}/topic", r ->
        {
            JsonObject c = myConversation(r);
            c.addProperty("topic", Json.str(r.body, "topic"));
            return conversationView(c);
        });
        srv.secure("PUT", "/conversations/{cid}/participants/{pid}", r ->
        {
            JsonObject c = myConversation(r);
            if (!r.me.equals(r.p("pid")))
                throw forbidden("Only your own participation can be changed");
            JsonObject me = participant(c, r.me);
            if (r.body.has("display") && !r.body.get("display").isJsonNull())
                me.addProperty("display", r.body.get("display").getAsBoolean());
            // The read marker only moves forward: an older id sent back (e.g. with a mute) does not undo a newer one.
            String read = Json.str(r.body, "lastReadMessageId");
            List<JsonObject> msgs = messagesOf(r.p("cid"));
            int at = indexOf(msgs, read);
            if (at >= 0 && at >= indexOf(msgs, Json.str(me, "lastReadMessageId")))
                me.addProperty("lastReadMessageId", read);
            JsonObject v = me.deepCopy();
            v.addProperty("name", s.nameOf(r.me));
            return v;
        });
        srv.secure("GET", "/conversations/{cid}/messages", r ->
        {
            myConversation(r);
            List<JsonObject> msgs = new ArrayList<>(messagesOf(r.p("cid")));
            Collections.reverse(msgs);
            return Json.page("messages", msgs, r.path, r.query, 20);
        });
        srv.secure("POST", "/conversations/{cid}/messages", r ->
        {
            JsonObject c = myConversation(r);
            String body = Json.str(r.body, "body");
            if (body == null || body.isEmpty())
                throw bad("body is required");
            long t = Store.now();
            String id = s.newId("m");
            JsonObject msg = Json.obj("id", id, "conversationId", r.p("cid"), "sender", r.me, "senderName", s.nameOf(r.me),
                    "body", body, "meta", Json.meta(t, t));
            messagesOf(r.p("cid")).add(msg);
            participant(c, r.me).addProperty("lastReadMessageId", id);
            for (JsonElement p : Json.array(c, "participants"))
            {
                String other = Json.str(p.getAsJsonObject(), "id");
                if (!other.equals(r.me))
                    s.push(other, "Flier.Conversation.Message.Added", !Json.bool(p.getAsJsonObject(), "display", true),
                            "conversationId", r.p("cid"), "id", id, "sender", r.me, "senderName", s.nameOf(r.me),
                            "body", body, "message", s.nameOf(r.me) + ": " + body);
            }
            return msg;
        });
        srv.secure("GET", "/conversations/{cid}/messages/{mid}", r ->
        {
            myConversation(r);
            List<JsonObject> msgs = messagesOf(r.p("cid"));
            int at = indexOf(msgs, r.p("mid"));
            if (at < 0)
                throw notFound("Message");
            return msgs.get(at);
        });
    }

    private static int indexOf(List<JsonObject> msgs, String id)
    {
        for (int i = 0; i < msgs.size(); i++)
            if (Json.str(msgs.get(i), "id").equals(id))
                return i;
        return -1;
    }

    // ------------------------------------------------------------------ posts, reactions, receivers

    /** Whether the user owns (or administers) the flier with this id. */
    private boolean ownsFlier(String userId, String flierId)
    {
        JsonObject f = flierId == null ? null : s.fliers.get(flierId);
        return f != null && s.canEdit(userId, f);
    }

    private String flierIdOf(JsonObject post)
    {
        return Json.str(Json.child(post, "flier"), "id");
    }

    /**
     * Who sees a post: its creator and the creator's contacts; for a share post also the flier's owners;
     * a system reaction post only the user it was made for.
     */
    private Set<String> audience(JsonObject post)
    {
        Set<String> who = new LinkedHashSet<>();
        if (post.has("_to"))
        {
            who.add(Json.str(post, "_to"));
            return who;
        }
        String creator = Json.str(Json.child(post, "creator"), "id");
        who.add(creator);
        who.addAll(s.contactsOf(creator));
        if ("shareFlierPost".equals(Json.str(post, "type")))
        {
            JsonObject f = s.fliers.get(flierIdOf(post));
            if (f != null)
                who.addAll("user".equals(Json.str(f, "ownerType")) ? Arrays.asList(Json.str(f, "ownerId")) : s.adminsOf(Json.str(f, "ownerId")));
        }
        return who;
    }

    private JsonObject visiblePost(Req r)
    {
        JsonObject p = need(s.posts, r.p("pid"), "Post");
        if (!audience(p).contains(r.me))
            throw notFound("Post");
        return p;
    }

    private static JsonObject postView(JsonObject p)
    {
        JsonObject v = p.deepCopy();
        v.remove("_to");
        return v;
    }

    private JsonObject postPage(Req r, Predicate<JsonObject> which)
    {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : s.posts.values())
            if (audience(p).contains(r.me) && which.test(p))
                found.add(postView(p));
        found.sort(NEWEST);
        return Json.page("posts", found, r.path, r.query, 20);
    }

    private static JsonObject receiver(JsonObject into, JsonObject from)
    {
        Json.copy(from, into, "name", "email", "worksFor", "jobTitle", "note");
        JsonObject phones = Json.child(from, "phones");
        if (phones != null)
        {
            JsonObject mine = Json.child(into, "phones");
            Json.copy(phones, mine, "mobile", "direct", "office", "fax");
        }
        return into;
    }

    private static String snippet(JsonObject post)
    {
        String text = Json.str(post, "message");
        if (text == null)
            text = Json.str(Json.child(post, "flier"), "name");
        text = text == null ? "" : text;
        return text.length() > 80 ? text.substring(0, 80) : text;
    }

    private void posts(FlierServer srv)
    {
        srv.secure("GET", "/posts", r -> postPage(r, p -> true));
        srv.secure("GET", "/posts/type/{type}", r ->
        {
            String type = r.p("type");
            if (type.equals("myPosts"))
                return postPage(r, p -> !p.has("_to") && r.me.equals(Json.str(Json.child(p, "creator"), "id")));
            boolean unread = "unread".equals(r.query.get("state"));
            return postPage(r, p -> type.equals(Json.str(p, "type"))
                    && (!unread || ownsFlier(r.me, flierIdOf(p)) && Json.lng(p, "lastSeen") == null));
        });
        srv.secure("GET", "/posts/fliers/{fid}", r -> postPage(r, p -> "shareFlierPost".equals(Json.str(p, "type"))
                && r.p("fid").equals(flierIdOf(p))));
        srv.secure("GET", "/posts/{pid}", r -> postView(visiblePost(r)));
        srv.secure("POST", "/posts", r ->
        {
            String type = required(r.body, "type");
            long t = Store.now();
            JsonObject post = Json.obj("id", s.newId("p"), "type", type, "creator", s.ref(r.me), "meta", Json.meta(t, t),
                    "deactivated", false, "reactions", new JsonArray(), "lastSeen", Json.lng(r.body, "lastSeen"));
            String body;
            if (type.equals("shareFlierPost"))
            {
                JsonObject f = need(s.fliers, Json.str(r.body, "flierId"), "Flier");
                JsonObject given = Json.child(r.body, "receiver");
                if (given == null)
                    throw bad("receiver is required");
                JsonObject rec = receiver(Json.obj("id", s.newId("rec"), "phones", new JsonObject()), given);
                JsonObject user = s.userByEmail(Json.str(rec, "email"));
                Json.put(rec, "userId", user == null ? null : Json.str(user, "id"));
                Json.put(post, "flier", s.simpleFlier(f));
                Json.put(post, "receiver", rec);
                Json.put(post, "urlId", Json.str(r.body, "urlId"));
                Json.put(post, "openCount", 0);
                Json.put(post, "leadRating", 0);
                Json.put(post, "leadDevelopment", 0);
                Json.put(post, "leadText", "");
                Json.put(post, "leadOutcome", Json.obj("amount", 0, "currency", ""));
                Json.put(post, "files", new JsonArray());
                body = s.nameOf(r.me) + " shared " + Json.str(f, "name") + " with " + Json.str(rec, "name");
            }
            else if (type.equals("searchingPost") || type.equals("offeringPost") || type.equals("celebratingPost"))
            {
                Json.put(post, "message", required(r.body, "message"));
                if (!type.equals("celebratingPost"))
                    Json.copy(r.body, post, "reward");
                post.add("files", s.fileViews(Json.array(r.body, "files")));
                body = s.nameOf(r.me) + ": " + Json.str(post, "message");
            }
            else
                throw bad("Unknown post type " + type);
            s.posts.put(Json.str(post, "id"), post);
            s.pushAll(new ArrayList<>(audience(post)), r.me, "Flier.Post.Created", false,
                    "post", Json.obj("id", Json.str(post, "id")).toString(), "body", body);
            return postView(post);
        });
        srv.secure("PATCH", "/posts/{pid}", r ->
        {
            JsonObject p = visiblePost(r);
            if (Json.lng(r.body, "lastSeen") != null)
                p.addProperty("lastSeen", Json.lng(r.body, "lastSeen"));
            // The sender and the flier's owners (who follow the lead in its share history) edit it.
            if (r.me.equals(Json.str(Json.child(p, "creator"), "id")) || ownsFlier(r.me, flierIdOf(p)))
            {
                if (r.body.has("deactivated") && !r.body.get("deactivated").isJsonNull())
                    p.addProperty("deactivated", r.body.get("deactivated").getAsBoolean());
                if (!"shareFlierPost".equals(Json.str(p, "type")))
                    Json.copy(r.body, p, "message", "reward");
                else
                {
                    Json.copy(r.body, p, "leadRating", "leadDevelopment", "leadText", "leadOutcome");
                    if (Json.child(r.body, "receiver") != null)
                        receiver(Json.child(p, "receiver"), Json.child(r.body, "receiver"));
                }
                if (r.body.has("files"))
                    p.add("files", s.fileViews(Json.array(r.body, "files")));
            }
            long t = Store.now();
            Json.child(p, "meta").addProperty("updatedAt", String.valueOf(t));
            s.pushAll(new ArrayList<>(audience(p)), r.me, "Flier.Post.Updated", true, "post", Json.obj("id", r.p("pid")).toString());
            return postView(p);
        });
        srv.secure("POST", "/posts/{pid}/reactions", r ->
        {
            JsonObject p = visiblePost(r);
            String typeText = Json.str(r.body, "type");
            int type = typeText == null ? -1 : (int) Double.parseDouble(typeText);
            if (type < 0 || type > 2)
                throw bad("type must be 0, 1 or 2");
            for (JsonElement e : Json.array(p, "reactions"))
                if (type == e.getAsJsonObject().get("type").getAsInt() && r.me.equals(Json.str(Json.child(e.getAsJsonObject(), "creator"), "id")))
                    throw new Fail(409, "Conflict", "You have already reacted so");
            long t = Store.now();
            JsonObject reaction = Json.obj("id", s.newId("x"), "type", type, "message", Json.str(r.body, "message"),
                    "creator", s.ref(r.me), "post", Json.obj("id", r.p("pid"), "messageSnippet", snippet(p)), "meta", Json.meta(t, t));
            p.getAsJsonArray("reactions").add(reaction);
            String creator = Json.str(Json.child(p, "creator"), "id");
            // A like only counts on the post; help and interest also tell the post's creator.
            if (type != 0 && !creator.equals(r.me))
            {
                String text = s.nameOf(r.me) + (type == 1 ? " can help with" : " is interested in") + " your post";
                JsonObject system = Json.obj("id", s.newId("p"), "type", "systemReactionAdded", "creator", s.ref(r.me),
                        "meta", Json.meta(t, t), "deactivated", false, "reactions", new JsonArray(), "reaction", reaction.deepCopy(),
                        "defaultMessage", text, "_to", creator);
                s.posts.put(Json.str(system, "id"), system);
                s.push(creator, "Flier.Reaction.Created", false, "reaction", reaction.toString(), "body", text);
            }
            return reaction;
        });
        srv.secure("DELETE", "/posts/{pid}/reactions/{rid}", r ->
        {
            JsonObject p = visiblePost(r);
            JsonObject found = null;
            for (JsonElement e : Json.array(p, "reactions"))
                if (r.p("rid").equals(Json.str(e.getAsJsonObject(), "id")))
                    found = e.getAsJsonObject();
            if (found == null)
                throw notFound("Reaction");
            if (!r.me.equals(Json.str(Json.child(found, "creator"), "id")))
                throw forbidden("Not your reaction");
            p.getAsJsonArray("reactions").remove(found);
            s.posts.values().removeIf(o -> r.p("rid").equals(Json.str(Json.child(o, "reaction"), "id")));
            return ok();
        });
        srv.secure("PATCH", "/receivers/{rid}", r ->
        {
            for (JsonObject p : s.posts.values())
            {
                JsonObject rec = Json.child(p, "receiver");
                if (rec != null && r.p("rid").equals(Json.str(rec, "id")) && r.me.equals(Json.str(Json.child(p, "creator"), "id")))
                    return receiver(rec, r.body);
            }
            throw notFound("Receiver");
        });
    }

    // ------------------------------------------------------------------ devices, app versions, short URLs, videos

    private void others(FlierServer srv)
    {
        srv.secure("POST", "/devices", r ->
        {
            String token = required(r.body, "token");
            for (List<JsonObject> ds : s.devices.values())
                ds.removeIf(d -> token.equals(Json.str(d, "token")));
            JsonObject d = Json.obj("name", Json.str(r.body, "name"), "token", token, "platform", Json.str(r.body, "platform"),
                    "epHash", Store.sha(token).substring(0, 24));
            s.devices.computeIfAbsent(r.me, k -> new ArrayList<>()).add(d);
            return Json.obj("epHash", Json.str(d, "epHash"));
        });
        srv.secure("GET", "/devices/appVersions", r -> Json.obj("android", s.appVersions.deepCopy()));
        srv.secure("POST", "/urls", r ->
        {
            String url = required(r.body, "url");
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                throw bad("url must be an http(s) URL");
            String code = null;
            for (Map.Entry<String, String> e : s.shortUrls.entrySet())
                if (e.getValue().equals(url))
                    code = e.getKey();
            if (code == null)
            {
                do
                    code = Store.secret(40);
                while (s.shortUrls.containsKey(code));
                s.shortUrls.put(code, url);
            }
            return Json.obj("url", s.base + "/u/" + code);
        });
        srv.open("GET", "/u/{code}", r ->
        {
            String url = s.shortUrls.get(r.p("code"));
            if (url == null)
                throw notFound("Short link");
            Res res = new Res(302, null, null);
            res.headers.put("Location", url);
            return res;
        });
        srv.open("POST", "/api/v2/requests.json", r ->
        {
            // A support request, as the Zendesk stand-in's feedback form sends it to the support account.
            JsonObject request = Json.child(r.body, "request");
            JsonObject requester = Json.child(request, "requester");
            String message = Json.str(Json.child(request, "comment"), "body");
            if (requester == null || message == null || message.trim().isEmpty())
                throw bad("a request needs a requester and a comment");
            Map<String, String> m = new LinkedHashMap<>();
            m.put("name", Json.str(requester, "name"));
            m.put("email", Json.str(requester, "email"));
            m.put("message", message);
            s.supportRequests.add(m);
            // Zendesk answers with the whole created request, including a numeric id. This stub
            // returns only an id, a string made by newId, and keeps nothing of the request but the
            // requester's name and email and the comment text.
            return Json.obj("request", Json.obj("id", s.newId("r")));
        });
        // Unlike the YouTube Data API's search, this endpoint needs no API key, reads only q and
        // maxResults, keeps catalogue order instead of ranking by relevance, and returns a single
        // page with no nextPageToken. A video matches only when every whitespace-separated word of
        // q occurs in its title, description or channel title, so an empty q matches every video.
        srv.open("GET", "/youtube/v3/search", r ->
        {
            String q = r.query.getOrDefault("q", "").toLowerCase();
            // Any integer is accepted, while the real API allows only 0 to 50. A value that is not
            // a number throws NumberFormatException here.
            int max = Integer.parseInt(r.query.getOrDefault("maxResults", "5"));
            JsonArray items = new JsonArray();
            for (JsonElement e : videos())
            {
                JsonObject v = e.getAsJsonObject();
                String text = (Json.str(v, "title") + " " + Json.str(v, "description") + " " + Json.str(v, "channelTitle")).toLowerCase();
                boolean all = true;
                for (String word : q.split("\\s+"))
                    all &= text.contains(word);
                if (all && items.size() < max)
                {
                    String id = Json.str(v, "videoId");
                    JsonObject thumb = Json.obj("url", s.base + "/youtube/thumb/" + id);
                    // All three sizes point at the same 320×180 image, whereas YouTube serves
                    // 120×90, 320×180 and 480×360 images for default, medium and high.
                    JsonObject thumbs = Json.obj("default", thumb, "medium", thumb, "high", thumb);
                    JsonObject snippet = Json.obj("publishedAt", Json.str(v, "publishedAt"), "title", Json.str(v, "title"),
                            "description", Json.str(v, "description"), "channelTitle", Json.str(v, "channelTitle"), "thumbnails", thumbs);
                    items.add(Json.obj("kind", "youtube#searchResult", "id", Json.obj("kind", "youtube#video", "videoId", id),
                            "snippet", snippet));
                }
            }
            // totalResults is the number of items actually returned, never more than max, not the
            // API's estimate of all matching videos.
            return Json.obj("kind", "youtube#searchListResponse", "pageInfo",
                    Json.obj("totalResults", items.size(), "resultsPerPage", max), "items", items);
        });
        // YouTube serves thumbnails as JPEG stills taken from the video. Here every thumbnail is a
        // PNG drawn on request.
        srv.open("GET", "/youtube/thumb/{id}", r ->
        {
            // A still for a video of the catalogue: one solid colour, taken from its id.
            BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(r.p("id").hashCode() & 0x7f7f7f));
            g.fillRect(0, 0, 320, 180);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Res(200, png.toByteArray(), "image/png");
        });
    }

    /** The video catalogue, read once from stubs/server/data/videos.json (or the file in io.flier.videos). */
    private JsonArray videos() throws Exception
    {
        if (videos == null)
        {
            String file = System.getProperty("io.flier.videos", "stubs/server/data/videos.json");
            videos = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonArray();
        }
        return videos;
    }
}
