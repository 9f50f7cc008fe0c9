/*
 * Generic page envelope for JSON list responses: an item list, a continuation cursor, a more flag,
 * an offset and a total, all changeable through setters. The cursor and the offset each accept an
 * alternate JSON key. The no-arg constructor leaves offset at -1, not 0, and every other field
 * empty or zero.
 */
package app.data;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

public class PageResponse<T> {

    @SerializedName("list")
    @Nullable
    private List<? extends T> items;

    /**
     * Filled from either the "cursor" or the "next_cb" key.
     */
    @SerializedName(value = "cursor", alternate = {"next_cb"})
    @Nullable
    private String cursor;

    @SerializedName("more")
    private int more;

    /**
     * Filled from either the "offset" or the "t" key, and -1 when built with defaults.
     */
    @SerializedName(value = "offset", alternate = {"t"})
    private long offset;

    @SerializedName("total")
    private int total;

    public PageResponse() {
        this((List) null, (String) null, 0, 0, 0, 31, (DefaultConstructorMarker) null);
    }

    @Nullable
    public final String getCursor() {
        return this.cursor;
    }

    @Nullable
    public final List<T> getItems() {
        // An unchecked cast that returns the stored list itself as List<T>, not a copy.
        return (List<T>) this.items;
    }

    public final int getMore() {
        return this.more;
    }

    public final long getOffset() {
        return this.offset;
    }

    public final int getTotal() {
        return this.total;
    }

    public final void setCursor(@Nullable String cursor) {
        this.cursor = cursor;
    }

    public final void setItems(@Nullable List<? extends T> items) {
        this.items = items;
    }

    public final void setMore(int more) {
        this.more = more;
    }

    public final void setOffset(long offset) {
        this.offset = offset;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public PageResponse(@Nullable List<? extends T> items, @Nullable String cursor, int more, long offset, int total) {
        this.items = items;
        this.cursor = cursor;
        this.more = more;
        this.offset = offset;
        this.total = total;
    }

    // Each set bit in mask replaces that argument with its default value
    public PageResponse(List items, String cursor, int more, long offset, int total, int mask, DefaultConstructorMarker marker) {
        // Example: mask 8 alone keeps every argument except offset, which becomes -1.
        this((mask & 1) != 0 ? null : items, (mask & 2) != 0 ? null : cursor, (mask & 4) != 0 ? 0 : more, (mask & 8) != 0 ? -1 : offset, (mask & 16) != 0 ? 0 : total);
    }
}
