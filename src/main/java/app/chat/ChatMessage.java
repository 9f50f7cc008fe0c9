/*
 * Represents one chat message in two forms: as a Room entity in the ChatMessage table keyed by
 * msgId, and as an object Gson reads from the network. Some data exists in only one form. Room
 * ignores sender, note, quoteMessage and storeExt, which come from JSON. Instead, the fromMember
 * and quoteMsg columns hold the sender and the quoted message as JSON text, and the note and
 * store-ext text live inside the extra object. toMap rebuilds the missing object forms from that
 * text before it flattens the message into a key/value map.
 */
package app.chat;

import app.data.Member;

import cn.galbelor.tieba.background.data.ServerImage;

import app.account.AppInfo;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

@Entity(tableName = "ChatMessage")
public final class ChatMessage {

    public static final int VALUE_300 = 300;

    /**
     * 消息类型(mtype)值
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int STATUS_SENDING = 1020;
    public static final int STATUS_SEND_FAILED = 1021;
    public static final int STATUS_SENT_WITH_NOTE = 1022;


    @NotNull
    public static final Companion Companion = new Companion(null);


    /**
     * 数据库字段
     */
    @NotNull
    public static final String KEY_MSG_ID = "msgid";

    @NotNull
    public static final String KEY_FROM_USER = "fromuser";

    @NotNull
    public static final String KEY_TO_USER = "touser";

    /**
     * 内容
     */
    @NotNull
    public static final String KEY_CONTENT = "content";

    @NotNull
    public static final String KEY_EXTRA = "extra";

    /**
     * 消息类型
     */
    @NotNull
    public static final String KEY_MTYPE = "mtype";

    @NotNull
    public static final String KEY_TIME = "time";

    /**
     * 不支持的类型内容
     */
    @NotNull
    public static final String KEY_UNSUP = "unsup";

    /**
     * 消息状态
     */
    @NotNull
    public static final String KEY_STATUS = "status";


    @NotNull
    public static final String KEY_DELETE_STATUS = "delete_status";

    @NotNull
    public static final String KEY_SESSION_ID = "session_id";


    @NotNull
    public static final String KEY_SESSION_TYPE = "session_type";

    /**
     * 引用消息
     */
    @NotNull
    public static final String KEY_QUOTE_MSG = "quote_msg";


    @NotNull
    public static final String KEY_FROM_MEMBER = "from_member";

    @NotNull
    public static final String KEY_SHOW_VIOLATING_FLAG = "show_violating_flag";



    @NotNull
    public static final String CREATE_TABLE_SQL = " (session_id integer(64),session_type integer,msgid integer(64),fromuser integer(64),touser integer(64),content TEXT,extra TEXT,quote_msg TEXT,from_member TEXT,mtype integer,time integer(64),unsup TEXT,status integer DEFAULT 0,delete_status integer DEFAULT 0,show_violating_flag integer DEFAULT 0,PRIMARY KEY (msgid));";

    /**
     * The constructor does not set this, so it stays 0 until setSessionId runs or a session_id key
     * or column fills it.
     */
    @SerializedName(KEY_SESSION_ID)
    @ColumnInfo(name = KEY_SESSION_ID)
    private long sessionId;

    /**
     * 会话类型
     */
    @SerializedName("session_type")
    @ColumnInfo(name = KEY_SESSION_TYPE)
    private int sessionType;


    /**
     * 消息数据库表的主键
     */
    @SerializedName(KEY_MSG_ID)
    @ColumnInfo(name = KEY_MSG_ID)
    @PrimaryKey
    private long msgId;

    /**
     * 消息来源id
     */
    @SerializedName(KEY_FROM_USER)
    @ColumnInfo(name = KEY_FROM_USER)
    private final long fromUser;

    /**
     * 消息接收方的userid
     */
    @SerializedName(KEY_TO_USER)
    @ColumnInfo(name = KEY_TO_USER)
    private final long toUser;

    /**
     * 消息字符串内容
     */
    @SerializedName(KEY_CONTENT)
    @ColumnInfo(name = KEY_CONTENT)
    @NotNull
    private String content;

