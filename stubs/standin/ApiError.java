package standin;

/**
 * Part of the chat API stand-in (see ApiServer): an endpoint throws this to answer with the
 * error envelope {"code": code, "msg": message}.
 */
public class ApiError extends RuntimeException {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
