// Stand-in for the app's server: its in-memory state, loaded from seed.json (class path) for each server instance.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

class State {
    final JSONObject seed, levels;
    final JSONArray users, schools, students, addresses, messages, types, banners, goods, combos, carts, orders;
    /** token -> user ID */
    final Map<String, Integer> tokens = new HashMap<>();
    /** phone -> last SMS code, and the time it was sent (ms) */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<JSONArray, Integer> lastIds = new IdentityHashMap<>();

    State() throws IOException {
        try (InputStream in = State.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        levels = seed.getJSONObject("levels");
        users = seed.getJSONArray("users");
        schools = seed.getJSONArray("schools");
        students = seed.getJSONArray("students");
        addresses = seed.getJSONArray("addresses");
        messages = seed.getJSONArray("messages");
        types = seed.getJSONArray("types");
        banners = seed.getJSONArray("banners");
        goods = seed.getJSONArray("goods");
        combos = seed.getJSONArray("combos");
        carts = seed.getJSONArray("carts");
        orders = seed.getJSONArray("orders");
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> rows(JSONArray a) {
        return (List<JSONObject>) (List<?>) a;
    }

    static JSONObject find(JSONArray a, int id) {
        for (JSONObject o : rows(a)) {
            if (o.getIntValue("ID") == id) return o;
        }
        return null;
    }

    /** The row with that ID if it belongs to the user, else null. */
    static JSONObject own(JSONArray a, int id, int uid) {
        JSONObject o = find(a, id);
        return o != null && o.getIntValue("UserID") == uid ? o : null;
    }

    static List<JSONObject> mine(JSONArray a, int uid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : rows(a)) {
            if (o.getIntValue("UserID") == uid) l.add(o);
        }
        return l;
    }

    /** A new ID for the list, never one that a removed row had. */
    int nextId(JSONArray a) {
        int max = lastIds.getOrDefault(a, 0);
        for (JSONObject o : rows(a)) max = Math.max(max, o.getIntValue("ID"));
        lastIds.put(a, max + 1);
        return max + 1;
    }

    /** The size [ID, label, stock] of the goods, or null. */
    static JSONArray size(JSONObject goods, int sizeId) {
        for (Object o : goods.getJSONArray("Sizes")) {
            if (((JSONArray) o).getIntValue(0) == sizeId) return (JSONArray) o;
        }
        return null;
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Copies the present request keys to the row: pairs of request key, row key. */
    static void copy(JSONObject from, JSONObject to, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (from.containsKey(pairs[i])) to.put(pairs[i + 1], from.getString(pairs[i]));
        }
    }
}
