// Replacement for the app's backend server (tests and local runs): the HTTP server, routing and MAC check.
package io.flier.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small working replacement for the app's backend, for tests and local runs (not the product's server).
 * <p>
 * It answers every call of the app's API (users and sign-in, contacts, groups, invites, join requests, fliers,
 * uploads, events, conversations, posts, devices, the URL shortener and a YouTube-style video search) from data
 * held in memory, on 127.0.0.1. Secure calls are checked against the MAC header the app's AsyncRequest signs;
 * pushes are not sent but recorded per user ({@link #pushesFor(String)}), and so are e-mails ({@link #emailsTo(String)}).
 * It also takes the support requests of the feedback form, as the support account would ({@link #supportRequests()}).
 * <p>
 * In tests: {@code FlierServer.start(0)}, then point the app at it with the system property
 * {@code io.flier.server=http://127.0.0.1:<getPort()>}. On its own: {@code java io.flier.backend.FlierServer [port]}.
 * The video catalogue is read from {@code stubs/server/data/videos.json} (relative to the working directory, or
 * the file named by the system property {@code io.flier.videos}).
 */
public final class FlierServer
{
    private static final Pattern AUTH_PART = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    private FlierServer(HttpServer server)
    {
        this.server = server;
        this.store = new Store("http://127.0.0.1:" + server.getAddress().getPort());
        this.executor = Executors.newCachedThreadPool(r ->
        {
            Thread t = new Thread(r, "flier-server");
            t.setDaemon(true);
            return t;
        });
        new Api(this, store);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port - Port to bind, 0 for a free one
     */
    public static FlierServer start(int port) throws IOException
    {
        FlierServer s = new FlierServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        s.server.start();
        return s;
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The pushes the server "sent" to the user, oldest first: GCM data maps (epHash, type, silent, ...).
     */
    public List<Map<String, String>> pushesFor(String userId)
    {
        synchronized (store)
        {
            return store.pushesFor(userId);
        }
    }

    /**
     * The e-mails the server "sent" to the address (invites, guest invitations, password recovery): {to, subject, body}.
     */
    public List<Map<String, String>> emailsTo(String address)
    {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (store)
        {
            for (Map<String, String> m : store.emails)
                if (m.get("to").equalsIgnoreCase(address))
                    found.add(m);
        }
        return found;
    }

    /**
     * The support requests sent to the support account (the feedback form), oldest first: {name, email, message}.
     */
    public List<Map<String, String>> supportRequests()
    {
        synchronized (store)
        {
            return new ArrayList<>(store.supportRequests);
        }
    }

    /**
     * Sets the app versions that GET /devices/appVersions answers ("2.1.0" = 210).
     */
    public void setAppVersions(int min, int current)
    {
        synchronized (store)
        {
            store.appVersions.addProperty("min", min);
            store.appVersions.addProperty("current", current);
        }
    }

    public static void main(String[] args) throws IOException
    {
        FlierServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Flier test backend on http://127.0.0.1:" + s.getPort());
    }

    // ------------------------------------------------------------------ routing

    /** One call: its method, path parameters, query, JSON body (or raw bytes) and the signed-in user. */
    static final class Req
    {
        String method;
        String path;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;
        String contentType;
        String me;

        String p(String name)
        {
            return params.get(name);
        }
    }

    /** An answer other than a 200 JSON object. */
    static final class Res
    {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, byte[] body, String type)
        {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Res json(int status, JsonElement body)
        {
            return new Res(status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    /** An error answer: {"error", "error_description"} with its status. */
    static final class Fail extends RuntimeException
    {
        final int status;
        final String error;

        Fail(int status, String error, String description)
        {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    interface Handler
    {
        /** Returns a JsonElement (answered with 200) or a Res. */
        Object handle(Req r) throws Exception;
    }

    private static final class Route
    {
        final String method;
        final String[] parts;
        final boolean secure;
        final Handler handler;

        Route(String method, String pattern, boolean secure, Handler handler)
        {
            this.method = method;
            this.parts = pattern.substring(1).split("/", -1);
            this.secure = secure;
            this.handler = handler;
        }

        boolean matches(String method, String[] segs, Map<String, String> params)
        {
            if (!this.method.equals(method) || segs.length != parts.length)
                return false;
            for (int i = 0; i < parts.length; i++)
            {
                if (parts[i].startsWith("{"))
                    params.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                else if (!parts[i].equals(segs[i]))
                    return false;
            }
            return true;
        }
    }

    /** Adds a call that needs a valid MAC header. Patterns are paths with {name} segments; the first match wins. */
    void secure(String method, String pattern, Handler h)
    {
        routes.add(new Route(method, pattern, true, h));
    }

    /** Adds a call open to anyone. */
    void open(String method, String pattern, Handler h)
    {
        routes.add(new Route(method, pattern, false, h));
    }

    private void serve(HttpExchange ex) throws IOException
    {
        Res res;
        try
        {
            res = dispatch(ex);
        } catch (Fail f)
        {
            res = Res.json(f.status, Json.obj("error", f.error, "error_description", f.getMessage()));
        } catch (Exception e)
        {
            res = Res.json(500, Json.obj("error", "Server Error", "error_description", String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : res.headers.entrySet())
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        if (res.type != null)
            ex.getResponseHeaders().add("Content-Type", res.type);
        boolean empty = res.body == null || res.body.length == 0;
        ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
        if (!empty)
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(res.body);
            }
        ex.close();
    }

    private Res dispatch(HttpExchange ex) throws Exception
    {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        while (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        r.path = path;
        if (uri.getRawQuery() != null)
            for (String pair : uri.getRawQuery().split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    r.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        try (InputStream in = ex.getRequestBody())
        {
            r.raw = in.readAllBytes();
        }
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (r.raw.length > 0 && r.contentType != null && r.contentType.startsWith("application/json"))
        {
            JsonElement parsed = new JsonParser().parse(new String(r.raw, StandardCharsets.UTF_8));
            if (parsed.isJsonObject())
                r.body = parsed.getAsJsonObject();
        }

        String[] segs = path.substring(1).split("/", -1);
        Route route = null;
        boolean pathKnown = false;
        for (Route candidate : routes)
        {
            Map<String, String> params = new LinkedHashMap<>();
            if (candidate.matches(r.method, segs, params))
            {
                route = candidate;
                r.params = params;
                break;
            }
            pathKnown |= candidate.matches(candidate.method, segs, new LinkedHashMap<>());
        }
        if (route == null)
            throw pathKnown ? new Fail(405, "Method Not Allowed", r.method + " " + path)
                    : new Fail(404, "Not Found", "No such resource " + path);

        Object answer;
        synchronized (store)
        {
            if (route.secure)
                r.me = authenticate(ex);
            answer = route.handler.handle(r);
        }
        Res res = answer instanceof Res ? (Res) answer : Res.json(200, (JsonElement) answer);
        if (route.secure && r.method.equals("GET") && res.status == 200)
        {
            String etag = "\"" + Store.sha(r.me + " " + uri + " " + new String(res.body, StandardCharsets.UTF_8)).substring(0, 32) + "\"";
            if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match")))
                return new Res(304, null, null);
            res.headers.put("ETag", etag);
        }
        return res;
    }

    // ------------------------------------------------------------------ MAC check

    /**
     * Finds the user of a secure call from the MAC header's id and checks its mac the way AsyncRequest signs it:
     * base64 of the lowercase hex HMAC-SHA256 (HMAC.hmacDigest, keyed with mac_key) of
     * "ts\nnonce\nMETHOD\nURL\napi.service.example\n443", where URL is the URL the client built
     * (Environment.API_URL + path, that is this server's address + the request target) with ":443" removed.
     * The target is tried as sent and decoded, since OkHttp encodes characters the client signed unencoded.
     */
    private String authenticate(HttpExchange ex) throws Exception
    {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, String> auth = new LinkedHashMap<>();
        if (header != null && header.startsWith("MAC "))
        {
            Matcher m = AUTH_PART.matcher(header);
            while (m.find())
                auth.put(m.group(1), m.group(2));
        }
        JsonObject token = auth.get("id") == null ? null : store.tokens.get(auth.get("id"));
        if (token == null)
            throw new Fail(401, "invalid_token", "Unknown or missing access token");

        URI uri = ex.getRequestURI();
        String[] targets = {uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()),
                uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery())};
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Json.str(token, "macKey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        for (String target : targets)
        {
            String url = ("http://" + ex.getRequestHeaders().getFirst("Host") + target).replace(":443", "");
            String signed = auth.get("ts") + "\n" + auth.get("nonce") + "\n" + ex.getRequestMethod() + "\n" + url
                    + "\napi.service.example\n443";
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            if (Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8)).equals(auth.get("mac")))
                return Json.str(token, "userId");
        }
        throw new Fail(401, "invalid_token", "The request's MAC does not match");
    }
}
