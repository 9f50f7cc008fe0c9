/*
 * Holds one chat session as Gson reads it from JSON, where each @SerializedName key maps onto a
 * field and the message key becomes a nested ChatMessage. Besides plain getters and setters, the
 * class has a static makeKey that joins two longs into one string key. It also has constructors
 * where an int mask chooses which arguments are replaced by defaults.
 */
package app.chat;

import app.data.Member;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessageSession {
    @NotNull
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    @SerializedName("is_risk")
    private int isRisk;
    @SerializedName("other")
    @Nullable
    private Member other;
    /**
     * Gson reads this from the key mid; the field name plays no part in parsing.
     */
    @SerializedName("mid")
    private long otherMid;
    @SerializedName("paper_airplane")
    private int paperAirplane;
    @SerializedName("session_id")
    private long sessionId;
    @SerializedName("session_type")
    private int sessionType;
    @SerializedName("unread")
    private int unread;
    @SerializedName("is_stranger")
    private boolean isStranger;
    @SerializedName("message")
    @Nullable
    private ChatMessage message;

    @Nullable
    public final ChatMessage getMessage() {
        return this.message;
    }

    @Nullable
    public final Member getOther() {
        return this.other;
    }

    public final long getOtherMid() {
        return this.otherMid;
    }

    public final int getPaperAirplane() {
        return this.paperAirplane;
    }

    public final long getSessionId() {
        return this.sessionId;
    }

    public final int getSessionType() {
        return this.sessionType;
    }

    public final int getUnread() {
        return this.unread;
    }

    public final int getIsRisk() {
        return this.isRisk;
    }

    public final boolean isStranger() {
        return this.isStranger;
    }

    public final void setMessage(@Nullable ChatMessage chatMessage) {
        this.message = chatMessage;
    }

    public final void setOther(@Nullable Member member) {
        this.other = member;
    }

    public final void setOtherMid(long otherMid) {
        this.otherMid = otherMid;
    }

    public final void setPaperAirplane(int paperAirplane) {
        this.paperAirplane = paperAirplane;
    }

    public final void setIsRisk(int isRisk) {
        this.isRisk = isRisk;
    }

    public final void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public final void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public final void setStranger(boolean isStranger) {
        this.isStranger = isStranger;
    }

    public final void setUnread(int unread) {
        this.unread = unread;
    }

    @Override
    @NotNull
    public String toString() {
        // Only seven fields are printed here; isRisk and paperAirplane do not appear in the text.
        return "MessageSession(sessionId=" + this.sessionId + ", sessionType=" + this.sessionType + ", unread=" + this.unread + ", isStranger=" + this.isStranger + ", other=" + this.other + ", otherMid=" + this.otherMid + ", message=" + this.message + ")";
    }

    /**
     * Companion.makeKey, for callers that name it on the class.
     */
    @NotNull
    public static String makeKey(long first, long second) {
        return Companion.makeKey(first, second);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        @NotNull
        public final String makeKey(long first, long second) {
            // Joins the numbers in argument order with an underscore, so makeKey(12, 34) gives
            // "12_34" while makeKey(34, 12) gives the different key "34_12"; a negative value
            // keeps its minus sign, as in "-5_7".
            return String.valueOf(first) + "_" + second;
        }
    }

    public MessageSession() {
        // Mask 511 sets all nine low bits, 1 through 256, so every argument is replaced by its
        // default: zero or null everywhere except isStranger, whose default is true.
        this(0, 0, 0, false, (Member) null, 0, (ChatMessage) null, 0, 0, 511, (DefaultConstructorMarker) null);
    }

    public MessageSession(long sessionId, int sessionType, int unread, boolean isStranger, @Nullable Member member, long otherMid, @Nullable ChatMessage chatMessage, int isRisk, int paperAirplane) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.unread = unread;
        this.isStranger = isStranger;
        this.other = member;
        this.otherMid = otherMid;
        this.message = chatMessage;
        this.isRisk = isRisk;
        this.paperAirplane = paperAirplane;
    }

    public MessageSession(long sessionId, int sessionType, int unread, boolean isStranger, Member member, long otherMid, ChatMessage chatMessage, int isRisk, int paperAirplane, int mask, DefaultConstructorMarker marker) {
        // Each bit of mask stands for one parameter in order, from 1 for sessionId up to 256 for
        // paperAirplane, and a set bit swaps that argument for its default. For example, mask 8
        // keeps every argument but forces isStranger to true, and mask 0 passes all arguments
        // through; the marker argument is not read.
        this((mask & 1) != 0 ? 0 : sessionId, (mask & 2) != 0 ? 0 : sessionType, (mask & 4) == 0 ? unread : 0, (mask & 8) == 0 ? isStranger : true, (mask & 16) != 0 ? null : member, (mask & 32) == 0 ? otherMid : 0, (mask & 64) == 0 ? chatMessage : null, (mask & 128) != 0 ? 0 : isRisk, (mask & 256) == 0 ? paperAirplane : 0);
    }
}
