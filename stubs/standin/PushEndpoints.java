package standin;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Part of the chat API stand-in (see ApiServer): the push calls. "/push/register_token" keeps the
 * member's push tokens by channel ({"mid", "tokens": {channel: token}, "cid"}) and binds the
 * long-connection client id to the member; "/push/unbind_cid" ({"cid"}) drops that binding.
 */
public final class PushEndpoints {
    /** Member id to its registered tokens, channel to token. */
    private static final Map<Long, Map<String, String>> TOKENS = new ConcurrentHashMap<>();
    /** Client id to the member it is bound to. */
    private static final Map<String, Long> CLIENT_IDS = new ConcurrentHashMap<>();

    private PushEndpoints() {
    }

    public static void register(ApiServer api) {
        api.route("/push/register_token", request -> {
            long mid = request.params.optLong("mid");
            JSONObject tokens = request.params.optJSONObject("tokens");
            if (mid <= 0 || tokens == null) {
                throw new ApiError(ApiServer.PARAM_ERROR, "mid and tokens required");
            }
            Map<String, String> kept = TOKENS.computeIfAbsent(mid, k -> new ConcurrentHashMap<>());
            for (Iterator<String> it = tokens.keys(); it.hasNext(); ) {
                String channel = it.next();
                kept.put(channel, tokens.getString(channel));
            }
            String cid = request.params.optString("cid");
            if (!cid.isEmpty()) {
                CLIENT_IDS.put(cid, mid);
            }
            return null;
        });
        api.route("/push/unbind_cid", request -> {
            String cid = request.params.optString("cid");
            if (cid.isEmpty()) {
                throw new ApiError(ApiServer.PARAM_ERROR, "cid required");
            }
            CLIENT_IDS.remove(cid);
            return null;
        });
    }

    /** The tokens registered for the member, channel to token. */
    public static Map<String, String> tokens(long mid) {
        return TOKENS.getOrDefault(mid, Map.of());
    }

    /** The member the client id is bound to, or null. */
    public static Long boundMember(String cid) {
        return CLIENT_IDS.get(cid);
    }
}
