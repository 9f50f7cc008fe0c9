package standin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Part of the chat API stand-in (see ApiServer): one request as it arrived, after the signature
 * check. {@code params} is the JSON body (common parameters and the call's own), empty when the
 * body is not JSON.
 */
public final class ApiRequest {
    public final String method;
    public final String path;
    /** The URL's query parameters, decoded (the signature is under "sign"). */
    public final Map<String, String> query;
    /** Header names in lower case. */
    public final Map<String, List<String>> headers;
    public final String contentType;
    public final byte[] body;
    public final JSONObject params;

    ApiRequest(String method, String path, Map<String, String> query, Map<String, List<String>> headers,
               String contentType, byte[] body, JSONObject params) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.contentType = contentType;
        this.body = body;
        this.params = params;
    }

    /** The first value of a header, or null. */
    public String header(String name) {
        List<String> values = headers.getOrDefault(name.toLowerCase(), Collections.emptyList());
        return values.isEmpty() ? null : values.get(0);
    }

    /** The signed-in user: the "mid=" of the ZYP header, 0 when absent. */
    public long mid() {
        String zyp = header("ZYP");
        if (zyp != null && zyp.startsWith("mid=")) {
            try {
                return Long.parseLong(zyp.substring(4).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    /** The account token from the common parameters, "" when absent. */
    public String token() {
        return params.optString("token", "");
    }
}
