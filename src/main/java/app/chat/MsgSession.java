/*
 * Defines the Room row for the MsgSession table, keyed by the string id, which stores a chat
 * session with its nested MessageSession in the session column. toMap flattens the row, the nested
 * session, its message and its member into a map with fixed snake_case keys, and puts blanks or
 * zeros where the message or member is null. copy, copy$default and the mask constructor build
 * changed or defaulted instances. Equality and hashing depend on id alone, so rows with the same
 * id count as one in sets and maps.
 */
package app.chat;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.data.Member;

import java.util.HashMap;
import java.util.Map;

import util.JsonUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

@Entity(tableName = "MsgSession")
public final class MsgSession {
    @ColumnInfo(name = "session_type")
    public int sessionType;
    @ColumnInfo(name = "session_id")
    public long sessionId;
    @ColumnInfo(name = "msg_id")
    public long msgId;
    @ColumnInfo(name = "local_id")
    public long localId;
    @ColumnInfo(name = "time")
    public long time;
    @ColumnInfo(name = "is_official")
    public int isOfficial;
    @ColumnInfo(name = "unread_cnt")
    public int unreadCnt;
    /**
     * Non-null is enforced by the constructor, by copy and by setSession, each of which throws on
     * a null session.
     */
    @ColumnInfo(name = "session")
    @NotNull
    public MessageSession session;
    /**
     * defaultValue is the column default in the database for rows that lack a value; the Java
     * field itself always starts from the constructor argument.
     */
    @ColumnInfo(name = "is_risk", defaultValue = "0")
    public int isRisk;
    @ColumnInfo(name = "hide", defaultValue = "0")
    public int hideSession;
    @ColumnInfo(name = "paper_airplane", defaultValue = "0")
    public int paperAirplane;
    /**
     * This is the primary key, and equals and hashCode use only this value.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    @NotNull
    public String id;
    /**
     * The field is final and has no setter, so a row with another owner has to be built through
     * copy or a constructor.
     */
    @ColumnInfo(name = "owner")
    public final long owner;
    @ColumnInfo(name = "target_id")
    public long targetId;

    public static MsgSession copy$default(MsgSession msgSession, String id, long owner, long targetId, int sessionType, long sessionId, long msgId, long localId, long time, int isOfficial, int unreadCnt, MessageSession messageSession, int isRisk, int hideSession, int paperAirplane, int mask, Object obj) {
        // Each set bit of mask keeps the current row's value for that parameter instead of the
        // argument, from bit 1 for id up to bit 8192 for paperAirplane in parameter order. For
        // example, mask 1024 leaves session as it is while every other field takes the new
        // arguments; obj is never read.
        return msgSession.copy((mask & 1) != 0 ? msgSession.id : id, (mask & 2) != 0 ? msgSession.owner : owner, (mask & 4) != 0 ? msgSession.targetId : targetId, (mask & 8) != 0 ? msgSession.sessionType : sessionType, (mask & 16) != 0 ? msgSession.sessionId : sessionId, (mask & 32) != 0 ? msgSession.msgId : msgId, (mask & 64) != 0 ? msgSession.localId : localId, (mask & 128) != 0 ? msgSession.time : time, (mask & 256) != 0 ? msgSession.isOfficial : isOfficial, (mask & 512) != 0 ? msgSession.unreadCnt : unreadCnt, (mask & 1024) != 0 ? msgSession.session : messageSession, (mask & 2048) != 0 ? msgSession.isRisk : isRisk, (mask & 4096) != 0 ? msgSession.hideSession : hideSession, (mask & 8192) != 0 ? msgSession.paperAirplane : paperAirplane);
    }

    public final long getTime() {
        return this.time;
    }

    public final int getUnreadCnt() {
        return this.unreadCnt;
    }

    public final int getIsOfficial() {
        return this.isOfficial;
    }

    public final int getIsRisk() {
        return this.isRisk;
    }

    public final void setHideSession(int hideSession) {
        this.hideSession = hideSession;
    }

