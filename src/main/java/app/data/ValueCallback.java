package app.data;

import org.jetbrains.annotations.NotNull;

/**
 * Delivers one value through call, or a failure through error.
 */
public interface ValueCallback<T> {
    void call(T obj);

    void error(@NotNull Throwable throwable);
}