    /**
     * Created on demand by setNote and setStoreExt. getNote and getStoreExt read it as a fallback
     * when their own fields are empty.
     */
    @Expose
    @ColumnInfo(name = KEY_EXTRA)
    @Nullable
    private ChatMessageExtra extra;

    /**
     * 消息的类型
     */
    @SerializedName(KEY_MTYPE)
    @ColumnInfo(name = KEY_MTYPE)
    private final int msgType;

    /**
     * 消息时间
     */
    @SerializedName(KEY_TIME)
    @ColumnInfo(name = KEY_TIME)
    private long time;

    /**
     * 不支持的消息内容
     */
    @SerializedName(KEY_UNSUP)
    @ColumnInfo(name = KEY_UNSUP)
    @Nullable
    private String unsupported;


    /**
     * 消息状态
     */
    @SerializedName(KEY_STATUS)
    @ColumnInfo(name = KEY_STATUS)
    private int status;


    @Expose
    @ColumnInfo(name = KEY_DELETE_STATUS)
    private int deleteStatus;


    @SerializedName("show_violating_flag")
    @ColumnInfo(name = KEY_SHOW_VIOLATING_FLAG)
    private boolean showViolatingFlag;

    /**
     * Room ignores this map. Its stored form is the store_ext text inside extra, which setStoreExt
     * keeps in step with the map and getStoreExt parses back when the map is null.
     */
    @SerializedName("store_ext")
    @Ignore
    @Nullable
    private Map<String, ? extends Object> storeExt;


    /**
     * 引用消息的json文本, 存入数据库
     */
    @Expose(deserialize = false, serialize = false)
    @ColumnInfo(name = KEY_QUOTE_MSG)
    private @Nullable
    String quoteMsg;


    /**
     * Room ignores this field. Its stored form is the fromMember JSON text, and toMap parses that
     * text back into this field when it is null.
     */
    @SerializedName("from")
    @Ignore
    @Nullable
    private Member sender;


    /**
     * 发送者的json文本, 存入数据库
     */
    @Expose(deserialize = false, serialize = false)
    @ColumnInfo(name = KEY_FROM_MEMBER)
    private @Nullable
    String fromMember;


    /**
     * Room ignores this field. setNote copies a non-empty note into extra, and getNote falls back
     * to extra's note when this field is null.
     */
    @SerializedName("note")
    @Ignore
    private @Nullable
    String note;


    /**
     * 引用消息
     */
    @SerializedName("quote_message")
    @Ignore
    private @Nullable
    ChatMessage quoteMessage;


    /**
     * 图片解析缓存
     */
    @Expose
    @Ignore
    private @Nullable
    ServerImage image;

    /**
     * Throws if content is null. sessionId stays 0 and extra, sender, note, quote, store-ext and
     * image stay null, so they must be set afterwards.
     */
    public ChatMessage(long msgId, long uid, long toUid, @NotNull String content, int mType, long time, @Nullable String unSupport, int status, int delStatus, boolean showViolatingFlag) {
        Intrinsics.checkNotNullParameter(content, "content");
        this.msgId = msgId;
        this.fromUser = uid;
        this.toUser = toUid;
        this.content = content;
        this.msgType = mType;
        this.time = time;
        this.unsupported = unSupport;
        this.status = status;
        this.deleteStatus = delStatus;
        this.showViolatingFlag = showViolatingFlag;
        // A message built through this constructor or copy always has session type 1 until
        // setSessionType changes it.
        this.sessionType = 1;
    }


