/*
 * Callback for a full list result, per-page deliveries and errors. The nested defaults class gives
 * onPage a fallback body.
 */
package app.data;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public interface ListCallback<T> {

    void onResult(@NotNull List<? extends T> items);

    void onPage(int page, @NotNull List<? extends T> items);

    void onError(@NotNull Throwable throwable);

    public final class ListCallbackDefaults {
        /**
         * Fallback onPage rejects a null list and otherwise does nothing, so an implementer can
         * ignore page deliveries.
         */
        public static <T> void onPage(@NotNull ListCallback<T> listCallback, int page, @NotNull List<? extends T> list) {
            Intrinsics.checkNotNullParameter(list, "list");
        }
    }
}
