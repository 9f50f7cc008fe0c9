/*
 * Listener that reports completion with no value through call, or failure through error with a
 * non-null throwable.
 */
package app.data;

import org.jetbrains.annotations.NotNull;

public interface CompletionListener {
    void call();

    void error(@NotNull Throwable throwable);
}
