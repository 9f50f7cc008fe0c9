/*
 * Paged callback that adds a per-item notification carrying the full list, a more flag, a total
 * count and a nullable next cursor. The nested defaults class gives onPage and onData fallback
 * bodies.
 */
package app.data;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExtendedPagedCallback<T> extends PagedCallback<T> {

    void onItem(T item, @NotNull List<? extends T> items, boolean more, int total, @Nullable String nextCb);

    @Override
    void onData(@NotNull List<? extends T> items, boolean validateNetwork);

    public final class ExtendedPagedCallbackDefaults {
        /**
         * Null-checks the list and then forwards to the PagedCallback default, which in turn only
         * null-checks it.
         */
        public static <T> void onPage(@NotNull ExtendedPagedCallback<T> extendedPagedCallback, int page, @NotNull List<? extends T> list) {
            Intrinsics.checkNotNullParameter(list, "list");
            PagedCallback.PagedCallbackDefaults.onPage(extendedPagedCallback, page, list);
        }

        /**
         * Default onData does nothing except reject a null list.
         */
        public static <T> void onData(@NotNull ExtendedPagedCallback<T> extendedPagedCallback, @NotNull List<? extends T> list, boolean validateNetwork) {
            Intrinsics.checkNotNullParameter(list, "list");
        }
    }
}
