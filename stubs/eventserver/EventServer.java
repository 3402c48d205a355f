// Stands in for the conference's event server for local runs and tests: the HTTP protocol the app speaks.
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A working replacement of the conference's event server: answers every /ws*.do path of
 * Constants.URL_PREFIX_* from an EventStore loaded from a JSON data file, keeps what the app sends
 * in memory and serves it back. Replies use the app's envelopes: {"response":{…}} on success,
 * {"exception":{"message","code"}} on errors and unknown paths; lists sit under
 * response.&lt;root&gt; with response.syncTime. Images and files come from the "files" folder beside
 * the data file, else from stubs/eventserver/files, with placeholder.png / placeholder.pdf (held
 * there) for names neither holds.
 *
 * <pre>
 * EventServer server = EventServer.start(0, new File("stubs/eventserver/data.json"));
 * String root = server.getRootUrl();   // http://127.0.0.1:&lt;port&gt;, for Constants.SERVER_ROOT
 * server.getStore().list(1, "favoriteSessions");
 * server.stop();
 * </pre>
 */
public class EventServer {

    /** One request as received: method, path and all parameters (query string and form body). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** A binary reply (image, file, zip) or a bare status. */
    private static final class Bytes {
        final int status;
        final String type;
        final byte[] data;

        Bytes(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    /** The request being handled, with typed parameter reads (missing or bad numbers read 0). */
    private static final class Call {
        final String method;
        final String path;
        final String contentType;
        final Map<String, String> params;
        final byte[] body;

        Call(String method, String path, String contentType, Map<String, String> params, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType == null ? "" : contentType;
            this.params = params;
            this.body = body;
        }

        boolean has(String key) {
            return !str(key).isEmpty();
        }

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int num(String key) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double dbl(String key) {
            try {
                return Double.parseDouble(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int conf() {
            return num("confid");
        }

        long since() {
            return parseTime(str("timestamp"));
        }
    }

    private interface Handler {
        Object handle(Call call) throws Exception;
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneOffset.UTC);
    private static final long SHAKE_WINDOW_MS = 2 * 60 * 1000;
    private static final double SHAKE_RADIUS_M = 1000;
    private static final List<String> IMAGE_KEYS = Arrays.asList("logo", "icon", "photo", "image", "banner", "splash",
            "landscapeImage", "portraitImage", "membershipLevelLogo");
    private static final List<String> PROFILE_KEYS = Arrays.asList("email", "firstName", "lastName", "middleName",
            "suffix", "prefix", "credentials", "phone", "cellphone", "fax", "email1", "email2", "bio", "organization",
            "title", "organization2", "title2", "url", "twitter", "linkedin", "facebook", "addrStreet1", "addrStreet2",
            "addrCity", "addrState", "addrZip", "addrCountry");

    /** The stand-in's own files (the placeholders among them), relative to the project folder it runs from. */
    private static final File OWN_FILES = new File("stubs/eventserver/files");

    private final EventStore store;
    private final File filesDir;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> handlers = new HashMap<>();
    /** Kinds served by the per-table downloads, counted by /wsdatastatus.do. */
    private final Set<String> syncedKinds = new TreeSet<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    /** Sign-ups waiting for their e-mail code, by lower-case e-mail. */
    private final Map<String, JSONObject> pendingSignUps = new HashMap<>();
    /** Last chat read per "userId/groupId", epoch ms. */
    private final Map<String, Long> lastRead = new HashMap<>();
    /** Images the app uploaded (profile photos), by name. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private EventServer(EventStore store, File filesDir, int port) throws IOException {
        this.store = store;
        this.filesDir = filesDir;
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "eventserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
    }

    // ===== public entry points =====

    /** Loads dataFile and serves it on 127.0.0.1:port (0 = a free port); files come from its "files" folder, else OWN_FILES. */
    public static EventServer start(int port, File dataFile) throws Exception {
        EventServer server = new EventServer(EventStore.load(dataFile), new File(dataFile.getAbsoluteFile().getParentFile(), "files"), port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The root to put in Constants.SERVER_ROOT, e.g. "http://127.0.0.1:8080". */
    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The records, including everything the app has sent (favoriteSessions, notes, questions…). */
    public EventStore getStore() {
        return store;
    }

    /** Every request received so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (store) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        synchronized (store) {
            requests.clear();
        }
    }

    /** The e-mail code of a pending sign-up (as "sent" to that address), or null. */
    public String getVerificationCode(String email) {
        synchronized (store) {
            JSONObject pending = pendingSignUps.get(email.toLowerCase());
            return pending == null ? null : pending.optString("code");
        }
    }

    /** The e-mails the server "sent" (sign-up codes, new passwords), as "to: text". */
    public List<String> getMails() {
        synchronized (store) {
            return new ArrayList<>(mails);
        }
    }

    /** Runs the server alone: args = [data file (default stubs/eventserver/data.json), port (default 8080)]. */
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/eventserver/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        EventServer server = start(port, data);
        System.out.println("[eventserver] " + data + " served at " + server.getRootUrl() + " (Ctrl-C stops)");
        Thread.currentThread().join();
    }

    // ===== dispatch table =====

    private void routes() {
        on("/wsconference.do", this::conferences);
        on("/wsdatastatus.do", this::dataStatus);
        table("/wsconfig.do", "configs");
        table("/wstoc.do", "tocs");
        table("/wsmiscitems.do", "miscItems");
        table("/wsad.do", "advertisements");
        table("/wssponsorlevels.do", "sponsorLevels");
        table("/wsexhibitors.do", "exhibitors");
        table("/wsexhibitorstaff.do", "exhibitorStaffs");
        table("/wssessions.do", "sessions");
        table("/wspresentation.do", "presentations");
        table("/wstalks.do", "talks");
        table("/wsfunction.do", "functions");
        table("/wstracks.do", "tracks");
        table("/wstracktype.do", "trackTypes");
        table("/wsfloormaps.do", "floorMaps");
        table("/wslocations.do", "locations");
        table("/wscategory.do", "categories");
        table("/wsexhicategory.do", "exhibitorCategories");
        table("/wssessioncategory.do", "sessionCategories");
        table("/wscategorytype.do", "categoryTypes");
        table("/wsannouncements.do", "announcements");
        table("/wsinfodesk.do", "infoDesks");
        table("/wsinfoqna.do", "infoQnas");
        table("/wsattendeebadge.do", "attendeeBadges");
        table("/wssurveys.do", "surveys");
        table("/wsproduct.do", "products");
        table("/wsgroups.do", "groups");
        table("/wsgroupperms.do", "groupPermissions");
        table("/wsscoretypes.do", "scoreTypes");
        syncedKinds.addAll(Arrays.asList("attendees", "slides", "attachments", "surveyIndicators", "groupMembers"));
        on("/wsusers.do", this::users);
        on("/wsattendee.do", this::attendees);
        on("/wsattendees.do", this::attendees);
        on("/wsslides.do", this::slides);
        on("/wsattachment.do", this::attachments);
        on("/wsconfsurvey.do", c -> tableReply(c, "surveyIndicators",
                r -> c.num("surveyid") == 0 || r.optInt("surveyId") == c.num("surveyid")));
        on("/wsgroupmember.do", this::groupMembers);
        on("/wstopscores.do", this::topScores);
        on("/wsuserscores.do", this::userScores);
        // accounts
        on("/wslogin.do", this::login);
        on("/wspassword.do", this::sendPassword);
        on("/wsloginhelp.do", c -> resp("message", config(c.conf(), "loginHelp",
                "Log in with your e-mail address or registration id and your password.")));
        on("/wssignup.do", c -> signUp(c, false));
        on("/wssignupfb.do", c -> signUp(c, true));
        on("/wschangepwd.do", this::changePassword);
        on("/wsuserprofile.do", this::updateProfile);
        on("/wsapp.do", this::appSettings);
        on("/wssendtoken.do", this::pushToken);
        // images and files
        on("/wsgetimage.do", c -> image(c.str("name")));
        on("/wsusericon.do", this::userIcon);
        // people, meetings, chat, questions
        on("/wspostinfo.do", this::postInfo);
        on("/wsslot.do", this::slots);
        on("/wsreservation.do", this::reservations);
        on("/wssendconnreq.do", this::connRequestAction);
        on("/wsconnrequest.do", this::connRequests);
        on("/wscontacts.do", this::contacts);
        on("/wsshakers.do", this::shakers);
        on("/wschatgroup.do", this::chatGroups);
        on("/wschatmsg.do", this::chatMessages);
        on("/wssendquestion.do", this::sendQuestion);
        on("/wsquestions.do", c -> questionList(c.conf(), c.num("sessionid")));
        // what the app uploads
        on("/wsscorecard.do", this::scorecards);
        on("/wssyncfavosession.do", c -> syncFavorites(c, "favoriteSessions", "sessionId", "presentationId"));
        on("/wssyncfavoexhibitor.do", c -> syncFavorites(c, "favoriteExhibitors", "exhibitorId", null));
        on("/wssyncfavopeople.do", c -> syncFavorites(c, "favoritePeople", "favoriteUserId", null));
        on("/wssyncnote.do", this::syncNotes);
        on("/wssavecapture.do", c -> saveAll(c, "capturedData"));
        on("/wslog.do", c -> saveAll(c, "logs"));
        on("/wslbactivitylog.do", this::activityLogs);
        on("/wsqrcode.do", c -> resp("data", c.str("data")));
    }

    private void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** A per-table download: response.&lt;kind&gt; = records of confid changed since timestamp. */
    private void table(String path, String kind) {
        syncedKinds.add(kind);
        on(path, c -> tableReply(c, kind, null));
    }

    private JSONObject tableReply(Call c, String kind, Predicate<JSONObject> filter) throws JSONException {
        return listReply(kind, outAll(store.select(kind, c.conf(), c.since(), filter)));
    }

    // ===== HTTP =====

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && contentType != null && contentType.contains("x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Call call = new Call(ex.getRequestMethod(), path, contentType, params, body);
        Object reply;
        synchronized (store) {
            requests.add(new Request(call.method, path, params));
            Handler handler = handlers.get(path);
            if (handler == null && path.startsWith("/data/")) {
                handler = this::dataFile;
            }
            try {
                reply = handler == null ? exception("Unknown request: " + path, "404") : handler.handle(call);
            } catch (Exception e) {
                reply = exception(String.valueOf(e.getMessage()), "500");
            }
        }
        Bytes bytes = reply instanceof Bytes ? (Bytes) reply
                : new Bytes(200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("[eventserver] " + call.method + " " + path + " " + params.keySet() + " -> "
                + bytes.status + " " + (bytes.type == null ? "" : bytes.type) + " " + bytes.data.length + " B");
        if (bytes.type != null) {
            ex.getResponseHeaders().set("Content-Type", bytes.type);
        }
        ex.sendResponseHeaders(bytes.status, bytes.data.length == 0 ? -1 : bytes.data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes.data);
        }
    }

    /**
     * Adds a query string or form body to params. A token without '=' is the app's encoded device
     * info (BaseActivity.getDeviceInfo()), kept decoded under "deviceInfo".
     */
    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String token : raw.split("&")) {
            if (token.isEmpty()) {
                continue;
            }
            int eq = token.indexOf('=');
            if (eq < 0) {
                params.put("deviceInfo", decode(token));
            } else {
                params.put(decode(token.substring(0, eq)), decode(token.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ===== reply helpers =====

    /** {"response":{k1:v1, k2:v2…}}. */
    private static JSONObject resp(Object... keyValues) throws JSONException {
        return new JSONObject().put("response", obj(keyValues));
    }

    private static JSONObject obj(Object... keyValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /** response.&lt;root&gt; = items, with a fresh response.syncTime. */
    private static JSONObject listReply(String root, List<JSONObject> items) throws JSONException {
        return resp(root, new JSONArray(items), "syncTime", now());
    }

    /** response{result, message}: the reply of actions and uploads. */
    private static JSONObject ack(int result, String message) throws JSONException {
        return resp("result", result, "message", message);
    }

    private static JSONObject exception(String message, String code) {
        try {
            return new JSONObject().put("exception", obj("message", message, "code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> outAll(List<JSONObject> records) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) {
            out.add(EventStore.out(r));
        }
        return out;
    }

    static String now() {
        return fmt(System.currentTimeMillis());
    }

    static String fmt(long ms) {
        return TIME.format(java.time.Instant.ofEpochMilli(ms));
    }

    /** Reads a syncTime back ("yyyy-MM-dd HH:mm:ss[.SSS]" or "yyyy-MM-dd", UTC); empty or bad = the beginning. */
    static long parseTime(String s) {
        s = s.trim();
        if (s.isEmpty()) {
            return Long.MIN_VALUE;
        }
        try {
            if (s.length() == 10) {
                return LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
            }
            String pattern = s.length() > 19 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss";
            return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(pattern)).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException e) {
            return Long.MIN_VALUE;
        }
    }

    /** The items of the "data" parameter: a JSON array, or one JSON object; none when absent. */
    private static List<JSONObject> dataItems(Call c) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        String data = c.str("data").trim();
        if (data.startsWith("{")) {
            items.add(new JSONObject(data));
        } else if (data.startsWith("[")) {
            JSONArray arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {
                items.add(arr.getJSONObject(i));
            }
        }
        return items;
    }

    // ===== lookups =====

    private JSONObject conference(int confId) {
        return store.find("conferences", "id", confId);
    }

    private JSONObject user(int userId) {
        return store.find("users", "id", userId);
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : store.raw("users")) {
            if (!email.isEmpty() && email.equalsIgnoreCase(u.optString("email"))) {
                return u;
            }
        }
        return null;
    }

    /** A user as everyone may see it: no password. */
    private static JSONObject publicUser(JSONObject u) {
        JSONObject o = EventStore.out(u);
        o.remove("password");
        return o;
    }

    private String fullName(int userId) {
        JSONObject u = user(userId);
        return u == null ? "" : (u.optString("firstName") + " " + u.optString("lastName")).trim();
    }

    /** One string field of a conference's record (confId 0 = any) found by id, or "". */
    private String field(String kind, int confId, int id, String key) {
        JSONObject r = first(kind, confId, x -> x.optInt("id") == id);
        return r == null ? "" : r.optString(key);
    }

    private JSONObject first(String kind, int confId, Predicate<JSONObject> filter) {
        List<JSONObject> found = store.select(kind, confId, Long.MIN_VALUE, filter);
        return found.isEmpty() ? null : found.get(0);
    }

    private String config(int confId, String key, String fallback) {
        JSONObject r = first("configs", confId, c -> key.equals(c.optString("key")));
        return r == null ? fallback : r.optString("value");
    }

    /** Users linked to a conference: attendees, exhibitor staff, speakers, exhibitor contacts. */
    private Set<Integer> conferenceUserIds(int confId) {
        Set<Integer> ids = new HashSet<>();
        for (String[] link : new String[][] {{"attendees", "userId"}, {"exhibitorStaffs", "userId"},
                {"talks", "userId"}, {"exhibitors", "contactUserId"}}) {
            for (JSONObject r : store.select(link[0], confId, Long.MIN_VALUE, null)) {
                ids.add(r.optInt(link[1]));
            }
        }
        return ids;
    }

    /** response.user{…} in LoginResultWS's double-nested form. */
    private static JSONObject nestedUser(JSONObject user) throws JSONException {
        return obj("response", obj("user", user));
    }

    // ===== conferences, data status, users =====

    private Object conferences(Call c) throws JSONException {
        String app = c.str("app");
        List<JSONObject> list = store.select("conferences", 0, Long.MIN_VALUE,
                r -> app.isEmpty() || r.optString("app").isEmpty() || r.optString("app").equalsIgnoreCase(app));
        JSONObject reply = listReply("conferences", outAll(list));
        JSONObject one = c.has("cid") ? first("conferences", 0, r -> c.str("cid").equalsIgnoreCase(r.optString("cid")))
                : c.conf() > 0 ? conference(c.conf()) : first("conferences", 0, r -> r.optInt("status", 1) != 0);
        if (one != null) {
            reply.getJSONObject("response").put("conference", EventStore.out(one));
        }
        return reply;
    }

    /** response{changes: records of the conference changed since timestamp, since, syncTime}. */
    private Object dataStatus(Call c) throws JSONException {
        long since = c.since();
        int confId = c.conf();
        int changes = 0;
        for (String kind : syncedKinds) {
            changes += store.select(kind, confId, since, r -> r.has("confId")).size();
        }
        Set<Integer> userIds = conferenceUserIds(confId);
        changes += store.select("users", 0, since, r -> userIds.contains(r.optInt("id"))).size();
        JSONObject conf = conference(confId);
        if (conf != null && conf.optLong(EventStore.MTIME) >= since) {
            changes++;
        }
        return resp("changes", changes, "since", c.str("timestamp"), "syncTime", now());
    }

    /** userid → response.user (UserOneWS); confid → response.users of that conference. */
    private Object users(Call c) throws JSONException {
        if (c.has("userid")) {
            JSONObject u = user(c.num("userid"));
            return u == null ? exception("No such user", "404") : resp("user", publicUser(u));
        }
        Set<Integer> ids = conferenceUserIds(c.conf());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : store.select("users", 0, c.since(), r -> c.conf() == 0 || ids.contains(r.optInt("id")))) {
            out.add(publicUser(u));
        }
        return listReply("users", out);
    }

    /** The list (with attendeeId = id, no password), or action=preference: userid, attendeeid, value. */
    private Object attendees(Call c) throws JSONException {
        if ("preference".equals(c.str("action"))) {
            int userId = c.num("userid");
            int attendeeId = c.num("attendeeid");
            JSONObject a = first("attendees", c.conf(),
                    r -> (attendeeId > 0 && r.optInt("id") == attendeeId) || (userId > 0 && r.optInt("userId") == userId));
            if (a == null) {
                if (userId <= 0 || c.conf() <= 0) {
                    return exception("No such attendee", "404");
                }
                a = store.add("attendees", obj("confId", c.conf(), "userId", userId, "regid", "", "functions", 1));
            }
            a.put("directoryOptout", c.num("value"));
            EventStore.touch(a);
            return ack(0, "Preference saved");
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : store.select("attendees", c.conf(), c.since(), null)) {
            JSONObject o = EventStore.out(a);
            o.remove("password");
            o.put("attendeeId", a.optInt("id"));
            out.add(o);
        }
        return listReply("attendees", out);
    }

    /** An attendee as nested in reservations: the user (id = user id) plus the attendee's fields. */
    private JSONObject attendeeView(int confId, int userId) throws JSONException {
        JSONObject u = user(userId);
        JSONObject o = u == null ? obj("id", userId) : publicUser(u);
        JSONObject a = first("attendees", confId, r -> r.optInt("userId") == userId);
        o.put("userId", userId);
        if (a != null) {
            o.put("attendeeId", a.optInt("id"));
            o.put("functions", a.optInt("functions"));
            o.put("directoryOptout", a.optInt("directoryOptout"));
        }
        return o;
    }

    // ===== slides, attachments =====

    /** The list, or presentationid / attachmentlistid → response.slide{…, timestamp} (SlideTimestampWS). */
    private Object slides(Call c) throws JSONException {
        if (!c.has("presentationid") && !c.has("attachmentlistid")) {
            return tableReply(c, "slides", null);
        }
        int listId = c.num("attachmentlistid");
        if (listId == 0) {
            JSONObject p = first("presentations", c.conf(), r -> r.optInt("id") == c.num("presentationid"));
            listId = p == null ? 0 : p.optInt("attachmentlistId");
        }
        int wanted = listId;
        JSONObject slide = first("slides", c.conf(), r -> wanted > 0 && r.optInt("attachmentlistId") == wanted);
        return slide == null ? exception("No slides for this presentation", "404") : resp("slide", EventStore.out(slide));
    }

    /** The list, or id / attachmentlistid → the file (the PDF the app opens). */
    private Object attachments(Call c) throws Exception {
        if (!c.has("id") && !c.has("attachmentlistid")) {
            return tableReply(c, "attachments", null);
        }
        JSONObject a = first("attachments", c.conf(), r -> c.has("id") ? r.optInt("id") == c.num("id")
                : r.optInt("attachmentlistId") == c.num("attachmentlistid"));
        return a == null ? notFound() : file(a.optString("fileName"));
    }

    // ===== groups, scores =====

    /** The list, or action=join|leave with groupid, userid: result 1 done / 0 refused, plus the group's members. */
    private Object groupMembers(Call c) throws JSONException {
        String action = c.str("action");
        if (!action.equals("join") && !action.equals("leave")) {
            return tableReply(c, "groupMembers", null);
        }
        int groupId = c.num("groupid");
        int userId = c.num("userid");
        JSONObject group = first("groups", c.conf(), r -> r.optInt("id") == groupId);
        if (group == null || userId <= 0) {
            return exception("No such group or user", "400");
        }
        Predicate<JSONObject> mine = r -> r.optInt("groupId") == groupId && r.optInt("memberUserId") == userId;
        List<JSONObject> membership = store.select("groupMembers", group.optInt("confId"), Long.MIN_VALUE, mine);
        int result = 1;
        String message;
        if (action.equals("leave")) {
            store.raw("groupMembers").removeAll(membership);
            message = "You left " + group.optString("name");
        } else if (!membership.isEmpty()) {
            message = "You are already a member of " + group.optString("name");
        } else if (group.optInt("enrollmentPolicy") == 2) {
            result = 0;
            message = group.optString("name") + " is by invitation only";
        } else {
            store.add("groupMembers", obj("confId", group.optInt("confId"), "groupId", groupId, "memberUserId", userId, "joinTime", now()));
            message = "You joined " + group.optString("name");
        }
        JSONObject reply = ack(result, message);
        reply.getJSONObject("response").put("groupMembers", new JSONArray(outAll(
                store.select("groupMembers", group.optInt("confId"), Long.MIN_VALUE, r -> r.optInt("groupId") == groupId))));
        return reply;
    }

    /** type = score type id, count (default 10): the best scores, with rank and the user's fields. */
    private Object topScores(Call c) throws JSONException {
        List<JSONObject> values = store.select("scoreValues", c.conf(), Long.MIN_VALUE, r -> r.optInt("scoreTypeId") == c.num("type"));
        values.sort(Comparator.comparingInt((JSONObject r) -> -r.optInt("score")));
        int count = c.num("count") > 0 ? c.num("count") : 10;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : values.subList(0, Math.min(count, values.size()))) {
            out.add(scoreView(v));
        }
        return listReply("scoreValues", out);
    }

    /** userid: that user's score of every type, with rank. */
    private Object userScores(Call c) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : store.select("scoreValues", c.conf(), Long.MIN_VALUE, r -> r.optInt("userId") == c.num("userid"))) {
            out.add(scoreView(v));
        }
        return listReply("scoreValues", out);
    }

    /** A score value (ScoreValue extends User): its fields, the user's public fields and its rank. */
    private JSONObject scoreView(JSONObject v) throws JSONException {
        JSONObject o = EventStore.out(v);
        JSONObject u = user(v.optInt("userId"));
        if (u != null) {
            JSONObject pu = publicUser(u);
            for (Iterator<String> it = pu.keys(); it.hasNext();) {
                String k = it.next();
                if (!o.has(k)) {
                    o.put(k, pu.get(k));
                }
            }
        }
        int higher = store.select("scoreValues", v.optInt("confId"), Long.MIN_VALUE,
                r -> r.optInt("scoreTypeId") == v.optInt("scoreTypeId") && r.optInt("score") > v.optInt("score")).size();
        o.put("rank", higher + 1);
        return o;
    }

    // ===== accounts =====

    /**
     * email (an e-mail or a registration id; "regid" also works), password, confid. Success:
     * response{result:1, message, ticket, changepwd, user:{response:{user:{…}}}}; changepwd is 1
     * when the conference's default password was used. Failure: result 0 and no user.
     */
    private Object login(Call c) throws JSONException {
        String login = c.has("email") ? c.str("email").trim() : c.str("regid").trim();
        String password = c.has("password") ? c.str("password") : c.str("pwd");
        JSONObject user = userByEmail(login);
        if (user == null && !login.isEmpty()) {
            JSONObject a = first("attendees", c.conf(), r -> login.equalsIgnoreCase(r.optString("regid")));
            user = a == null ? null : user(a.optInt("userId"));
        }
        JSONObject conf = conference(c.conf());
        String defaultPwd = conf == null ? "" : conf.optString("defaultPasswd");
        boolean ok = user != null && !password.isEmpty() && (password.equals(user.optString("password"))
                || (user.optString("password").isEmpty() && password.equals(defaultPwd)));
        if (!ok) {
            return resp("result", 0, "message", "Invalid e-mail, registration id or password.");
        }
        int changePwd = !defaultPwd.isEmpty() && password.equals(defaultPwd) ? 1 : 0;
        return resp("result", 1, "message", "Welcome, " + user.optString("firstName") + "!",
                "ticket", UUID.randomUUID().toString(), "changepwd", changePwd,
                "user", nestedUser(EventStore.out(user)));
    }

    /** email → a new password is set and "mailed": result 1, or 0 for an unknown e-mail. */
    private Object sendPassword(Call c) throws JSONException {
        JSONObject u = userByEmail(c.str("email").trim());
        if (u == null) {
            return ack(0, "There is no account with this e-mail address.");
        }
        String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        u.put("password", password);
        EventStore.touch(u);
        mail(u.optString("email"), "Your new password: " + password);
        return ack(1, "A new password was sent to " + u.optString("email") + ".");
    }

    /**
     * email, pwd; first pass firstname, lastname, resend (0/1) → a code is "mailed", result 1; second
     * pass code → the user (and an attendee of confid) is created, result 1 with user{…} and ticket.
     * result 0 = the e-mail has an account, -1 = invalid input or code. Facebook: facebookid,
     * usericonurl, code = md5(facebookHashKey + facebookid) (checked when the data file has the key),
     * creates the user at once.
     */
    private Object signUp(Call c, boolean facebook) throws Exception {
        String email = c.str("email").trim();
        String password = c.str("pwd");
        if (userByEmail(email) != null) {
            return resp("result", 0, "message", "An account with " + email + " already exists. Please log in.");
        }
        if (!email.contains("@") || password.isEmpty()) {
            return resp("result", -1, "message", "Please enter a valid e-mail address and a password.");
        }
        JSONObject pending;
        if (facebook) {
            String key = store.setting("facebookHashKey");
            if (key != null && !md5(key + c.str("facebookid")).equals(c.str("code"))) {
                return resp("result", -1, "message", "The Facebook sign-up could not be verified.");
            }
            pending = obj("firstName", c.str("firstname"), "lastName", c.str("lastname"), "facebook", c.str("facebookid"));
        } else if (!c.has("code")) {
            String code = String.format("%06d", random.nextInt(1000000));
            pendingSignUps.put(email.toLowerCase(), obj("code", code, "firstName", c.str("firstname"), "lastName", c.str("lastname")));
            mail(email, "Your verification code: " + code);
            return resp("result", 1, "message", "A verification code was sent to " + email + ".");
        } else {
            pending = pendingSignUps.get(email.toLowerCase());
            if (pending == null || !pending.optString("code").equals(c.str("code").trim())) {
                return resp("result", -1, "message", "The verification code is not valid.");
            }
            pendingSignUps.remove(email.toLowerCase());
            pending.remove("code");
        }
        JSONObject user = pending.put("email", email).put("password", password);
        store.add("users", user);
        if (conference(c.conf()) != null) {
            store.add("attendees", obj("confId", c.conf(), "userId", user.getInt("id"), "regid", "", "functions", 1, "directoryOptout", 0));
        }
        return resp("result", 1, "message", "Your account was created.", "ticket", UUID.randomUUID().toString(),
                "user", EventStore.out(user));
    }

    /** userid, password → response.user with the new password. */
    private Object changePassword(Call c) throws JSONException {
        JSONObject u = user(c.num("userid"));
        if (u == null || c.str("password").isEmpty()) {
            return exception("No such user or empty password", "400");
        }
        u.put("password", c.str("password"));
        EventStore.touch(u);
        return resp("user", EventStore.out(u));
    }

    /** userid; data = JSON of User fields and/or single form fields named like them → response.user. */
    private Object updateProfile(Call c) throws JSONException {
        JSONObject u = user(c.num("userid"));
        if (u == null) {
            return exception("No such user", "404");
        }
        List<JSONObject> data = dataItems(c);
        JSONObject changes = data.isEmpty() ? new JSONObject() : data.get(0);
        for (String key : PROFILE_KEYS) {
            if (c.params.containsKey(key)) {
                changes.put(key, c.str(key));
            }
        }
        for (String key : PROFILE_KEYS) {
            if (changes.has(key)) {
                u.put(key, changes.getString(key));
            }
        }
        EventStore.touch(u);
        return resp("user", publicUser(u));
    }

    /** name = organiser code (or app name) → response.app{id, name, target}; id 0 when unknown. */
    private Object appSettings(Call c) throws JSONException {
        String code = c.str("name").trim();
        JSONObject app = first("apps", 0, r -> code.equalsIgnoreCase(r.optString("code")) || code.equalsIgnoreCase(r.optString("name")));
        if (app == null) {
            return resp("app", obj("id", 0, "name", "", "target", ""));
        }
        JSONObject o = EventStore.out(app);
        o.remove("code");
        return resp("app", o);
    }

    /** userid, confid, token, app (URL-encoded once more by the app), appid, action → result 0. */
    private Object pushToken(Call c) throws JSONException {
        String token = c.str("token");
        if (token.isEmpty()) {
            return exception("No token", "400");
        }
        store.raw("pushTokens").removeIf(r -> token.equals(r.optString("token")));
        store.add("pushTokens", obj("token", token, "userId", c.num("userid"), "confId", c.conf(),
                "app", decode(c.str("app")), "appid", c.str("appid"), "action", c.str("action")));
        return ack(0, "Token saved");
    }

    private void mail(String to, String text) {
        mails.add(to + ": " + text);
        System.out.println("[eventserver] mail to " + to + ": " + text);
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ===== images and files =====

    private static Bytes notFound() {
        return new Bytes(404, null, new byte[0]);
    }

    /** Bytes of a held file: an upload, else files/&lt;name&gt;, else OWN_FILES/&lt;name&gt;; null when none (or a path is given). */
    private byte[] fileBytes(String name) throws IOException {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            return null;
        }
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        File f = new File(filesDir, name);
        if (!f.isFile()) {
            f = new File(OWN_FILES, name);
        }
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** An image by name; a name it does not hold gets placeholder.png, an empty one 404. */
    private Object image(String name) throws IOException {
        if (name == null || name.isEmpty()) {
            return notFound();
        }
        byte[] data = fileBytes(name);
        if (data == null) {
            data = fileBytes("placeholder.png");
        }
        return data == null ? notFound() : new Bytes(200, sniff(data, name), data);
    }

    /** A file by name; an unknown .pdf gets placeholder.pdf, an unknown image placeholder.png. */
    private Object file(String name) throws IOException {
        byte[] data = fileBytes(name);
        if (data == null && name.toLowerCase().endsWith(".pdf")) {
            data = fileBytes("placeholder.pdf");
        } else if (data == null && isImageName(name)) {
            return image(name);
        }
        return data == null ? notFound() : new Bytes(200, sniff(data, name), data);
    }

    private static boolean isImageName(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif");
    }

    private static String sniff(byte[] d, String name) {
        if (d.length > 3 && d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 2 && d[0] == (byte) 0xFF && d[1] == (byte) 0xD8) {
            return "image/jpeg";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 3 && d[0] == '%' && d[1] == 'P' && d[2] == 'D' && d[3] == 'F') {
            return "application/pdf";
        }
        return name.toLowerCase().endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }

    /** /data/&lt;cid or name&gt;/images.zip, or another file of that folder. */
    private Object dataFile(Call c) throws IOException {
        String[] parts = c.path.split("/");
        if (parts.length != 4) {
            return notFound();
        }
        String folder = decode(parts[2]);
        JSONObject conf = first("conferences", 0, r -> folder.equals(r.optString("cid")) || folder.equals(r.optString("name")));
        if (conf == null) {
            return notFound();
        }
        String name = decode(parts[3]);
        return name.equals("images.zip") ? imagesZip(conf.optInt("id")) : file(name);
    }

    /** A zip, built now, of every image the conference's records name (placeholders where not held) and of files/ images. */
    private Object imagesZip(int confId) throws IOException {
        Set<String> names = new TreeSet<>();
        Set<Integer> userIds = conferenceUserIds(confId);
        for (String kind : new ArrayList<>(kindNames())) {
            for (JSONObject r : store.select(kind, 0, Long.MIN_VALUE, null)) {
                boolean ofConf = kind.equals("conferences") ? r.optInt("id") == confId
                        : kind.equals("users") ? userIds.contains(r.optInt("id")) : r.optInt("confId") == confId;
                if (!ofConf) {
                    continue;
                }
                for (String key : IMAGE_KEYS) {
                    addImageName(names, r.optString(key));
                }
                if (kind.equals("floorMaps")) {
                    addImageName(names, r.optString("filePath"));
                }
                String portrait = r.optString("portraitImage");
                int p = portrait.lastIndexOf("p.");
                if (p > 0) {
                    addImageName(names, portrait.substring(0, p) + "p5." + portrait.substring(p + 2));
                }
            }
        }
        File[] held = filesDir.listFiles();
        if (held != null) {
            for (File f : held) {
                if (isImageName(f.getName())) {
                    names.add(f.getName());
                }
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            for (String name : names) {
                byte[] data = fileBytes(name);
                if (data == null) {
                    data = fileBytes("placeholder.png");
                }
                if (data != null) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(data);
                    zip.closeEntry();
                }
            }
        }
        return new Bytes(200, "application/zip", bos.toByteArray());
    }

    private static void addImageName(Set<String> names, String name) {
        if (!name.isEmpty() && !name.contains("/") && !name.contains("..") && !name.startsWith("http")) {
            names.add(name);
        }
    }

    private Set<String> kindNames() {
        Set<String> names = new TreeSet<>(syncedKinds);
        names.addAll(Arrays.asList("conferences", "users", "slots"));
        return names;
    }

    /** Uploaded bytes: the raw body (image/* or octet-stream), else the base64 form field "data" or "photo". */
    private static byte[] uploadedBytes(Call c) {
        if (c.contentType.startsWith("image/") || c.contentType.startsWith("application/octet-stream")) {
            return c.body;
        }
        String b64 = c.has("data") ? c.str("data") : c.str("photo");
        try {
            return b64.isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static String extension(byte[] data) {
        String type = sniff(data, "");
        return type.equals("image/jpeg") ? ".jpg" : type.equals("image/gif") ? ".gif" : ".png";
    }

    /** userid → the user's photo; action=upload&userid → {"data": new photo name, "success": true} (ProfilePhotoWS). */
    private Object userIcon(Call c) throws Exception {
        JSONObject u = user(c.num("userid"));
        if (!"upload".equals(c.str("action"))) {
            return u == null ? notFound() : image(u.optString("photo"));
        }
        byte[] data = uploadedBytes(c);
        if (u == null || data.length == 0) {
            return obj("data", "", "success", false);
        }
        String name = "user" + u.optInt("id") + "-" + System.currentTimeMillis() + extension(data);
        uploads.put(name, data);
        u.put("photo", name);
        EventStore.touch(u);
        return obj("data", name, "success", true);
    }

    // ===== sharing, meetings =====

    /** media 1 (Twitter) or 2 (Facebook), one of exhid / userid / sessionid → response.message (share text). */
    private Object postInfo(Call c) throws JSONException {
        JSONObject conf = conference(c.conf());
        if (conf == null) {
            return exception("No such conference", "404");
        }
        String at = " at " + conf.optString("name");
        String text;
        if (c.has("exhid")) {
            text = "Visiting " + field("exhibitors", c.conf(), c.num("exhid"), "name") + at;
        } else if (c.has("userid")) {
            text = "Meeting " + fullName(c.num("userid")) + at;
        } else if (c.has("sessionid")) {
            text = "Attending \"" + field("sessions", c.conf(), c.num("sessionid"), "name") + "\"" + at;
        } else {
            text = "I'm" + at;
        }
        text += c.num("media") == 1 ? " #" + conf.optString("cid") : ", " + conf.optString("city") + ".";
        return resp("message", text);
    }

    private List<JSONObject> slotReservations(JSONObject slot) {
        return store.select("reservations", slot.optInt("confId"), Long.MIN_VALUE, r -> r.optInt("slotId") == slot.optInt("id"));
    }

    /** True when the user is on the exhibitor's staff or is its contact person. */
    private boolean isStaff(int userId, int exhibitorId, int confId) {
        JSONObject exhibitor = first("exhibitors", confId, r -> r.optInt("id") == exhibitorId);
        return userId > 0 && (first("exhibitorStaffs", confId, r -> r.optInt("userId") == userId && r.optInt("exhibitorId") == exhibitorId) != null
                || (exhibitor != null && exhibitor.optInt("contactUserId") == userId));
    }

    /** True when the user holds a reservation in any slot of that exhibitor. */
    private boolean hasMeetingWith(int userId, int exhibitorId, int confId) {
        for (JSONObject s : store.select("slots", confId, Long.MIN_VALUE, r -> r.optInt("exhibitorId") == exhibitorId)) {
            for (JSONObject r : slotReservations(s)) {
                if (r.optInt("userId") == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * exhid (0 = all), userid, optional action=staff | reserve&slotid | cancel&slotid → response.slots.
     * reserved: for staff the number of reservations; for the user's own slot 1 booked / 2 completed;
     * otherwise the number of reservations when one exhibitor is asked for. Without exhid or staff,
     * only the user's own slots (my meetings).
     */
    private Object slots(Call c) throws JSONException {
        int userId = c.num("userid");
        int exhId = c.num("exhid");
        int confId = c.conf();
        String action = c.str("action");
        String message = null;
        if (action.equals("reserve") || action.equals("cancel")) {
            JSONObject slot = first("slots", confId, r -> r.optInt("id") == c.num("slotid"));
            if (slot == null || userId <= 0) {
                return exception("No such slot or user", "400");
            }
            List<JSONObject> taken = slotReservations(slot);
            JSONObject mine = taken.stream().filter(r -> r.optInt("userId") == userId).findFirst().orElse(null);
            if (action.equals("cancel")) {
                message = mine != null && mine.optInt("status") == 1 && store.raw("reservations").remove(mine)
                        ? "Your meeting was cancelled." : "There is no booking to cancel.";
            } else if (mine != null) {
                message = "You already booked this slot.";
            } else if (taken.size() >= slot.optInt("resources")) {
                message = "This slot is full.";
            } else if (hasMeetingWith(userId, slot.optInt("exhibitorId"), slot.optInt("confId"))) {
                message = "You already have a meeting with this exhibitor.";
            } else {
                store.add("reservations", obj("confId", slot.optInt("confId"), "slotId", slot.optInt("id"), "userId", userId,
                        "status", 1, "reserveTime", now(), "completionTime", ""));
                message = "Your meeting is booked.";
            }
        }
        boolean staff = action.equals("staff");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : store.select("slots", confId, Long.MIN_VALUE, null)) {
            int exh = s.optInt("exhibitorId");
            if (staff ? !isStaff(userId, exh, s.optInt("confId")) || (exhId != 0 && exhId != exh) : exhId != 0 && exhId != exh) {
                continue;
            }
            List<JSONObject> taken = slotReservations(s);
            JSONObject mine = taken.stream().filter(r -> userId > 0 && r.optInt("userId") == userId).findFirst().orElse(null);
            if (!staff && exhId == 0 && mine == null) {
                continue; // the all-exhibitor list is the user's own meetings
            }
            JSONObject o = EventStore.out(s);
            o.put("exhibitorName", field("exhibitors", s.optInt("confId"), exh, "name"));
            o.put("reservedByMe", mine != null);
            o.put("reserved", staff ? taken.size() : mine != null ? mine.optInt("status", 1) : taken.size());
            o.put("bookable", userId > 0 && mine == null && taken.size() < s.optInt("resources")
                    && !hasMeetingWith(userId, exh, s.optInt("confId")));
            out.add(o);
        }
        out.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("fromTime")));
        JSONObject reply = listReply("slots", out);
        if (message != null) {
            reply.getJSONObject("response").put("message", message);
        }
        return reply;
    }

    /** slotid, optional action=complete&resid&userid (a staff member) → response.reservations with attendee{…}. */
    private Object reservations(Call c) throws JSONException {
        int slotId = c.num("slotid");
        JSONObject slot = first("slots", c.conf(), r -> r.optInt("id") == slotId);
        if (slot == null) {
            return exception("No such slot", "404");
        }
        if ("complete".equals(c.str("action"))) {
            JSONObject r = first("reservations", slot.optInt("confId"), x -> x.optInt("id") == c.num("resid") && x.optInt("slotId") == slotId);
            if (r == null || !isStaff(c.num("userid"), slot.optInt("exhibitorId"), slot.optInt("confId"))) {
                return exception("No such reservation, or not the exhibitor's staff", "400");
            }
            r.put("status", 2);
            r.put("completionTime", now());
            EventStore.touch(r);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : slotReservations(slot)) {
            out.add(EventStore.out(r).put("attendee", attendeeView(slot.optInt("confId"), r.optInt("userId"))));
        }
        return listReply("reservations", out);
    }

    // ===== connections =====

    private JSONObject pendingRequest(int fromUserId, int toUserId) {
        return first("connRequests", 0, r -> r.optInt("fromUserId") == fromUserId && r.optInt("toUserId") == toUserId
                && r.optString("acceptTime").isEmpty() && r.optString("declineTime").isEmpty());
    }

    /** Accepts pending requests between the two and makes each a contact of the other. */
    private void connect(int confId, int a, int b) throws JSONException {
        for (JSONObject r : new JSONObject[] {pendingRequest(a, b), pendingRequest(b, a)}) {
            if (r != null) {
                r.put("acceptTime", now());
                EventStore.touch(r);
            }
        }
        for (int[] pair : new int[][] {{a, b}, {b, a}}) {
            if (first("contacts", confId, r -> r.optInt("userId") == pair[0] && r.optInt("contactUserId") == pair[1]) == null) {
                store.add("contacts", obj("confId", confId, "userId", pair[0], "contactUserId", pair[1], "connection", 1, "createTime", now()));
            }
        }
    }

    /**
     * action=req|connect|ignore, fmuserid, touserid, msg (data = the sender's card for req) →
     * response{result, message}: 1 request sent, 2 connected (accept, or a req crossing one), 3 ignored.
     * requestTime has no milliseconds ("yyyy-MM-dd HH:mm:ss", UTC): the app parses it in that form.
     */
    private Object connRequestAction(Call c) throws JSONException {
        int from = c.num("fmuserid");
        int to = c.num("touserid");
        if (user(from) == null || user(to) == null || from == to) {
            return exception("No such users", "400");
        }
        String action = c.str("action");
        if (action.equals("ignore")) {
            JSONObject r = pendingRequest(to, from);
            if (r == null) {
                return exception("No pending request", "404");
            }
            r.put("declineTime", now());
            EventStore.touch(r);
            return ack(3, "You ignored the request of " + fullName(to) + ".");
        }
        if (action.equals("connect") || pendingRequest(to, from) != null) {
            connect(c.conf(), from, to);
            return ack(2, "You and " + fullName(to) + " are now connected.");
        }
        if (!action.equals("req")) {
            return exception("Unknown action " + action, "400");
        }
        JSONObject again = pendingRequest(from, to);
        if (again != null) {
            again.put("sendCount", again.optInt("sendCount") + 1).put("requestTime", now().substring(0, 19)).put("personalMsg", c.str("msg"));
            EventStore.touch(again);
        } else {
            store.add("connRequests", obj("confId", c.conf(), "fromUserId", from, "toUserId", to, "personalMsg", c.str("msg"),
                    "requestTime", now().substring(0, 19), "acceptTime", "", "declineTime", "", "withdrawTime", "", "readTime", "",
                    "sendCount", 1, "data", c.str("data")));
        }
        return ack(1, "Your business card was sent to " + fullName(to) + ".");
    }

    /** action=list, touserid → the user's requests (both ways), each with the other user as user{response{user}}. */
    private Object connRequests(Call c) throws JSONException {
        int me = c.num("touserid");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : store.select("connRequests", c.conf(), c.since(),
                x -> x.optInt("toUserId") == me || x.optInt("fromUserId") == me)) {
            int other = r.optInt("toUserId") == me ? r.optInt("fromUserId") : r.optInt("toUserId");
            JSONObject o = EventStore.out(r).put("connRequestId", r.optInt("id"));
            JSONObject u = user(other);
            if (u != null) {
                o.put("user", nestedUser(publicUser(u)));
            }
            out.add(o);
        }
        return listReply("connRequests", out);
    }

    /** userid → response.contacts, each with contactId and the contact as user{response{user}} (ContactWS). */
    private Object contacts(Call c) throws JSONException {
        int me = c.num("userid");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : store.select("contacts", c.conf(), c.since(), x -> x.optInt("userId") == me)) {
            JSONObject o = EventStore.out(r).put("contactId", r.optInt("id"));
            JSONObject u = user(r.optInt("contactUserId"));
            if (u != null) {
                o.put("user", nestedUser(publicUser(u)));
            }
            out.add(o);
        }
        return listReply("contacts", out);
    }

    /** userid, latitude, longitude → response.shakers: others who shook within 2 minutes and 1 km. */
    private Object shakers(Call c) throws JSONException {
        int me = c.num("userid");
        double lat = c.dbl("latitude");
        double lon = c.dbl("longitude");
        if (me > 0) {
            JSONObject mine = first("shakers", c.conf(), r -> r.optInt("userId") == me);
            if (mine == null) {
                mine = store.add("shakers", obj("confId", c.conf(), "userId", me));
            }
            mine.put("latitude", lat).put("longitude", lon);
            EventStore.touch(mine);
        }
        List<JSONObject> near = store.select("shakers", c.conf(), System.currentTimeMillis() - SHAKE_WINDOW_MS,
                r -> r.optInt("userId") != me && distance(lat, lon, r.optDouble("latitude"), r.optDouble("longitude")) <= SHAKE_RADIUS_M);
        return listReply("shakers", outAll(near));
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ===== chat =====

    private boolean isMember(int userId, JSONObject group) {
        return first("groupMembers", group.optInt("confId"),
                r -> r.optInt("groupId") == group.optInt("id") && r.optInt("memberUserId") == userId) != null;
    }

    private List<JSONObject> boardMessages(JSONObject group, long since) {
        return store.select("msgs", group.optInt("confId"), since, r -> r.optInt("msgboardId") == group.optInt("msgboardId"));
    }

    /**
     * A chat group as one user sees it: lastMsgTimeSecs / lastMsgTime of the newest message, since =
     * that message's syncTime ("" when none), newMsgs = others' messages after the user's last get;
     * a one-to-one group shows the other member as userId and name.
     */
    private JSONObject groupView(JSONObject g, int me) throws JSONException {
        JSONObject o = EventStore.out(g);
        long newest = 0;
        int lastSecs = 0;
        int unread = 0;
        long read = lastRead.getOrDefault(me + "/" + g.optInt("id"), 0L);
        for (JSONObject m : boardMessages(g, Long.MIN_VALUE)) {
            newest = Math.max(newest, m.optLong(EventStore.MTIME));
            lastSecs = Math.max(lastSecs, m.optInt("createTimeSecs"));
            if (m.optInt("userId") != me && m.optLong(EventStore.MTIME) > read) {
                unread++;
            }
        }
        o.put("lastMsgTimeSecs", lastSecs);
        o.put("lastMsgTime", newest == 0 ? "" : fmt(lastSecs * 1000L));
        o.put("since", newest == 0 ? "" : fmt(newest));
        o.put("newMsgs", unread);
        if (g.optInt("type") == 3) {
            for (JSONObject m : store.select("groupMembers", g.optInt("confId"), Long.MIN_VALUE, r -> r.optInt("groupId") == g.optInt("id"))) {
                if (m.optInt("memberUserId") != me) {
                    o.put("userId", m.optInt("memberUserId"));
                    o.put("name", fullName(m.optInt("memberUserId")));
                }
            }
        }
        return o;
    }

    /** action=get, userid → response.groups the user belongs to; action=create&type=one2one, userid, touserid → ChatWS shape. */
    private Object chatGroups(Call c) throws JSONException {
        int me = c.num("userid");
        if ("get".equals(c.str("action"))) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : store.select("groups", c.conf(), Long.MIN_VALUE, g -> isMember(me, g))) {
                out.add(groupView(g, me));
            }
            return listReply("groups", out);
        }
        if (!"create".equals(c.str("action"))) {
            return exception("Unknown action " + c.str("action"), "400");
        }
        int other = c.num("touserid");
        if (user(me) == null || user(other) == null || me == other || c.conf() <= 0) {
            return exception("No such users or conference", "400");
        }
        JSONObject group = first("groups", c.conf(), g -> g.optInt("type") == 3 && isMember(me, g) && isMember(other, g));
        if (group == null) {
            int board = 0;
            for (JSONObject g : store.raw("groups")) {
                board = Math.max(board, g.optInt("msgboardId"));
            }
            group = store.add("groups", obj("confId", c.conf(), "ownerUserId", me, "userId", other, "type", 3, "name", "",
                    "description", "", "visibility", 0, "enrollmentPolicy", 2, "msgboardId", board + 1, "status", 1));
            for (int member : new int[] {me, other}) {
                store.add("groupMembers", obj("confId", c.conf(), "groupId", group.getInt("id"), "memberUserId", member, "joinTime", now()));
            }
        }
        int groupId = group.getInt("id");
        return resp("group", groupView(group, me), "members", new JSONArray(outAll(
                store.select("groupMembers", c.conf(), Long.MIN_VALUE, r -> r.optInt("groupId") == groupId))));
    }

    /** A message with its syncTime and the sender's name and photo (ChatMessages). */
    private JSONObject messageView(JSONObject m) throws JSONException {
        JSONObject o = EventStore.out(m);
        o.put("syncTime", fmt(m.optLong(EventStore.MTIME)));
        if (!o.has("createTime")) {
            o.put("createTime", fmt(m.optInt("createTimeSecs") * 1000L));
        }
        JSONObject u = user(m.optInt("userId"));
        o.put("name", fullName(m.optInt("userId")));
        o.put("photo", u == null ? "" : u.optString("photo"));
        return o;
    }

    /**
     * action=get, groupid, userid, since (a message syncTime; "" = all) → response.msgs changed since;
     * action=add, groupid, userid, body, subject → response.msgs with the new message. Members only
     * (get also works for public groups, type 2).
     */
    private Object chatMessages(Call c) throws JSONException {
        int me = c.num("userid");
        JSONObject group = first("groups", c.conf(), g -> g.optInt("id") == c.num("groupid"));
        if (group == null) {
            return exception("No such chat group", "404");
        }
        boolean member = isMember(me, group);
        List<JSONObject> out = new ArrayList<>();
        if ("add".equals(c.str("action"))) {
            if (!member || c.str("body").isEmpty()) {
                return exception("Not a member of this chat, or an empty message", "400");
            }
            long now = System.currentTimeMillis();
            out.add(messageView(store.add("msgs", obj("confId", group.optInt("confId"), "msgboardId", group.optInt("msgboardId"),
                    "userId", me, "subject", c.str("subject"), "body", c.str("body"), "createTimeSecs", (int) (now / 1000),
                    "createTime", fmt(now), "status", 1))));
        } else if ("get".equals(c.str("action"))) {
            if (!member && group.optInt("type") != 2) {
                return exception("Not a member of this chat", "403");
            }
            List<JSONObject> msgs = boardMessages(group, parseTime(c.has("since") ? c.str("since") : c.str("timestamp")));
            msgs.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("id")));
            for (JSONObject m : msgs) {
                out.add(messageView(m));
            }
        } else {
            return exception("Unknown action " + c.str("action"), "400");
        }
        lastRead.put(me + "/" + group.optInt("id"), System.currentTimeMillis());
        return listReply("msgs", out);
    }

    // ===== questions =====

    /** sessionid, userid, body → the session's questions, newest first. */
    private Object sendQuestion(Call c) throws JSONException {
        if (c.str("body").trim().isEmpty() || c.num("sessionid") <= 0) {
            return exception("Empty question or no session", "400");
        }
        long now = System.currentTimeMillis();
        store.add("questions", obj("confId", c.conf(), "sessionId", c.num("sessionid"), "userId", c.num("userid"),
                "body", c.str("body").trim(), "createTimeSecs", (int) (now / 1000), "createTime", fmt(now),
                "status", 0, "answerTime", ""));
        return questionList(c.conf(), c.num("sessionid"));
    }

    /** sessionid (0 = all) → response.questions with authorName, newest first. */
    private Object questionList(int confId, int sessionId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : store.select("questions", confId, Long.MIN_VALUE, r -> sessionId == 0 || r.optInt("sessionId") == sessionId)) {
            out.add(EventStore.out(q).put("authorName", fullName(q.optInt("userId"))));
        }
        out.sort(Comparator.comparingInt((JSONObject q) -> -q.optInt("createTimeSecs")));
        return listReply("questions", out);
    }

    // ===== what the app uploads =====

    /**
     * data = [{surveyId, userId, objectId, objectType, confId, answers:[{indicatorId, scoreInt,
     * choiceMask, comment, answerTime}]}], deviceid → response.scorecardIds (server ids, same order).
     * A scorecard already held for the same survey, object and user (or device) gets its answers replaced per indicator.
     */
    private Object scorecards(Call c) throws JSONException {
        JSONArray ids = new JSONArray();
        for (JSONObject sc : dataItems(c)) {
            int userId = sc.optInt("userId", c.num("userid"));
            int confId = sc.optInt("confId", 0) > 0 ? sc.optInt("confId") : c.conf();
            String device = c.str("deviceid");
            JSONObject held = first("scorecards", confId, r -> r.optInt("userId") == userId && r.optInt("surveyId") == sc.optInt("surveyId")
                    && r.optInt("objectId") == sc.optInt("objectId") && r.optInt("objectType") == sc.optInt("objectType")
                    && (userId > 0 || device.equals(r.optString("deviceId"))));
            JSONArray answers = sc.optJSONArray("answers") == null ? new JSONArray() : sc.optJSONArray("answers");
            if (held == null) {
                held = store.add("scorecards", obj("confId", confId, "userId", userId, "surveyId", sc.optInt("surveyId"),
                        "objectId", sc.optInt("objectId"), "objectType", sc.optInt("objectType"), "deviceId", device,
                        "answers", new JSONArray()));
            }
            Map<Integer, JSONObject> byIndicator = new LinkedHashMap<>();
            JSONArray old = held.getJSONArray("answers");
            for (int i = 0; i < old.length(); i++) {
                byIndicator.put(old.getJSONObject(i).optInt("indicatorId"), old.getJSONObject(i));
            }
            for (int i = 0; i < answers.length(); i++) {
                JSONObject a = answers.getJSONObject(i);
                a.put("scorecardId", held.getInt("id"));
                byIndicator.put(a.optInt("indicatorId"), a);
            }
            held.put("answers", new JSONArray(new ArrayList<>(byIndicator.values())));
            EventStore.touch(held);
            ids.put(held.getInt("id"));
        }
        return resp("scorecardIds", ids, "syncTime", now());
    }

    /**
     * userid (+ confid), data = [favourite beans] → stores them (one per user, conference and
     * object; interests replaced) and returns the user's full set under the parser's root, sent = 1.
     */
    private Object syncFavorites(Call c, String kind, String key, String key2) throws JSONException {
        int userId = c.num("userid");
        if (userId <= 0) {
            return exception("No user", "400");
        }
        for (JSONObject item : dataItems(c)) {
            int confId = item.optInt("confId", 0) > 0 ? item.optInt("confId") : c.conf();
            JSONObject held = first(kind, 0, r -> r.optInt("userId") == userId && r.optInt("confId") == confId
                    && r.optInt(key) == item.optInt(key) && (key2 == null || r.optInt(key2) == item.optInt(key2)));
            if (held == null) {
                JSONObject rec = obj("confId", confId, "userId", userId, key, item.optInt(key), "interests", item.optInt("interests"));
                if (key2 != null) {
                    rec.put(key2, item.optInt(key2));
                }
                store.add(kind, rec);
            } else {
                held.put("interests", item.optInt("interests"));
                EventStore.touch(held);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : store.select(kind, 0, Long.MIN_VALUE, r -> r.optInt("userId") == userId && (c.conf() == 0 || r.optInt("confId") == c.conf()))) {
            out.add(EventStore.out(r).put("sent", 1));
        }
        return listReply(kind, out);
    }

    /** type (1 people, 2 session, 3 exhibitor, 4 presentation), userid (+ confid), data = [notes] → the user's notes of that type. */
    private Object syncNotes(Call c) throws JSONException {
        int userId = c.num("userid");
        int type = c.num("type");
        if (userId <= 0) {
            return exception("No user", "400");
        }
        for (JSONObject item : dataItems(c)) {
            int confId = item.optInt("confId", 0) > 0 ? item.optInt("confId") : c.conf();
            int noteType = item.optInt("type", 0) > 0 ? item.optInt("type") : type;
            JSONObject held = first("notes", 0, r -> r.optInt("userId") == userId && r.optInt("confId") == confId
                    && r.optInt("type") == noteType && r.optInt("objectId") == item.optInt("objectId"));
            if (held == null) {
                store.add("notes", obj("confId", confId, "userId", userId, "type", noteType, "objectId", item.optInt("objectId"),
                        "body", item.optString("body")));
            } else {
                held.put("body", item.optString("body"));
                EventStore.touch(held);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : store.select("notes", 0, Long.MIN_VALUE, r -> r.optInt("userId") == userId && r.optInt("type") == type
                && (c.conf() == 0 || r.optInt("confId") == c.conf()))) {
            out.add(EventStore.out(r).put("sent", 1));
        }
        return listReply("notes", out);
    }

    /**
     * Stores each item of data (an object or an array; without data, the form fields as one item),
     * with confId / userId / deviceInfo from the request when missing → result 0 and the new ids.
     */
    private Object saveAll(Call c, String kind) throws JSONException {
        List<JSONObject> items = dataItems(c);
        if (items.isEmpty()) {
            JSONObject item = new JSONObject();
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                item.put(e.getKey(), e.getValue());
            }
            items.add(item);
        }
        JSONArray ids = new JSONArray();
        for (JSONObject item : items) {
            if (item.optInt("confId", 0) == 0 && c.conf() > 0) {
                item.put("confId", c.conf());
            }
            if (item.optInt("userId", 0) == 0 && c.num("userid") > 0) {
                item.put("userId", c.num("userid"));
            }
            if (c.has("deviceInfo") && !item.has("deviceInfo")) {
                item.put("deviceInfo", c.str("deviceInfo"));
            }
            item.remove("id");
            ids.put(store.add(kind, item).getInt("id"));
        }
        JSONObject reply = ack(0, items.size() + " saved");
        reply.getJSONObject("response").put("ids", ids);
        return reply;
    }

    /**
     * Stores activity logs like saveAll; each one whose activityName a score type of the conference
     * lists in its "activities" ({name: points}) adds those points to the user's score of that type.
     */
    private Object activityLogs(Call c) throws JSONException {
        JSONObject reply = (JSONObject) saveAll(c, "activityLogs");
        JSONArray ids = reply.getJSONObject("response").getJSONArray("ids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject log = store.find("activityLogs", "id", ids.getInt(i));
            int userId = log.optInt("userId");
            int confId = log.optInt("conferenceId", 0) > 0 ? log.optInt("conferenceId") : log.optInt("confId");
            for (JSONObject type : store.select("scoreTypes", confId, Long.MIN_VALUE, null)) {
                JSONObject activities = type.optJSONObject("activities");
                if (userId <= 0 || activities == null || !activities.has(log.optString("activityName"))) {
                    continue;
                }
                JSONObject value = first("scoreValues", confId, r -> r.optInt("userId") == userId && r.optInt("scoreTypeId") == type.optInt("id"));
                if (value == null) {
                    value = store.add("scoreValues", obj("confId", confId, "userId", userId, "scoreTypeId", type.optInt("id"), "score", 0));
                }
                value.put("score", value.optInt("score") + activities.optInt(log.optString("activityName")));
                value.put("updateTime", now());
                EventStore.touch(value);
            }
        }
        return reply;
    }
}
