/*
 * Holds one process-wide HandlerThread named PHT, which is created and started when this class is
 * first loaded. It offers posting, delayed posting and removal of Runnables on that thread's
 * looper through a WeakHandler.
 */
package com.dranoro.xingjing.imbase.socket;

import android.os.HandlerThread;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PushHandlerThread {

    @NotNull
    private static final String THREAD_NAME = "PHT";

    @NotNull
    public static final PushHandlerThread INSTANCE = new PushHandlerThread();

    @NotNull
    private static final BackgroundHandler instance = new BackgroundHandler(THREAD_NAME, 10);

    private PushHandlerThread() {}

    @NotNull
    public final BackgroundHandler getInstance() {
        return instance;
    }

    public static final class BackgroundHandler extends HandlerThread {

        @NotNull
        private final WeakHandler handler;

        public BackgroundHandler(@NotNull String name, int priority) {
            super(name, priority);
            // start() must come before getLooper(), which waits until the started thread has
            // prepared its looper and returns null for a thread that was never started.
            start();
            Looper looper = getLooper();
            Intrinsics.checkNotNullExpressionValue(looper, "getLooper(...)");
            this.handler = new WeakHandler(looper);
        }

        @NotNull
        public final WeakHandler getHandler() {
            return this.handler;
        }

        public final void post(@NotNull Runnable runnable) {
            Intrinsics.checkNotNullParameter(runnable, "runnable");
            this.handler.post(runnable);
        }

        public final void postDelayed(@NotNull Runnable runnable, long delayMillis) {
            Intrinsics.checkNotNullParameter(runnable, "runnable");
            this.handler.postDelayed(runnable, delayMillis);
        }

        /**
         * Removal matches by Runnable reference, so a caller must pass the same instance it
         * posted, as PushManager does with its stored register Runnable.
         */
        public final void remove(@NotNull Runnable runnable) {
            Intrinsics.checkNotNullParameter(runnable, "runnable");
            this.handler.removeCallbacks(runnable);
        }
    }
}
