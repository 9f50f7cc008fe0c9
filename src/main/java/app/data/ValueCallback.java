/*
 * Callback that delivers one value through call, or a non-null throwable through error.
 */
package app.data;

import org.jetbrains.annotations.NotNull;

public interface ValueCallback<T> {
    void call(T value);

    void error(@NotNull Throwable throwable);
}
