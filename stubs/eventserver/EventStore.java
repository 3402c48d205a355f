// Stands in for the conference's event server for local runs and tests: the records it serves and keeps.
package eventserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory records by kind ("users", "sessions", "favoriteSessions"…), each a JSONObject whose
 * keys are the app's bean names (camelCase). Records of a conference carry "confId". Every record
 * also holds a hidden "_mtime" (epoch ms of its last change), which drives incremental sync and
 * is never sent. Public methods hand out copies and are synchronized on the store; the server
 * handles each request while holding the same lock.
 */
public class EventStore {
    static final String MTIME = "_mtime";

    private final Map<String, List<JSONObject>> kinds = new LinkedHashMap<>();
    private JSONObject settings = new JSONObject();

    /**
     * Reads a data file: {"apps":[…], "users":[…], "conferences":[{…, "data":{kind:[…]}}], other
     * settings}. Each conference's "data" kinds are flattened into the store with "confId" set.
     */
    public static EventStore load(File dataFile) throws Exception {
        EventStore store = new EventStore();
        JSONObject root = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        for (Iterator<String> it = root.keys(); it.hasNext();) {
            String key = it.next();
            JSONArray arr = root.optJSONArray(key);
            if (arr == null) {
                if (!key.startsWith("_")) {
                    store.settings.put(key, root.get(key));
                }
                continue;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject rec = arr.getJSONObject(i);
                if (key.equals("conferences")) {
                    JSONObject data = (JSONObject) rec.remove("data");
                    int confId = rec.getInt("id");
                    if (data != null) {
                        for (Iterator<String> kit = data.keys(); kit.hasNext();) {
                            String kind = kit.next();
                            JSONArray items = data.getJSONArray(kind);
                            for (int j = 0; j < items.length(); j++) {
                                JSONObject item = items.getJSONObject(j);
                                if (!item.has("confId")) {
                                    item.put("confId", confId);
                                }
                                item.put(MTIME, now);
                                store.raw(kind).add(item);
                            }
                        }
                    }
                }
                rec.put(MTIME, now);
                store.raw(key).add(rec);
            }
        }
        return store;
    }

    /** A top-level non-list value of the data file (e.g. "facebookHashKey"), or null. */
    public synchronized String setting(String key) {
        return settings.has(key) ? settings.optString(key) : null;
    }

    /** Copies of every record of a kind, without hidden keys. */
    public synchronized List<JSONObject> list(String kind) {
        return list(0, kind);
    }

    /** Copies of the records of a kind for one conference (confId 0 = all). */
    public synchronized List<JSONObject> list(int confId, String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : select(kind, confId, Long.MIN_VALUE, null)) {
            out.add(out(rec));
        }
        return out;
    }

    /**
     * Adds or replaces a record (same "id", and same "confId" when it has one); a missing or zero
     * id gets the next free one. Marks it changed now, so the next incremental sync returns it.
     */
    public synchronized JSONObject put(String kind, JSONObject rec) {
        try {
            JSONObject copy = new JSONObject(rec.toString());
            if (copy.optInt("id", 0) == 0) {
                copy.put("id", nextId(kind));
            }
            List<JSONObject> list = raw(kind);
            for (int i = 0; i < list.size(); i++) {
                JSONObject old = list.get(i);
                if (old.optInt("id") == copy.getInt("id") && old.optInt("confId") == copy.optInt("confId")) {
                    list.remove(i);
                    break;
                }
            }
            list.add(copy);
            touch(copy);
            return out(copy);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** put() for a record of one conference. */
    public synchronized JSONObject put(int confId, String kind, JSONObject rec) {
        try {
            JSONObject copy = new JSONObject(rec.toString());
            copy.put("confId", confId);
            return put(kind, copy);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Removes a record by id (confId 0 = any conference); true if one was removed. */
    public synchronized boolean remove(String kind, int confId, int id) {
        return raw(kind).removeIf(r -> r.optInt("id") == id && (confId <= 0 || r.optInt("confId") == confId));
    }

    // ----- used by the server while it holds the lock -----

    /** The live list of a kind (created empty on first use). */
    List<JSONObject> raw(String kind) {
        return kinds.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** Live records of a kind in a conference (0 = any) changed at or after since, that match. */
    List<JSONObject> select(String kind, int confId, long since, Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : raw(kind)) {
            if ((confId <= 0 || !rec.has("confId") || rec.optInt("confId") == confId)
                    && rec.optLong(MTIME) >= since && (filter == null || filter.test(rec))) {
                out.add(rec);
            }
        }
        return out;
    }

    /** The first live record of a kind whose int key has that value, or null. */
    JSONObject find(String kind, String key, int value) {
        for (JSONObject rec : raw(kind)) {
            if (rec.has(key) && rec.optInt(key) == value) {
                return rec;
            }
        }
        return null;
    }

    /** Adds a new live record with the next id, marked changed now. */
    JSONObject add(String kind, JSONObject rec) {
        try {
            rec.put("id", nextId(kind));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        raw(kind).add(rec);
        touch(rec);
        return rec;
    }

    int nextId(String kind) {
        int max = 0;
        for (JSONObject rec : raw(kind)) {
            max = Math.max(max, rec.optInt("id"));
        }
        return max + 1;
    }

    /** Marks a live record changed now. */
    static void touch(JSONObject rec) {
        try {
            rec.put(MTIME, System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A deep copy without the hidden keys (those starting with '_'). */
    static JSONObject out(JSONObject rec) {
        try {
            JSONObject copy = new JSONObject(rec.toString());
            List<String> hidden = new ArrayList<>();
            for (Iterator<String> it = copy.keys(); it.hasNext();) {
                String key = it.next();
                if (key.startsWith("_")) {
                    hidden.add(key);
                }
            }
            for (String key : hidden) {
                copy.remove(key);
            }
            return copy;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