    /**
     * 组装消息数据map
     */
    @org.jetbrains.annotations.NotNull
    public final Map<String, Object> toMap(@org.jetbrains.annotations.NotNull String toastMsg, int errCode) {
        Intrinsics.checkNotNullParameter(toastMsg, "toastMsg");
        /**
         * 关联成员单独处理
         * 关联消息单独处理
         */
        if (this.sender == null && this.fromMember != null && this.fromMember.length() != 0) {
            // Messages loaded from the database have only the sender's JSON text. Parsing it here
            // fills the user_* map entries, and the parsed Member is cached in sender, so toMap
            // changes this object.
            String jsonText = this.fromMember;
            Intrinsics.checkNotNull(jsonText);
            this.sender = JsonUtils.parseObject(jsonText, Member.class);
        }

        // The quoted message is rebuilt the same way, only when it is missing and the stored text
        // is non-empty, and it is also cached in quoteMessage.
        if (this.quoteMessage == null && this.quoteMsg != null && this.quoteMsg.length() != 0) {
            String jsonText = this.quoteMsg;
            Intrinsics.checkNotNull(jsonText);
            this.quoteMessage = JsonUtils.parseObject(jsonText, ChatMessage.class);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("msg_id", this.msgId);
        map.put("session_id", this.sessionId);
        // local_id repeats msgId, so msg_id and local_id always hold the same value.
        map.put("local_id", this.msgId);
        map.put("message_type", this.msgType);
        map.put("message_status", this.status);
        map.put("time", this.time);
        // The value is 1 when the message was sent to the logged-in user, otherwise 0. For
        // example, toUser 42 with AppInfo user id 42 gives 1, and toUser 7 gives 0.
        map.put("is_received", this.toUser == AppInfo.INSTANCE.getUserId() ? 1 : 0);
        map.put("content", this.content);
        // getNote falls back to the note inside extra. A missing note becomes "", so the note
        // entry is never null.
        String note = getNote();
        if (note == null) {
            note = "";
        }
        map.put("note", note);
        map.put("toast_msg", toastMsg);
        map.put("err_code", errCode);
        map.put("user_id", this.fromUser);
        // Without a sender, every user_* entry is still present: name and avatar are "" and gender
        // and official are 0.
        Member member = this.sender;
        String userName = member == null ? null : member.getName();
        map.put("user_name", userName == null ? "" : userName);
        String avatarUrl = member == null ? null : member.getAvatarUrlString();
        map.put("user_avatar_url", avatarUrl == null ? "" : avatarUrl);
        map.put("user_gender", member == null ? 0 : member.getGender());
        map.put("user_official", member == null ? 0 : member.getOfficial());
        map.put("session_type", Integer.valueOf(this.sessionType));
        ChatMessage quoteMessage = this.quoteMessage;
        // The quoted message is nested as a JSON string, not as a map. It is "" when there is no
        // quote.
        map.put("reply_info", quoteMessage == null ? "" : JsonUtils.toJSONString(quoteMessage));
        map.put("store_ext", getStoreExt() == null ? "" : JsonUtils.toJSONString(getStoreExt()));
        map.put("show_violating_flag", Boolean.valueOf(this.showViolatingFlag));
        return map;
    }

    /**
     * Bit 1 replaces toastMsg with "" and bit 2 replaces errCode with 0, so mask 3 produces the
     * same map as toMap().
     */
    public static /* synthetic */ Map toMap$default(ChatMessage chatMessageBean, String toastMsg, int errCode, int mask, Object obj) {
        return chatMessageBean.toMap((mask & 1) != 0 ? "" : toastMsg, (mask & 2) != 0 ? 0 : errCode);
    }

    /**
     * The map with an empty toast text and error code 0.
     */
    @org.jetbrains.annotations.NotNull
    public final Map<String, Object> toMap() {
        return toMap("", 0);
    }

    public final long getMsgId() {
        return this.msgId;
    }

    public final boolean isShowViolatingFlag() {
        return this.showViolatingFlag;
    }

    public final long getFromUser() {
        return this.fromUser;
    }

    public final long getToUserId() {
        return this.toUser;
    }

    @org.jetbrains.annotations.NotNull
    public final String getContent() {
        return this.content;
    }

    public final int getMsgType() {
        return this.msgType;
    }

    public final long getTimestamp() {
        return this.time;
    }

    @org.jetbrains.annotations.Nullable
    public final String getUnsupportedContent() {
        return this.unsupported;
    }

    public final int getMessageStatus() {
        return this.status;
    }

    public final int getDeleteStatus() {
        return this.deleteStatus;
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object chatMessageBean) {
        // Two messages compare by msgId alone only when both ids are positive. If either id is 0
        // or negative, for example a message built locally before setMsgId, equality falls back to
        // identity.
        if (chatMessageBean instanceof ChatMessage && ((ChatMessage) chatMessageBean).msgId > 0 && this.msgId > 0) {
            return ((ChatMessage) chatMessageBean).msgId == this.msgId;
        }
        return super.equals(chatMessageBean);
    }

    @Override
    public int hashCode() {
        // Messages with a positive msgId are equal by that id alone, so they hash by it too.
        if (this.msgId > 0) {
            return Long.hashCode(this.msgId);
        }
        // This branch runs only for ids of 0 or less, where equals is identity, so the field-based
        // hash stays consistent with equals.
        int result = Long.hashCode(this.msgId);
        result = 31 * result + Long.hashCode(this.fromUser);
        result = 31 * result + Long.hashCode(this.toUser);
        result = 31 * result + this.content.hashCode();
        result = 31 * result + Integer.hashCode(this.msgType);
        result = 31 * result + Long.hashCode(this.time);
        result = 31 * result + (this.unsupported == null ? 0 : this.unsupported.hashCode());
        result = 31 * result + Integer.hashCode(this.status);
        result = 31 * result + Integer.hashCode(this.deleteStatus);
        result = 31 * result + Boolean.hashCode(this.showViolatingFlag);
        return result;
    }

    public final int getDeleteStatusValue() {
        return deleteStatus;
    }

    /**
     * A set bit keeps this message's own value for that argument: 1 msgId, 2 fromUser, 4 toUser, 8
     * content, 16 msgType, 32 time, 64 unsupported, 128 status, 256 deleteStatus, 512
     * showViolatingFlag. Mask 1023 copies all ten fields.
     */
    public static /* synthetic */ ChatMessage copy$default(ChatMessage chatMessageBean, long msgId, long uid, long toUid, String content, int mType, long time, String unSupport, int status, int delStatus, boolean showViolatingFlag, int mask, Object obj) {
        return chatMessageBean.copy((mask & 1) != 0 ? chatMessageBean.msgId : msgId, (mask & 2) != 0 ? chatMessageBean.fromUser : uid, (mask & 4) != 0 ? chatMessageBean.toUser : toUid, (mask & 8) != 0 ? chatMessageBean.content : content, (mask & 16) != 0 ? chatMessageBean.msgType : mType, (mask & 32) != 0 ? chatMessageBean.time : time, (mask & 64) != 0 ? chatMessageBean.unsupported : unSupport, (mask & 128) != 0 ? chatMessageBean.status : status, (mask & 256) != 0 ? chatMessageBean.deleteStatus : delStatus, (mask & 512) != 0 ? chatMessageBean.showViolatingFlag : showViolatingFlag);
    }

    /**
     * Only bits 64, 256 and 512 have defaults (null unsupported, deleteStatus 0, flag false). The
     * other bits are ignored and those arguments are used as passed.
     */
    public ChatMessage(long msgId, long uid, long toUid, String content, int mType, long time, String unSupport, int status, int delStatus, boolean showViolatingFlag, int mask, DefaultConstructorMarker marker) {
        this(msgId, uid, toUid, content, mType, time, (mask & 64) != 0 ? null : unSupport, status, (mask & 256) != 0 ? 0 : delStatus, (mask & 512) != 0 ? false : showViolatingFlag);
    }
    public final long getSessionId() {
        return this.sessionId;
    }

    public final int getSessionType() {
        return this.sessionType;
    }

    @org.jetbrains.annotations.NotNull
    public final ChatMessage copy(long msgId, long uid, long toUid, @org.jetbrains.annotations.NotNull String content, int mType, long time, @org.jetbrains.annotations.Nullable String unSupport, int status, int delStatus, boolean showViolatingFlag) {
        Intrinsics.checkNotNullParameter(content, "content");
        // The copy receives only the ten constructor fields. sessionId goes back to 0 and
        // sessionType to 1, and extra, sender, note, quote, store-ext and image are not carried
        // over.
        return new ChatMessage(msgId, uid, toUid, content, mType, time, unSupport, status, delStatus, showViolatingFlag);
    }

    @org.jetbrains.annotations.NotNull
    public final String getContentText() {
        return content;
    }

    @org.jetbrains.annotations.Nullable
    public final ChatMessageExtra getExtra() {
        return extra;
    }

    /**
     * A map set directly or read from JSON takes priority and is returned as the same instance.
     * Otherwise the store_ext text in extra is parsed again on every call, with no caching.
     */
    @org.jetbrains.annotations.Nullable
    public final Map<String, Object> getStoreExt() {
        Map<String, ? extends Object> map = this.storeExt;
        if (map != null) {
            return (Map<String, Object>) map;
        }
        ChatMessageExtra chatMessageExtra = this.extra;
        String storeExtText = chatMessageExtra == null ? null : chatMessageExtra.getStoreExtText();
        // With no extra, or empty store text, there is nothing to parse, so the result is null.
        if (storeExtText == null || storeExtText.length() == 0) {
            return null;
        }
        try {
            JSONObject jsonObject = JsonUtils.parseJSONObject(storeExtText);
            // An empty JSON object also gives null rather than an empty map. For example, the text
            // "{}" returns null, and any parsing exception is caught and also gives null.
            if (jsonObject == null || jsonObject.length() <= 0) {
                return null;
            }
            return JsonUtils.toMap(jsonObject);
        } catch (Exception ignored) {
            return null;
        }
    }

    @org.jetbrains.annotations.Nullable
    public final Member getSender() {
        return sender;
    }

     @org.jetbrains.annotations.Nullable
    public final String getFromMember()
    {
        return fromMember;
    }

    public final long getFromUserId() {
        return fromUser;
    }

    /**
     * 解析图片消息内容, 结果缓存在image中
     */
    @org.jetbrains.annotations.Nullable
    public final ServerImage getOrParseImage() throws JSONException {
        // Parses only when msgType is 2, content is non-empty and no image is cached yet.
        // Otherwise it returns the cached image, which stays null for other messages unless
        // setImage set it.
        if (msgType == 2 && content.length() > 0 && image == null) {
            JSONObject images = JsonUtils.parseJSONObject(content);
            String firstUrl = null;
            int width = images.optInt("w");
            int height = images.optInt("h");
            String path = images.optString("path");
            String url = images.optString("url");
            JSONObject urls = images.optJSONObject("urls");
            JSONObject origin = urls == null ? null : urls.optJSONObject("origin");
            JSONArray originUrls = origin != null ? origin.optJSONArray("urls") : null;
            if (originUrls != null && originUrls.length() > 0) {
                Object firstEntry = originUrls.get(0);
                if (firstEntry instanceof String) {
                    firstUrl = (String) firstEntry;
                }
                if (firstUrl == null || firstUrl.length() == 0) {
                    firstUrl = url;
                } else {
                    url = firstUrl;
                }
            }

            if (url == null || url.length() == 0) {
                url = path;
            }

            // Only the JSON values id, fmt, w and h reach the ServerImage. Missing keys become 0
            // or "" through the opt getters.
            ServerImage serverImage = new ServerImage();
            serverImage.postImageId = images.optLong("id");
            serverImage.fmt = images.optString("fmt");
            serverImage.width = width;
            serverImage.height = height;

            // Caching the result means later calls skip parsing; setImage can replace or clear
            // this cache.
            image = serverImage;
        }

        return image;
    }

    public final void setContent(@org.jetbrains.annotations.NotNull String content) {
        Intrinsics.checkNotNullParameter(content, "<set-?>");
        this.content = content;
    }

    public final void setDeleteStatus(int deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public final void setExtra(@org.jetbrains.annotations.Nullable ChatMessageExtra chatMessageExtra) {
        this.extra = chatMessageExtra;
    }

    public final void setSender(@org.jetbrains.annotations.Nullable Member member) {
        this.sender = member;
    }


    public final void setFromMember(@org.jetbrains.annotations.Nullable String fromMember)
    {
        this.fromMember = fromMember;
    }

    public final void setImage(@org.jetbrains.annotations.Nullable ServerImage serverImage) {
        this.image = serverImage;
    }

    /**
     * For positive ids, equals and hashCode depend on msgId, so changing it while the message is a
     * key in a hash-based set or map leaves it under the old hash.
     */
    public final void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /**
     * A non-empty note is also written into extra, which is created if needed, so it reaches the
     * stored extra column. A null note leaves extra's old note in place, and getNote then returns
     * that old note. An empty note makes getNote return "".
     */
    public final void setNote(@org.jetbrains.annotations.Nullable String note) {
        if (!(note == null || note.length() == 0)) {
            if (this.extra == null) {
                // Mask 3 makes the new extra start with both note and store text null.
                this.extra = new ChatMessageExtra(null,null, 3, null);
            }
            ChatMessageExtra chatMessageExtra = this.extra;
            if (chatMessageExtra != null) {
                chatMessageExtra.setNote(note);
            }
        }
        this.note = note;
    }

    public final void setQuoteMessage(@org.jetbrains.annotations.Nullable ChatMessage chatMessageBean) {
        this.quoteMessage = chatMessageBean;
    }

    public final void setQuoteMsg(@org.jetbrains.annotations.Nullable String quoteMsg) {
        this.quoteMsg = quoteMsg;
    }

    public final void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public final void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public final void setShowViolatingFlag(boolean showViolatingFlag) {
        this.showViolatingFlag = showViolatingFlag;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * extra is created even for a null map. Its store text becomes the map's JSON, or null when
     * the map is null. Afterwards getStoreExt returns this map directly without parsing again.
     */
    public final void setStoreExt(@org.jetbrains.annotations.Nullable Map<String, ? extends Object> map) {
        this.storeExt = map;
        if (extra == null) {
            extra = new ChatMessageExtra(null,null, 3, null);
        }


        ChatMessageExtra chatMessageExtra = this.extra;
        if (chatMessageExtra != null) {
            chatMessageExtra.setStoreExt(map == null ? null : JsonUtils.toJSONString(map));
        }
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setUnsupported(@org.jetbrains.annotations.Nullable String unsupported) {
        this.unsupported = unsupported;
    }

    @org.jetbrains.annotations.Nullable
    public final String getNote() {

        // The ignored note field takes priority. Only when it is null is the note stored in extra
        // used, and the result is null when both are missing.
        return this.note == null ? this.extra == null ? (String) null:this.extra.getNoteValue():this.note;
    }

    @org.jetbrains.annotations.Nullable
    public final ChatMessage getQuoteMessage()
    {
        return quoteMessage;
    }
    @org.jetbrains.annotations.Nullable
    public final String getQuoteMsg() {
        return quoteMsg;
    }

    public final long getMsgIdValue()
    {
        return msgId;
    }

    @org.jetbrains.annotations.Nullable
    public final String getUnsupported() {
        return unsupported;
    }

    public final int getMsgTypeValue()
    {
        return msgType;
    }

    public final boolean getShowViolatingFlag() {
        return showViolatingFlag;
    }

    public final int getStatus() {
        return status;
    }

    public final long getTime() {
        return time;
    }

    public final long getToUser() {
        return toUser;
    }


    @Override
    @org.jetbrains.annotations.NotNull
    public String toString() {
        return "ChatMessageBean(msgId=" + this.msgId + ", fromUser=" + this.fromUser + ", toUser=" + this.toUser + ", content=" + this.content + ", mType=" + this.msgType + ", time=" + this.time + ", unSupport=" + this.unsupported + ", status=" + this.status + ", delStatus=" + this.deleteStatus + ", showViolatingFlag=" + this.showViolatingFlag + ')';
    }



    /**
     * Has no members; it exists only to back the static Companion field.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
