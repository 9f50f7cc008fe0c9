/*
 * Wraps the possibly null list of MessageSession objects read from the sessions JSON key. The
 * no-arg constructor passes mask 1 to the mask constructor, which leaves the list null. equals and
 * hashCode depend only on the list, so two wrappers are equal when their lists are equal or both
 * null. The list is held and returned as given, without copying, so changes made through
 * getSessions or component1 show up in this object.
 */
package app.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ListSession {

    @SerializedName("sessions")
    private @org.jetbrains.annotations.Nullable
    List<? extends MessageSession> sessions;

    public ListSession() {
        this(null, 1, null);
    }

    public ListSession(@org.jetbrains.annotations.Nullable List<? extends MessageSession> list) {
        this.sessions = list;
    }

    /**
     * Bit 1 keeps this object's current list; without it, the passed list is used, even if it is
     * null.
     */
    public static /* synthetic */ ListSession copy$default(ListSession listSession, List list, int mask, Object obj) {
        if ((mask & 1) != 0) {
            list = listSession.sessions;
        }
        return listSession.copy(list);
    }

    @org.jetbrains.annotations.Nullable
    public final List<MessageSession> component1() {
        // The wildcard list is cast to List<MessageSession> and returned as the stored instance.
        return (List<MessageSession>) this.sessions;
    }

    @org.jetbrains.annotations.NotNull
    public final ListSession copy(@org.jetbrains.annotations.Nullable List<? extends MessageSession> list) {
        return new ListSession(list);
    }

    public final void setSessions(@org.jetbrains.annotations.Nullable List<? extends MessageSession> list) {
        this.sessions = list;
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ListSession)) {
            return false;
        }
        ListSession listSession = (ListSession) obj;
        // areEqual is null-safe and uses the list's own equals, so lists with equal elements in
        // the same order match.
        if (!Intrinsics.areEqual(this.sessions, listSession.sessions)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<? extends MessageSession> list = this.sessions;
        // A null list hashes to 0, in line with equals treating two null lists as equal.
        return list == null ? 0 : list.hashCode();
    }

    public ListSession(List list, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : list);
    }

    @org.jetbrains.annotations.Nullable
    public final List<MessageSession> getSessions()
    {
        return (List<MessageSession>) this.sessions;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String toString() {
        return "ListSession(list=" + this.sessions + ')';
    }
}