    public final void setId(@NotNull String id) {
        // Throws when id is null, so the primary key can't be cleared through this setter.
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setLocalId(long localId) {
        this.localId = localId;
    }

    public final void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public final void setIsOfficial(int isOfficial) {
        this.isOfficial = isOfficial;
    }

    public final void setPaperAirplane(int paperAirplane) {
        this.paperAirplane = paperAirplane;
    }

    public final void setIsRisk(int isRisk) {
        this.isRisk = isRisk;
    }

    public final void setSession(@NotNull MessageSession messageSession) {
        Intrinsics.checkNotNullParameter(messageSession, "<set-?>");
        this.session = messageSession;
    }

    public final void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public final void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public final void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setUnreadCnt(int unreadCnt) {
        this.unreadCnt = unreadCnt;
    }

    @NotNull
    public final JSONObject toJSON() {
        // Serialisation is left to JsonUtils.toJSON; a null result makes the next line throw
        // instead of returning null.
        JSONObject json = JsonUtils.toJSON(this);
        Intrinsics.checkNotNullExpressionValue(json, "toJSON(...)");
        return json;
    }

    @NotNull
    public final Map<String, Object> toMap() {
        String content;
        String unsupported;
        String userName;
        String avatar;
        String avatarUrl = "";
        HashMap hashMap = new HashMap();
        // session_id, session_type and unread are taken from the nested MessageSession, not from
        // this row's own sessionId, sessionType and unreadCnt fields, so the map and the table
        // columns can hold different values.
        hashMap.put("session_id", Long.valueOf(this.session.getSessionId()));
        hashMap.put("session_type", Integer.valueOf(this.session.getSessionType()));
        hashMap.put("hidden_state", Integer.valueOf(this.hideSession));
        hashMap.put("unread", Integer.valueOf(this.session.getUnread()));
        // my_id is the owner, and user_id further down is targetId.
        hashMap.put("my_id", Long.valueOf(this.owner));
        hashMap.put("msg_id", Long.valueOf(this.msgId));
        // The message is read once, and each key taken from it falls back on its own. msg_mtype
        // and msg_status become 0, and msg_content and msg_un_sup become empty strings, when the
        // message or that value is null.
        ChatMessage message = this.session.getMessage();
        int gender = 0;
        hashMap.put("msg_mtype", Integer.valueOf(message != null ? message.getMsgTypeValue() : 0));
        hashMap.put("msg_time", Long.valueOf(this.time));
        if (message == null || (content = message.getContentText()) == null) {
            content = "";
        }
        hashMap.put("msg_content", content);
        if (message == null || (unsupported = message.getUnsupported()) == null) {
            unsupported = "";
        }
        hashMap.put("msg_un_sup", unsupported);
        hashMap.put("msg_status", Integer.valueOf(message != null ? message.getStatus() : 0));
        hashMap.put("user_id", Long.valueOf(this.targetId));
        // The member gets the same treatment: user_name and user_avatar_url become empty strings
        // when other or its value is null, and user_gender stays 0 when other is null.
        Member other = this.session.getOther();
        if (other == null || (userName = other.getName()) == null) {
            userName = "";
        }
        hashMap.put("user_name", userName);
        if (!(other == null || (avatar = other.getAvatarUrlString()) == null)) {
            avatarUrl = avatar;
        }
        hashMap.put("user_avatar_url", avatarUrl);
        if (other != null) {
            gender = other.getGender();
        }
        hashMap.put("user_gender", Integer.valueOf(gender));
        hashMap.put("user_official", Integer.valueOf(this.isOfficial));
        hashMap.put("paper_airplane", Integer.valueOf(this.paperAirplane));
        // The map has 17 keys, and isRisk, localId and unreadCnt are not among them; a new HashMap
        // is built on every call.
        return hashMap;
    }

    public MsgSession(@NonNull @NotNull String id, long owner, long targetId, int sessionType, long sessionId, long msgId, long localId, long time, int isOfficial, int unreadCnt, @NotNull MessageSession messageSession, int isRisk, int hideSession, int paperAirplane) {
        // Both null checks run before any field is assigned, so a null id or session never leaves
        // a partly built object.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(messageSession, "session");
        this.id = id;
        this.owner = owner;
        this.targetId = targetId;
        this.sessionType = sessionType;
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.localId = localId;
        this.time = time;
        this.isOfficial = isOfficial;
        this.unreadCnt = unreadCnt;
        this.session = messageSession;
        this.isRisk = isRisk;
        this.hideSession = hideSession;
        this.paperAirplane = paperAirplane;
    }

    public MsgSession(String id, long owner, long targetId, int sessionType, long sessionId, long msgId, long localId, long time, int isOfficial, int unreadCnt, MessageSession messageSession, int isRisk, int hideSession, int paperAirplane, int mask, DefaultConstructorMarker marker) {
        // Only the bits for sessionType (8), sessionId (16), isOfficial (256), unreadCnt (512),
        // isRisk (2048), hideSession (4096) and paperAirplane (8192) are read. A set bit makes
        // sessionType 1 and each of the others 0, while id, owner, targetId, msgId, localId, time
        // and session always come from the arguments. For example, mask 8 | 512 gives sessionType
        // 1 and unreadCnt 0.
        this(id, owner, targetId, (mask & 8) != 0 ? 1 : sessionType, (mask & 16) != 0 ? 0 : sessionId, msgId, localId, time, (mask & 256) != 0 ? 0 : isOfficial, (mask & 512) != 0 ? 0 : unreadCnt, messageSession, (mask & 2048) != 0 ? 0 : isRisk, (mask & 4096) != 0 ? 0 : hideSession, (mask & 8192) != 0 ? 0 : paperAirplane);
    }

    /**
     * component1 through component14 return the fields in constructor order, from id to
     * paperAirplane, for positional unpacking.
     */
    @NotNull
    public final String component1() {
        return this.id;
    }

    public final int component10() {
        return this.unreadCnt;
    }

    @NotNull
    public final MessageSession component11() {
        return this.session;
    }

    public final int component12() {
        return this.isRisk;
    }

    public final int component13() {
        return this.hideSession;
    }

    public final int component14() {
        return this.paperAirplane;
    }

    public final long component2() {
        return this.owner;
    }

    public final long component3() {
        return this.targetId;
    }

    public final int component4() {
        return this.sessionType;
    }

    public final long component5() {
        return this.sessionId;
    }

    public final long component6() {
        return this.msgId;
    }

    public final long component7() {
        return this.localId;
    }

    public final long component8() {
        return this.time;
    }

    public final int component9() {
        return this.isOfficial;
    }

    @NotNull
    public final MsgSession copy(@NonNull @NotNull String id, long owner, long targetId, int sessionType, long sessionId, long msgId, long localId, long time, int isOfficial, int unreadCnt, @NotNull MessageSession messageSession, int isRisk, int hideSession, int paperAirplane) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(messageSession, "session");
        // Builds the new row from the arguments alone; to keep current values, call copy$default
        // with the matching mask bits instead.
        return new MsgSession(id, owner, targetId, sessionType, sessionId, msgId, localId, time, isOfficial, unreadCnt, messageSession, isRisk, hideSession, paperAirplane);
    }

