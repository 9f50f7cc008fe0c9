/*
 * Room type converters that turn MessageSession, Member and ChatMessageExtra objects into JSON
 * text and parse that text back, with each direction handled by JsonUtils. The session and member
 * converters use Kotlin Intrinsics checks, which throw when the input or the JsonUtils result is
 * null, so they never store or return null. The extra converters accept null on both sides. A null
 * extra is written as the empty string, and an empty or null string reads back as null, so a
 * missing extra survives a write and read.
 */
package app.chat;

import androidx.room.TypeConverter;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.data.Member;

import util.JsonUtils;

/**
 * 这个类旨在解析json模块
 */
public final class ChatJsonConverter {
    /**
     * 解析json  -> MessageSession
     */
    @TypeConverter
    public final @org.jetbrains.annotations.NotNull
    MessageSession parseSession(@org.jetbrains.annotations.NotNull String value) {
        // Room may pass null for a column that has no value; this check then throws with the
        // parameter name instead of handing null to JsonUtils.
        Intrinsics.checkNotNullParameter(value, "value");
        Object parseObject = JsonUtils.parseObject(value, MessageSession.class);
        // If JsonUtils returns null this throws, which keeps the promise of the @NotNull return
        // type.
        Intrinsics.checkNotNullExpressionValue(parseObject, "parseObject(...)");
        return (MessageSession) parseObject;
    }

    /**
     * MessageSession -> json
     */
    @TypeConverter
    public final @org.jetbrains.annotations.NotNull
    String sessionToJson(@org.jetbrains.annotations.NotNull MessageSession messageSession) {
        Intrinsics.checkNotNullParameter(messageSession, "member");
        String json = JsonUtils.toJSONString(messageSession);
        Intrinsics.checkNotNullExpressionValue(json, "toJSONString(...)");
        return json;
    }

    /**
     * chatMessageExtra -> json
     */
    @TypeConverter
    public final @org.jetbrains.annotations.NotNull
    String extraToJson(@org.jetbrains.annotations.Nullable ChatMessageExtra chatMessageExtra) {
        // A missing extra is stored as "" rather than null, and parseExtra turns "" back into
        // null.
        if (chatMessageExtra == null) {
            return "";
        }
        String jsonString = JsonUtils
                .toJSONObject(chatMessageExtra).toString();
        Intrinsics.checkNotNullExpressionValue(jsonString, "toString(...)");
        return jsonString;
    }

    /**
     * 解析json  -> user
     */
    @TypeConverter
    public final @org.jetbrains.annotations.NotNull
    Member parseUser(@org.jetbrains.annotations.NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Object parseObject = JsonUtils.parseObject(value, Member.class);
        Intrinsics.checkNotNullExpressionValue(parseObject, "parseObject(...)");
        return (Member) parseObject;
    }

    /**
     * user -> json
     */
    @TypeConverter
    public final @org.jetbrains.annotations.NotNull
    String userToJson(@org.jetbrains.annotations.NotNull Member member) {
        Intrinsics.checkNotNullParameter(member, "member");
        String json = JsonUtils.toJSONString(member);
        Intrinsics.checkNotNullExpressionValue(json, "toJSONString(...)");
        return json;
    }

    /**
     * json  -> ChatMessageExtra
     */
    @TypeConverter
    public final @org.jetbrains.annotations.Nullable
    ChatMessageExtra parseExtra(@org.jetbrains.annotations.Nullable String value) {
        // Empty text is treated like null, which matches what extraToJson writes for a null extra.
        // The parse result is returned without a check because the return type is nullable.
        if (value == null || value.length() == 0) {
            return null;
        }
        return JsonUtils.parseObject(value, ChatMessageExtra.class);
    }
}
