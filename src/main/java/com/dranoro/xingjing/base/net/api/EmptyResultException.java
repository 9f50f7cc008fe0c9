package com.dranoro.xingjing.base.net.api;

import org.jetbrains.annotations.Nullable;

/**
 * Checked exception whose five constructors only forward to Exception. It adds no state or
 * behaviour.
 */
public final class EmptyResultException extends Exception {
    public EmptyResultException() {
    }

    public EmptyResultException(@Nullable String str) {
        super(str);
    }

    public EmptyResultException(@Nullable String str, @Nullable Throwable th) {
        super(str, th);
    }

    public EmptyResultException(@Nullable Throwable th) {
        super(th);
    }

    public EmptyResultException(@Nullable String str, @Nullable Throwable th, boolean enableSuppression, boolean writableStackTrace) {
        super(str, th, enableSuppression, writableStackTrace);
    }
}
