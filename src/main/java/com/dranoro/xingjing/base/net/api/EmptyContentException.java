/*
 * A checked exception that holds no state of its own. Its five constructors hand message, cause
 * and the suppression and stack-trace flags straight to Exception, so callers must catch or
 * declare it.
 */
package com.dranoro.xingjing.base.net.api;

import org.jetbrains.annotations.Nullable;

public final class EmptyContentException extends Exception {
    public EmptyContentException() {
    }

    public EmptyContentException(@Nullable String message) {
        super(message);
    }

    public EmptyContentException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public EmptyContentException(@Nullable Throwable cause) {
        super(cause);
    }

    public EmptyContentException(@Nullable String message, @Nullable Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
