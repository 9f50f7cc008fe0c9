/*
 * Counts authentication failures and spaces out retries with a growing delay. The ResponseListener
 * callbacks are empty; the logic is in handleAuthFailure. It keeps a failure count, the time of
 * the last failure and an isRetrying flag on the instance across calls. The first failure in a
 * window is only counted. Later failures schedule a sleep on a worker, and while that sleep runs,
 * further failures are logged and skipped.
 */
package app.api;

import android.os.Looper;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import app.logging.LogHelper;
import app.logging.XlogLogger;

import rx.Scheduler;
import rx.schedulers.Schedulers;

import app.network.ResponseListener;

import okhttp3.Request;
import okhttp3.Response;

public final class AuthRetryHandler implements ResponseListener {

    @NotNull
    public final String TAG = "RequestError";

    public final int AUTH_ERROR_CODE = -11;

    public int retryCount;

    public long lastRetryTime;

    public boolean isRetrying;

    /**
     * 2^6 * 1000 + 5000 = 69000 ms, equal to the largest delay. MAX_RETRY_SHIFT is declared below,
     * but as a compile-time constant its value 6 is already in place here.
     */
    public static final long RETRY_WINDOW_MS = (long) (Math.pow(2.0, AuthRetryHandler.MAX_RETRY_SHIFT) * 1000) + 5000;

    public static final int MAX_RETRY_SHIFT = 6;

    @NotNull
    public static final Companion Companion = new Companion();

    @Override
    public void onSuccess(@NotNull Response response) {
    }

    @Override
    public void onFailure(@NotNull Request request, @NotNull Throwable error) {
    }

    public final void handleAuthFailure(Request request, Throwable error) {
        long now = System.currentTimeMillis();
        // A gap of at least 69000 ms since the previous failure starts the count again, so two
        // failures 70 s apart are both treated as first failures.
        if (now - this.lastRetryTime >= RETRY_WINDOW_MS) {
            this.retryCount = 0;
        }
        this.lastRetryTime = now;
        XlogLogger.error(this.TAG, "request = " + request + " auth fail e = " + error + " start retry count = " + this.retryCount);
        // For a first failure the count goes from 0 to 1 and the method returns without scheduling
        // any delay.
        if (this.retryCount <= 0) {
            this.retryCount++;
            return;
        }
        this.retryCount++;
        // The second failure gives 2^2 * 1000 + 5000 = 9000 ms, and the third gives 13000 ms; from
        // the sixth on the shift stays at MAX_RETRY_SHIFT, 69000 ms.
        final long delayMs = (long) (Math.pow(2.0, Math.min(this.retryCount, MAX_RETRY_SHIFT)) * 1000) + 5000;
        LogHelper.infoTagged(this.TAG, "delay time = " + delayMs);
        // immediate() runs the task on the calling thread, so off the main thread the caller
        // itself sleeps for delayMs.
        Scheduler retryScheduler = Schedulers.immediate();
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        if (Objects.equals(mainLooper, myLooper)) {
            // keep the delayed sleep off the main thread
            retryScheduler = Schedulers.io();
        }
        if (this.isRetrying) {
            XlogLogger.error(this.TAG, "is in retrying, skip this time");
        } else {
            this.isRetrying = true;
            // The task only sleeps and then clears isRetrying; it does not send the request again.
            retryScheduler.createWorker().schedule(() -> {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    XlogLogger.error(TAG, "delay retry failed e = " + e);
                    isRetrying = false;
                }
                isRetrying = false;
            });
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
