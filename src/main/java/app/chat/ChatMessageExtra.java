/*
 * Holds the two texts that ChatMessage keeps inside its extra object: a note and store_ext JSON
 * text, both nullable and mapped to the JSON keys note and store_ext. ChatMessage's setNote and
 * setStoreExt fill them, and its getNote and getStoreExt read them back as fallbacks. When
 * ChatMessageKt.toExtraJson writes the extra column, it builds a new extra from those values.
 * Equality and hashing compare both strings by value, so two extras with the same note and store
 * text are equal.
 */
package app.chat;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChatMessageExtra {

    @SerializedName("note")
    private @org.jetbrains.annotations.Nullable
    String note;

    @SerializedName("store_ext")
    private @org.jetbrains.annotations.Nullable
    String storeExt;

    /**
     * Mask 3 sets both bits, so the no-arg constructor leaves note and storeExt null.
     */
    public ChatMessageExtra() {
        this(null, null, 3, null);
    }

    public ChatMessageExtra(@org.jetbrains.annotations.Nullable String note, @org.jetbrains.annotations.Nullable String storeExt) {
        this.note = note;
        this.storeExt = storeExt;
    }

    /**
     * A set bit keeps this object's current value: bit 1 keeps the note and bit 2 keeps the store
     * text. Mask 2 with note "x" gives a copy with note "x" and the old store text.
     */
    public static /* synthetic */ ChatMessageExtra copy$default(ChatMessageExtra chatMessageExtra, String note, String storeExt, int mask, Object obj) {
        if ((mask & 1) != 0) {
            note = chatMessageExtra.note;
        }
        if ((mask & 2) != 0) {
            storeExt = chatMessageExtra.storeExt;
        }
        return chatMessageExtra.copy(note, storeExt);
    }

    @org.jetbrains.annotations.Nullable
    public final String getNote() {
        return this.note;
    }

    @org.jetbrains.annotations.Nullable
    public final String getStoreExt() {
        return this.storeExt;
    }

    @org.jetbrains.annotations.NotNull
    public final ChatMessageExtra copy(@org.jetbrains.annotations.Nullable String note, @org.jetbrains.annotations.Nullable String storeExt) {
        return new ChatMessageExtra(note, storeExt);
    }

    @org.jetbrains.annotations.Nullable
    public final String getNoteValue()
    {
        return note;
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatMessageExtra)) {
            return false;
        }
        ChatMessageExtra chatMessageExtra = (ChatMessageExtra) obj;
        // areEqual is a null-safe equals, so two null notes count as equal.
        if (!Intrinsics.areEqual(this.note, chatMessageExtra.note)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.storeExt, chatMessageExtra.storeExt)) {
            return false;
        }
        return true;
    }



    /**
     * Returns the same field as getStoreExt; ChatMessage.getStoreExt reads it through this name.
     */
    @org.jetbrains.annotations.Nullable
    public final String getStoreExtText() {
        return this.storeExt;
    }

    public final void setNote(@org.jetbrains.annotations.Nullable String note) {
        this.note = note;
    }

    public final void setStoreExt(@org.jetbrains.annotations.Nullable String storeExt) {
        this.storeExt = storeExt;
    }

    /**
     * The hash is 31 times the note's hash plus the store text's hash, with 0 for null. For
     * example, a null note and null store text give 0. It follows the same two fields that equals
     * compares.
     */
    @Override
    public int hashCode() {
        String noteText = this.note;
        int storeExtHash = 0;
        int hashCode = (noteText == null ? 0 : noteText.hashCode()) * 31;
        String storeExtText = this.storeExt;
        if (storeExtText != null) {
            storeExtHash = storeExtText.hashCode();
        }
        return hashCode + storeExtHash;
    }

    /**
     * Bit 1 sets note to null and bit 2 sets storeExt to null, instead of using the arguments.
     */
    public ChatMessageExtra(String note, String storeExt, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : note, (mask & 2) != 0 ? null : storeExt);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String toString() {
        return "ChatMessageExtra(note=" + this.note + ", storeExt=" + this.storeExt + ')';
    }
}