    public final int getHideSession() {
        return this.hideSession;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    public final long getLocalId() {
        return this.localId;
    }

    public final long getMsgId() {
        return this.msgId;
    }

    public final long getOwner() {
        return this.owner;
    }

    public final int getPaperAirplane() {
        return this.paperAirplane;
    }

    @NotNull
    public final MessageSession getSession() {
        return this.session;
    }

    public final long getSessionId() {
        return this.sessionId;
    }

    public final int getSessionType() {
        return this.sessionType;
    }

    public final long getTargetId() {
        return this.targetId;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof MsgSession) {
            // Compares ids only, so two rows with the same id but a different time or unread count
            // are equal. Any object that is not a MsgSession falls through to identity equality,
            // which is false because it can't be this object.
            return Intrinsics.areEqual(((MsgSession) obj).id, this.id);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // equals compares the id alone, so the hash does too.
        return this.id.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        // Some labels differ from the field names (local_id, unReadCnt, paperAirPlane), which
        // matters to anything that matches on this text.
        return "MsgSession(id=" + this.id + ", owner=" + this.owner + ", targetId=" + this.targetId + ", sessionType=" + this.sessionType + ", sessionId=" + this.sessionId + ", msgId=" + this.msgId + ", local_id=" + this.localId + ", time=" + this.time + ", isOfficial=" + this.isOfficial + ", unReadCnt=" + this.unreadCnt + ", session=" + this.session + ", isRisk=" + this.isRisk + ", hideSession=" + this.hideSession + ", paperAirPlane=" + this.paperAirplane + ")";
    }
}
