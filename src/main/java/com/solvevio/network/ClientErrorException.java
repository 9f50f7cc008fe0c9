/*
 * As an IOException, a server rejection reaches callers on the same error path as network
 * failures, with code and msg kept apart from the exception text.
 */
package com.solvevio.network;

import java.io.IOException;

/**
 * The server answered with a non-zero code in its envelope {"code": c, "msg": m}.
 */
public class ClientErrorException extends IOException {
    private final int code;
    private final String message;

    public ClientErrorException(int code, String message) {
        super("code=" + code + " msg=" + message);
        this.code = code;
        this.message = message;
    }

    public int errCode() {
        return code;
    }

    public String errMessage() {
        return message;
    }
}
