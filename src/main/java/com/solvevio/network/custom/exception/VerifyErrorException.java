/*
 * An IOException for a refused signature, so it can pass through call paths that declare only
 * IOException.
 */
package com.solvevio.network.custom.exception;

import java.io.IOException;

/**
 * The server did not accept the request's signature (envelope code {@link #CODE}).
 */
public class VerifyErrorException extends IOException {
    public static final int CODE = -3;

    public VerifyErrorException(String message) {
        super(message);
    }
}
