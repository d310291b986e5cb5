// Stands in for the backend's database: the in-memory records of standin.backend.Backend, seeded from seed.json.
package standin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    final JSONObject cfg, settings;
    final List<JSONObject> countries, users, cards, favourites, restaurants, hotels, tables, promotions, userPromos, inbox;
    final List<JSONObject> carts = new ArrayList<>(), orders = new ArrayList<>(), appointments = new ArrayList<>(),
            payments = new ArrayList<>(), tickets = new ArrayList<>();
    final Map<String, JSONObject> items = new LinkedHashMap<>();
    final Map<String, JSONObject> tokens = new HashMap<>();
    final Set<String> recommendations = new HashSet<>();
    final Map<String, byte[]> images = new HashMap<>();
    private int nextId = 1000;

    Store(JSONObject seed) {
        cfg = seed.optJSONObject("config");
        settings = seed.optJSONObject("settings");
        countries = list(seed, "countries");
        users = list(seed, "users");
        cards = list(seed, "cards");
        favourites = list(seed, "favourites");
        restaurants = list(seed, "restaurants");
        hotels = list(seed, "hotels");
        tables = list(seed, "tables");
        promotions = list(seed, "promotions");
        userPromos = list(seed, "userPromotions");
        inbox = list(seed, "inbox");
        for (JSONObject r : restaurants) {
            for (JSONObject c : list(r, "menu")) {
                for (JSONObject it : list(c, "items")) {
                    set(it, "restaurant", r.optString("id"), "category", c.optString("id"), "kind", c.optString("kind"));
                    items.put(it.optString("id"), it);
                }
            }
        }
    }

    static Store load() throws Exception {
        return new Store(new JSONObject(Files.readString(Paths.get(System.getProperty("backend.seed", "stubs/standin/backend/seed.json")))));
    }

    String id() {
        return String.valueOf(nextId++);
    }

    String cfg(String key) {
        return cfg.optString(key);
    }

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    static JSONObject find(Collection<JSONObject> l, String key, String value) {
        for (JSONObject o : l) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    static List<JSONObject> all(Collection<JSONObject> l, String key, String value) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : l) {
            if (o.optString(key).equals(value)) {
                r.add(o);
            }
        }
        return r;
    }

    /** Sets key/value pairs; values other than JSON objects, arrays and lists are stored as strings. */
    static JSONObject set(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                Object v = kv[i + 1];
                o.put((String) kv[i], v instanceof JSONObject || v instanceof JSONArray ? v
                        : v instanceof Collection ? new JSONArray((Collection<?>) v) : v == null ? "" : String.valueOf(v));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject o(Object... kv) {
        return set(new JSONObject(), kv);
    }

    static JSONArray arr(Object... xs) {
        JSONArray a = new JSONArray();
        for (Object x : xs) {
            a.put(x);
        }
        return a;
    }
}
