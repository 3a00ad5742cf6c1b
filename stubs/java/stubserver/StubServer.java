/*
 * Stand-in for the app's own server, which cannot be had: a small working replacement
 * of its HTTP API that stores what it is sent, in memory (nothing is written to disk and
 * everything is forgotten on reset() or exit). It serves
 *   POST /service          - the app's actions, chosen by the form field "action"
 *                            (url-encoded or multipart bodies; replies are JSON),
 *   GET  /images/<name>    - images uploaded through /service,
 *   GET  /directions/json  - a tiny directions service (origin -> corner -> destination).
 * Only the JDK HttpServer and Gson are used.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";

    /** A file part of a multipart body. */
    private record Upload(String field, String filename, byte[] data) {}

    /** A parsed /service request: its fields, its files in the order received, and the base URL for images. */
    private record Request(Map<String, String> fields, List<Upload> files, String baseUrl) {
        String get(String name) { return fields.getOrDefault(name, ""); }
    }

    private final int port;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);

    private final Map<String, JsonObject> users = new LinkedHashMap<>();        // id -> user (with password)
    private final Map<String, JsonObject> stories = new LinkedHashMap<>();
    private final Map<String, JsonObject> comments = new LinkedHashMap<>();
    private final Map<String, JsonObject> publicChats = new LinkedHashMap<>();
    private final Map<String, JsonObject> privateChats = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> friends = new HashMap<>(); // user id -> friend id -> friendship
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();             // table -> last id handed out

    private StubServer(int requestedPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        port = http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static synchronized StubServer start(int port) {
        StubServer running = RUNNING.get(port);
        if (running != null) return running;
        try {
            StubServer server = new StubServer(port);
            RUNNING.put(server.port, server);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the server stand-in on port " + port, e);
        }
    }

    public void stop() {
        synchronized (StubServer.class) { RUNNING.remove(port, this); }
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return port; }

    public synchronized void reset() {
        users.clear(); stories.clear(); comments.clear(); publicChats.clear(); privateChats.clear();
        friends.clear(); images.clear(); counters.clear();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Server stand-in listening on http://localhost:" + port + "/");
        // The HttpServer's own (non-daemon) thread keeps the process running.
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (path.equals("/service") || path.equals("/service/")) {
                if (!method.equals("POST")) { send(ex, 405, JSON, GSON.toJson(fail("Use POST")).getBytes(UTF_8)); return; }
                String reply;
                try {
                    reply = service(parse(ex));
                } catch (IllegalArgumentException e) {
                    reply = GSON.toJson(fail("Malformed request: " + e.getMessage()));
                }
                send(ex, 200, JSON, reply.getBytes(UTF_8));
            } else if (method.equals("GET") && path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                byte[] data = image(name);
                if (data == null) send(ex, 404, "text/plain; charset=utf-8", "No such image".getBytes(UTF_8));
                else send(ex, 200, imageType(name), data);
            } else if (method.equals("GET") && path.equals("/directions/json")) {
                // Only origin and destination are read from this query; Google's Directions
                // service also needs an API key and honours options such as mode, but this stub
                // ignores every other parameter and never refuses a request for lack of a key.
                Map<String, String> query = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), query);
                send(ex, 200, JSON, GSON.toJson(directions(query)).getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private Request parse(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        List<Upload> files = new ArrayList<>();
        parseForm(ex.getRequestURI().getRawQuery(), fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, type, fields, files);
        else parseForm(new String(body, UTF_8), fields);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null || host.isBlank() ? "localhost:" + port : host.trim());
        return new Request(fields, files, base);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    /** Splits a multipart/form-data body on its boundary; text parts become fields, parts with a filename files. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields, List<Upload> files) {
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) throw new IllegalArgumentException("multipart body without boundary");
        String raw = new String(body, ISO_8859_1), delimiter = "--" + boundary; // ISO-8859-1 maps bytes 1:1
        int pos = raw.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (raw.startsWith("--", start)) break; // closing delimiter
            int next = raw.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = raw.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String disposition = "";
                for (String line : part.substring(0, split).split("\r\n"))
                    if (line.toLowerCase().startsWith("content-disposition:")) disposition = line;
                String name = headerParam(disposition, "name"), filename = headerParam(disposition, "filename");
                byte[] content = part.substring(split + 4).getBytes(ISO_8859_1);
                if (filename != null) {
                    if (!filename.isEmpty() || content.length > 0) files.add(new Upload(name, filename, content));
                } else if (name != null) {
                    fields.put(name, new String(content, UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    /** Value of a `key=value` or `key="value"` parameter in a header such as Content-Type or Content-Disposition. */
    private static String headerParam(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static String imageType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        if (type != null && type.startsWith("image/")) return type;
        return name.toLowerCase().endsWith(".webp") ? "image/webp" : "image/jpeg";
    }

    // ---------------------------------------------------------------- /service actions

    private synchronized String service(Request r) {
        JsonObject reply = switch (r.get("action")) {
            case "userLogin" -> login(r);
            case "userRegistration" -> register(r);
            case "forgotPassword" -> ok("If this e-mail is registered, password reset instructions have been sent to it");
            case "updatePassword" -> updatePassword(r);
            case "userSettingUpdate" -> updateUser(r.get("id"), "Settings saved",
                    "speech", r.get("speech"), "description", r.get("description"));
            case "removeAds" -> updateUser(r.get("id"), "Ads removed", "subscription", "1");
            case "removePublishStoryRestriction" -> updateUser(r.get("id"), "You are now a publisher", "restriction", "1");
            case "updateProfilePicture" -> updateProfilePicture(r);
            case "publishStory" -> publishStory(r);
            case "getStory" -> with(ok("Stories"), "information", sorted(stories.values(), s -> true, false));
            case "deleteStory" -> deleteStory(r.get("id"));
            case "postStoryComment" -> postComment(r);
            case "getStoryComment" -> !stories.containsKey(r.get("story_id")) ? fail("Story not found") : with(ok("Comments"),
                    "information", sorted(comments.values(), c -> str(c, "story_id").equals(r.get("story_id")), true));
            case "deleteStoryComment" -> comments.remove(r.get("id")) != null ? ok("Comment deleted") : fail("Comment not found");
            case "getPublicChat" -> with(ok("Chats"), "chats", chatsAfter(publicChats.values(), c -> true, r.get("post_date")));
            case "postPublicChat" -> postChat(publicChats, "public_chat", "Posted", obj("user_id", r.get("user_id"),
                    "user_name", r.get("user_name"), "user_email", r.get("user_email"), "chat_text", r.get("chat_text"),
                    "msg_id", r.get("msg_id")));
            case "deletePublicChat" -> publicChats.remove(r.get("id")) != null ? ok("Chat deleted") : fail("Chat message not found");
            case "getPrivateChat" -> with(ok("Chats"), "chats", chatsAfter(privateChats.values(),
                    c -> between(c, r.get("user_id"), r.get("friend_id")), r.get("post_date")));
            case "postPrivateChat" -> postPrivateChat(r);
            case "getFriendList" -> friendList(r.get("user_id"));
            case "deleteFriendList" -> {
                Map<String, JsonObject> mine = friends.get(r.get("user_id"));
                yield mine != null && mine.remove(r.get("friend_id")) != null ? ok("Friend removed")
                        : fail("This user is not in the friend list");
            }
            default -> fail("Unknown action");
        };
        return GSON.toJson(reply); // serialised while still holding the lock
    }

    private JsonObject login(Request r) {
        JsonObject user = userByEmail(r.get("email_id"));
        if (user == null || !str(user, "password").equals(r.get("password"))) return fail("Invalid e-mail or password");
        return with(ok("Login successful"), "information", publicUser(user));
    }

    private JsonObject register(Request r) {
        String email = r.get("email_id").trim();
        if (email.isEmpty() || r.get("password").isEmpty()) return fail("E-mail and password are required");
        if (userByEmail(email) != null) return fail("This e-mail is already registered");
        String id = nextId("user");
        JsonObject user = obj("id", id, "name", r.get("name"), "email_id", email, "password", r.get("password"),
                "speech", r.get("speech"), "description", r.get("description"),
                "subscription", orDefault(r.get("subscription"), "0"), "restriction", orDefault(r.get("restriction"), "0"),
                "profile_picture", "");
        users.put(id, user);
        return with(ok("Registration successful"), "information", publicUser(user));
    }

    private JsonObject updatePassword(Request r) {
        JsonObject user = users.get(r.get("userid"));
        if (user == null || !str(user, "email_id").equalsIgnoreCase(r.get("email_id").trim()))
            return fail("No account with this id and e-mail");
        if (r.get("password").isEmpty()) return fail("The new password must not be empty");
        user.addProperty("password", r.get("password"));
        return ok("Password changed successfully");
    }

    /** Sets the given key/value pairs on a user and echoes them back as "information". */
    private JsonObject updateUser(String id, String message, String... keyValues) {
        JsonObject user = users.get(id);
        if (user == null) return fail("User not found");
        JsonObject changed = obj(keyValues);
        changed.entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
        return with(ok(message), "information", changed);
    }

    private JsonObject updateProfilePicture(Request r) {
        JsonObject user = users.get(r.get("id"));
        if (user == null) return fail("User not found");
        Upload file = r.files().stream().filter(f -> "profilepicture".equals(f.field())).findFirst().orElse(null);
        if (file == null) return fail("Please add a picture");
        String url = storeImage(file, r.baseUrl());
        user.addProperty("profile_picture", url);
        JsonObject reply = ok("Profile picture updated");
        reply.addProperty("imageUrl", url);
        return reply;
    }

    private JsonObject publishStory(Request r) {
        if (!users.containsKey(r.get("user_id"))) return fail("User not found");
        if (r.files().isEmpty()) return fail("Please add at least one image");
        JsonArray urls = new JsonArray();
        r.files().stream().limit(2).forEach(f -> urls.add(storeImage(f, r.baseUrl())));
        String id = nextId("story");
        JsonObject story = obj("id", id, "user_id", r.get("user_id"), "title", r.get("title"), "description", r.get("description"));
        story.add("images", urls);
        story.addProperty("postdate", now());
        stories.put(id, story);
        return with(ok("Story published"), "information", story);
    }

    private JsonObject deleteStory(String id) {
        if (stories.remove(id) == null) return fail("Story not found");
        comments.values().removeIf(c -> str(c, "story_id").equals(id));
        return ok("Story deleted");
    }

    private JsonObject postComment(Request r) {
        if (!stories.containsKey(r.get("story_id"))) return fail("Story not found");
        String id = nextId("comment");
        JsonObject comment = obj("id", id, "comment", r.get("comment"), "user_id", r.get("user_id"),
                "user_name", r.get("user_name"), "story_id", r.get("story_id"), "postdate", now());
        comments.put(id, comment);
        return with(ok("Comment posted"), "information", comment);
    }

    private JsonObject postPrivateChat(Request r) {
        String me = r.get("user_id"), friend = r.get("friend_id");
        if (!users.containsKey(me) || !users.containsKey(friend)) return fail("User not found");
        JsonObject reply = postChat(privateChats, "private_chat", "Posted", obj("user_id", me, "user_name", r.get("user_name"),
                "friend_id", friend, "friend_name", r.get("friend_name"), "chat_text", r.get("chat_text"), "msg_id", r.get("msg_id")));
        if (!me.equals(friend)) {
            befriend(me, friend);
            befriend(friend, me);
        }
        return reply;
    }

    /** Stores a chat message with a fresh id and the server's current time; replies with it in "chats". */
    private JsonObject postChat(Map<String, JsonObject> table, String counter, String message, JsonObject chat) {
        String id = nextId(counter);
        JsonObject stored = obj("id", id);
        chat.entrySet().forEach(e -> stored.add(e.getKey(), e.getValue()));
        stored.addProperty("posttime", now());
        table.put(id, stored);
        JsonArray list = new JsonArray();
        list.add(stored);
        return with(ok(message), "chats", list);
    }

    private void befriend(String user, String friend) {
        friends.computeIfAbsent(user, k -> new LinkedHashMap<>())
                .computeIfAbsent(friend, k -> obj("id", nextId("friend"), "friend_id", friend, "posttime", now()));
    }

    private JsonObject friendList(String userId) {
        if (!users.containsKey(userId)) return fail("User not found");
        JsonArray list = new JsonArray();
        for (JsonObject friendship : friends.getOrDefault(userId, Map.of()).values()) {
            JsonObject friendUser = users.get(str(friendship, "friend_id"));
            JsonObject entry = friendship.deepCopy();
            entry.addProperty("friend_name", friendUser == null ? "" : str(friendUser, "name"));
            entry.addProperty("profile_picture", friendUser == null ? "" : str(friendUser, "profile_picture"));
            list.add(entry);
        }
        return with(ok("Friends"), "firends", list);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject userByEmail(String email) {
        String wanted = email.trim();
        return users.values().stream().filter(u -> str(u, "email_id").equalsIgnoreCase(wanted)).findFirst().orElse(null);
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static boolean between(JsonObject chat, String a, String b) {
        String from = str(chat, "user_id"), to = str(chat, "friend_id");
        return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
    }

    /**
     * Chat messages posted at or after {@code after} ("0" or empty = all), by posttime then numeric id. Times
     * have whole seconds, so the second of the last message a client holds is sent again; clients key
     * messages by msg_id.
     */
    private static JsonArray chatsAfter(Collection<JsonObject> chats, Predicate<JsonObject> which, String after) {
        boolean all = after.isBlank() || after.trim().equals("0");
        JsonArray result = new JsonArray();
        chats.stream().filter(which).filter(c -> all || str(c, "posttime").compareTo(after.trim()) >= 0)
                .sorted(Comparator.comparing((JsonObject c) -> str(c, "posttime")).thenComparingLong(c -> Long.parseLong(str(c, "id"))))
                .forEach(result::add);
        return result;
    }

    /** Records matching {@code which}, ordered by numeric id. */
    private static JsonArray sorted(Collection<JsonObject> records, Predicate<JsonObject> which, boolean ascending) {
        Comparator<JsonObject> byId = Comparator.comparingLong(o -> Long.parseLong(str(o, "id")));
        JsonArray result = new JsonArray();
        records.stream().filter(which).sorted(ascending ? byId : byId.reversed()).forEach(result::add);
        return result;
    }

    private String storeImage(Upload file, String baseUrl) {
        String original = file.filename().isEmpty() ? "image.jpg" : file.filename().replaceAll(".*[/\\\\]", "");
        String name = nextId("image") + "_" + original.replaceAll("[^A-Za-z0-9._-]", "_");
        images.put(name, file.data());
        return baseUrl + "/images/" + name;
    }

    private synchronized byte[] image(String name) { return images.get(name); }

    private String nextId(String table) { return String.valueOf(counters.merge(table, 1, Integer::sum)); }

    private static String now() { return LocalDateTime.now(ZoneOffset.UTC).format(DATE); }

    private static String orDefault(String value, String fallback) { return value.isEmpty() ? fallback : value; }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    private static JsonObject ok(String message) { return reply(true, message); }

    private static JsonObject fail(String message) { return reply(false, message); }

    private static JsonObject reply(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    // ---------------------------------------------------------------- directions

    /** A route of two steps: origin -> (origin lat, destination lng) -> destination. */
    private static JsonObject directions(Map<String, String> query) {
        // Both ends must be "lat,lng" pairs here, with latitude within ±90 and longitude within
        // ±180. Google's Directions service also takes addresses and place names, but this stub
        // answers anything else, including a missing parameter, with status INVALID_REQUEST and an
        // empty routes array.
        double[] from = latLng(query.get("origin")), to = latLng(query.get("destination"));
        JsonObject result = new JsonObject();
        JsonArray routes = new JsonArray();
        result.addProperty("status", from == null || to == null ? "INVALID_REQUEST" : "OK");
        result.add("routes", routes);
        if (from == null || to == null) return result;
        // Google's Directions service follows roads and gives each leg and step a distance, a
        // duration and an encoded polyline. This stub always gives one route with one leg of two
        // steps, turning at the corner (origin latitude, destination longitude), and each step
        // carries only its start_location and end_location. For example, origin "10,20" and
        // destination "11,22" give 10,20 then 10,22 then 11,22.
        double[] corner = {from[0], to[1]};
        JsonArray steps = new JsonArray(), legs = new JsonArray();
        steps.add(with(with(new JsonObject(), "start_location", point(from)), "end_location", point(corner)));
        steps.add(with(with(new JsonObject(), "start_location", point(corner)), "end_location", point(to)));
        legs.add(with(new JsonObject(), "steps", steps));
        routes.add(with(new JsonObject(), "legs", legs));
        return result;
    }

    private static JsonObject point(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
