/*
 * Renders a string map as JSON object text with org.json.
 */
package util;

import java.util.Map;

import org.json.JSONObject;

public class MapUtils {

    /**
     * The map as a JSON object's text.
     */
    public static String mapToString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
