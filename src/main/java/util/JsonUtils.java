/*
 * Converts between JSON text, Gson models, org.json objects and plain maps. Models go to and from
 * text through the single shared Gson. toJSONObject serializes with Gson and then reparses the
 * text with org.json. toMap walks an org.json tree into HashMaps and ArrayLists. Several methods
 * are plain aliases that forward to one implementation.
 */
package util;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers: models go through Gson (their @SerializedName names), loose data through
 * org.json, and maps come out with plain values that the Flutter codec can carry.
 */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static <T> T parseObject(String json, Class<T> type) {
        // Gson answers null for empty text and throws JsonSyntaxException for malformed text.
        return GSON.fromJson(json, type);
    }

    public static <T> T parseSingle(String json, Class<T> type) {
        return parseObject(json, type);
    }

    /** The JSON object in `json`, or null when it is empty or not an object. */
    public static JSONObject parseObject(String json) {
        return parseJSONObject(json);
    }

    public static JSONObject parseJSONObject(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // A JSON array or malformed text fails here and answers null, just as null or empty
            // input does above.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String toJSONString(Object value) {
        return GSON.toJson(value);
    }

    public static String toJson(Object value) {
        return toJSONString(value);
    }

    public static JSONObject toJSONObject(Object value) {
        try {
            // Gson leaves out null fields by default, so they are absent from the result. A value
            // that serializes to something other than an object ends in IllegalArgumentException;
            // for example, a list gives "[1]".
            return new JSONObject(toJSONString(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject toJSON(Object value) {
        return toJSONObject(value);
    }

    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys are visited in the object's order, but the HashMap does not keep that order.
            map.put(key, plain(json.get(key)));
        }
        return map;
    }

    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each array element is converted the same way, so {"a":[1,{"b":null}]} comes out
                // as a=[1,{b=null}].
                list.add(plain(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a real null; numbers, strings and booleans pass through
        // unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
