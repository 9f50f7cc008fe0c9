/*
 * Mutable record of one push message, built from a JSON payload by commonParser or restored from a
 * Parcel, and carried as an extra in notification intents. commonParser copies the ids, type,
 * image url, aps title and body, and click url from the payload and keeps the whole JSON as
 * content. Parceling writes fields in a fixed order that the Parcel constructor reads back in the
 * same order, so adding or moving a field means changing both together.
 */
package cn.melsania.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.melsania.push.notification.Aps;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Parcelable {

    /**
     * Meta信息键: FCM推送消息Id
     */
    public static final String FCM_MSG_ID = "fcm_msg_id_from_client";

    /**
     * Not written to the Parcel, so it is false again after a round trip; imgError likewise is not
     * parceled.
     */
    public boolean testNotCareForeground = false;

    /**
     * 消息Id
     */
    public String id;

    /**
     * 消息展示标题
     */
    public String title;

    /**
     * 消息展示内容
     */
    public String description;

    public String style;

    /**
     * 消息图片
     */
    public String imageUrl;

    /**
     * 消息原始内容
     */
    public JSONObject content;

    /**
     * 此消息携带的渠道类型
     */
    public String channel;

    /**
     * 该消息是否已经展示
     */
    public boolean isNotified = false;

    /**
     * 该消息类型
     */
    public int type = -1;

    /**
     * 该消息评分
     */
    public float score = 0L;

    /**
     * 投递时应用是否在后台
     */
    public int background = 0;

    /**
     * 消息到达手机时间
     */
    public long createTime;

    /**
     * 消息删除时间
     */
    public long deleteTime;

    /**
     * 用户点击时间
     */
    public long clickTime;

    /**
     * 消息id的数值形式
     */
    public long postId;

    public int display;

    /**
     * 通知id
     */
    public int notifyId;

    /**
     * 点击跳转的uri
     */
    public String intentUri;

    /**
     * 透传消息下 是否将消息展示栏出
     */
    public boolean showPassThroughNotify = true;

    /**
     * 消息优先级
     */
    public int priority;

    /**
     * 上报时使用的真实渠道类型
     */
    public String reportRealChannel = "";

    public void setReportRealChannel(String channel) {
        this.reportRealChannel = channel;
    }

    public String imgError;

    /**
     * Private, so outside code gets instances only from commonParser or from a Parcel.
     */
    private PushMessage() {
    }

    public static PushMessage commonParser(JSONObject jo, String channel) {
        PushMessage msg = new PushMessage();
        // The id key is read twice: as a string for id and as a number for postId; a non-numeric
        // id leaves postId at 0.
        msg.id = jo.optString("id");
        msg.postId = jo.optLong("id");
        // The cast keeps only the low 32 bits of the long value.
        msg.notifyId = (int) jo.optLong("notify_id");
        msg.channel = channel;
        msg.type = jo.optInt("type");
        JSONObject image = jo.optJSONObject("image");
        if (image != null) {
            msg.imageUrl = image.optString("url");
        }
        Aps aps = new Aps(jo.optJSONObject("aps"));
        msg.title = aps.title;
        msg.description = aps.body;
        msg.intentUri = jo.optString("url");
        msg.createTime = System.currentTimeMillis();
        msg.content = jo;
        // Defaults to false here even though the field starts as true, so a payload without the
        // key ends with false.
        msg.showPassThroughNotify = jo.optBoolean("show_pass_through_notify", false);
        return msg;
    }

    /**
     * 获取Meta信息中的FCM推送消息Id
     */
    public static String getFcmMsgIdClient(JSONObject body) {
        // Returns an empty string when the key is absent, and null only when body itself is null.
        if (body != null) {
            return body.optString(FCM_MSG_ID, "");
        }
        return null;
    }

    public PushMessage(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        style = in.readString();
        imageUrl = in.readString();
        isNotified = in.readByte() != 0;
        type = in.readInt();
        score = in.readFloat();
        createTime = in.readLong();
        clickTime = in.readLong();
        deleteTime = in.readLong();
        // writeToParcel writes "{}" for null content, so a round trip gives an empty JSONObject,
        // not null; only an empty string leaves content null here, and malformed JSON is printed
        // and also leaves it null.
        String contentText = in.readString();
        try {
            if (TextUtils.isEmpty(contentText)) {
                /* ignore */
            } else {
                content = new JSONObject(contentText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Everything after content must be read in the exact order writeToParcel writes it.
        channel = in.readString();
        background = in.readInt();
        display = in.readInt();
        notifyId = in.readInt();
        intentUri = in.readString();
        showPassThroughNotify = in.readByte() != 0;
        priority = in.readInt();
        postId = in.readLong();
        reportRealChannel = in.readString();
    }

    @Override
    public String toString() {
        // Includes the full content JSON, so log lines built from it, such as the one in
        // Push.post, carry the whole payload.
        return "PushMessage{" +
                "id='" + id + '\'' +
                ", background=" + background +
                ", channel=" + channel + '\'' +
                ", title='" + title + '\'' +
                ", description='" +
                description + '\'' +
                ", isNotified=" + isNotified +
                ", type=" + type +
                ", content=" + content +
                ", createTime=" + createTime +
                ", clickTime=" + clickTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(style);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (isNotified ? 1 : 0));
        dest.writeInt(type);
        dest.writeFloat(score);
        dest.writeLong(createTime);
        dest.writeLong(clickTime);
        dest.writeLong(deleteTime);
        if (content != null) {
            dest.writeString(content.toString());
        } else {
            dest.writeString("{}");
        }
        dest.writeString(channel);
        dest.writeInt(background);
        dest.writeInt(display);
        dest.writeInt(notifyId);
        dest.writeString(intentUri);
        dest.writeByte((byte) (showPassThroughNotify ? 1 : 0));
        dest.writeInt(priority);
        dest.writeLong(postId);
        dest.writeString(reportRealChannel);
    }

    /**
     * Required by Parcelable so intents can rebuild the message; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

}
