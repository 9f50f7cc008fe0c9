/*
 * Callback that reports full data with a validateNetwork flag, pages with a finished flag and
 * total count, and errors. The nested defaults class gives both data methods bodies that only
 * reject a null list.
 */
package app.data;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public interface ResultCallback<T> {

    void onData(@NotNull List<? extends T> items, boolean validateNetwork);

    void onPage(@NotNull List<? extends T> items, boolean finished, int total);

    void onError(@NotNull Throwable throwable);

    public final class ResultCallbackDefaults {
        public static <T> void onData(@NotNull ResultCallback<T> resultCallback, @NotNull List<? extends T> list, boolean validateNetwork) {
            Intrinsics.checkNotNullParameter(list, "list");
        }

        public static <T> void onPage(@NotNull ResultCallback<T> resultCallback, @NotNull List<? extends T> list, boolean finished, int total) {
            Intrinsics.checkNotNullParameter(list, "list");
        }
    }
}
