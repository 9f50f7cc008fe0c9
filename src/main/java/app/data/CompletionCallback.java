/*
 * Callback that signals completion with no value through call, or failure through error with a
 * non-null throwable.
 */
package app.data;

import org.jetbrains.annotations.NotNull;

public interface CompletionCallback {
    void call();

    void error(@NotNull Throwable throwable);
}
