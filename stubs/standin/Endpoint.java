package standin;

/**
 * Part of the chat API stand-in (see ApiServer): one API path. Returns the envelope's
 * {@code data} (a JSONObject, a JSONArray, another JSON value, or null for none), or throws
 * {@link ApiError} for an error envelope.
 */
public interface Endpoint {
    Object handle(ApiRequest request) throws Exception;
}
