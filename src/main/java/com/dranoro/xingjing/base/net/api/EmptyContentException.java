package com.dranoro.xingjing.base.net.api;

import org.jetbrains.annotations.Nullable;

/**
 * Checked exception whose five constructors only forward to Exception. It has no fields of its
 * own.
 */
public final class EmptyContentException extends Exception {
    public EmptyContentException() {
    }

    public EmptyContentException(@Nullable String str) {
        super(str);
    }

    public EmptyContentException(@Nullable String str, @Nullable Throwable th) {
        super(str, th);
    }

    public EmptyContentException(@Nullable Throwable th) {
        super(th);
    }

    public EmptyContentException(@Nullable String str, @Nullable Throwable th, boolean enableSuppression, boolean writableStackTrace) {
        super(str, th, enableSuppression, writableStackTrace);
    }
}
