package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the chat API stand-in (see ApiServer): the log collection call. "/log/collect" keeps
 * each uploaded log ({"type", "error": the log's text}) in arrival order.
 */
public final class LogEndpoints {
    private static final List<String> LOGS = new CopyOnWriteArrayList<>();

    private LogEndpoints() {
    }

    public static void register(ApiServer api) {
        api.route("/log/collect", request -> {
            if (!request.params.has("error")) {
                throw new ApiError(ApiServer.PARAM_ERROR, "error required");
            }
            LOGS.add(request.params.getString("error"));
            return null;
        });
    }

    /** The texts of the logs uploaded so far. */
    public static List<String> logs() {
        return LOGS;
    }
}
