/*
 * Callback for paged loads: per-page delivery, a full data delivery with a validateNetwork flag,
 * and errors. The nested defaults class makes onPage a no-op.
 */
package app.data;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public interface PagedCallback<T> {

    void onPage(int page, @NotNull List<? extends T> items);

    void onData(@NotNull List<? extends T> items, boolean validateNetwork);

    void onError(@NotNull Throwable throwable);

    public final class PagedCallbackDefaults {
        /**
         * Only rejects a null list.
         */
        public static <T> void onPage(@NotNull PagedCallback<T> pagedCallback, int page, @NotNull List<? extends T> list) {
            Intrinsics.checkNotNullParameter(list, "list");
        }
    }
}
