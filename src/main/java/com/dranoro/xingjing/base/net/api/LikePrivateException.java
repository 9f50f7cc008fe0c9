package com.dranoro.xingjing.base.net.api;

import org.jetbrains.annotations.Nullable;

/**
 * Checked exception whose five constructors only forward to Exception. It carries only message and
 * cause.
 */
public final class LikePrivateException extends Exception {
    public LikePrivateException() {
    }

    public LikePrivateException(@Nullable String str) {
        super(str);
    }

    public LikePrivateException(@Nullable String str, @Nullable Throwable th) {
        super(str, th);
    }

    public LikePrivateException(@Nullable Throwable th) {
        super(th);
    }

    public LikePrivateException(@Nullable String str, @Nullable Throwable th, boolean enableSuppression, boolean writableStackTrace) {
        super(str, th, enableSuppression, writableStackTrace);
    }
}
