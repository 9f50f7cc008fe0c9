/*
 * A checked exception with no added fields. Each constructor only forwards message, cause or the
 * suppression and stack-trace flags to Exception, so callers must catch or declare it.
 */
package com.dranoro.xingjing.base.net.api;

import org.jetbrains.annotations.Nullable;

public final class EmptyResultException extends Exception {
    public EmptyResultException() {
    }

    public EmptyResultException(@Nullable String message) {
        super(message);
    }

    public EmptyResultException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public EmptyResultException(@Nullable Throwable cause) {
        super(cause);
    }

    public EmptyResultException(@Nullable String message, @Nullable Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
