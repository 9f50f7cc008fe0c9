/*
 * Callback pair: success gets the response, and failure gets the request and its error.
 */
package app.network;

import org.jetbrains.annotations.NotNull;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Told how each request ended.
 */
public interface ResponseListener {
    void onSuccess(@NotNull Response response);

    void onFailure(@NotNull Request request, @NotNull Throwable error);
}
