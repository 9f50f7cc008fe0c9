/*
 * An UploadException subtype that only wraps a cause, so callers can catch it separately.
 */
package com.dranoro.xingjing.upload;

import org.jetbrains.annotations.NotNull;

public class ServerException extends UploadException {

    public ServerException(@NotNull Throwable e) {
        super(e);
    }
}
