/*
 * A checked exception that carries no extra data. Its constructors pass message, cause and the
 * suppression and stack-trace flags unchanged to Exception, so callers must catch or declare it.
 */
package com.dranoro.xingjing.base.net.api;

import org.jetbrains.annotations.Nullable;

public final class LikePrivateException extends Exception {
    public LikePrivateException() {
    }

    public LikePrivateException(@Nullable String message) {
        super(message);
    }

    public LikePrivateException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public LikePrivateException(@Nullable Throwable cause) {
        super(cause);
    }

    public LikePrivateException(@Nullable String message, @Nullable Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
