/*
 * Static helpers that build the JSON text ChatMessage stores in its extra, from_member and
 * quote_msg columns. Each helper throws if the message is null. The sender and quote helpers
 * return "" when there is nothing to store, and toMap in ChatMessage treats empty stored text as
 * absent.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import util.JsonUtils;

import app.data.Member;

public final class ChatMessageKt {
    /**
     * 获取extra的json
     */
    @org.jetbrains.annotations.NotNull
    public static final String toExtraJson(@org.jetbrains.annotations.NotNull ChatMessage chatMessageBean) {
        Intrinsics.checkNotNullParameter(chatMessageBean, "<this>");
        // Before serialising, this rebuilds extra from the current getNote and getStoreExt values,
        // so the stored JSON matches the note and store map. As a side effect it replaces the
        // message's extra object.
        chatMessageBean.setExtra(new ChatMessageExtra(chatMessageBean.getNote(), JsonUtils.toJSONString(chatMessageBean.getStoreExt())));
        String json = JsonUtils.toJSONString(chatMessageBean.getExtra());
        Intrinsics.checkNotNullExpressionValue(json, "toJSONString(...)");
        return json;
    }

    /**
     * 发送者的json, 没有发送者时为空字符串
     */
    @org.jetbrains.annotations.NotNull
    public static final String senderToJson(@org.jetbrains.annotations.NotNull ChatMessage chatMessageBean) {
        Intrinsics.checkNotNullParameter(chatMessageBean, "<this>");
        // A missing sender is stored as "", and ChatMessage.toMap skips parsing empty fromMember
        // text.
        if (chatMessageBean.getSender() == null) {
            return "";
        }
        Member sender = chatMessageBean.getSender();
        Intrinsics.checkNotNull(sender);
        String json = JsonUtils.toJSONString(sender);
        Intrinsics.checkNotNullExpressionValue(json, "toJSONString(...)");
        return json;
    }

    /**
     * 引用消息json
     */
    @org.jetbrains.annotations.NotNull
    public static final String quoteToJson(@org.jetbrains.annotations.NotNull ChatMessage chatMessageBean) {
        String json;
        Intrinsics.checkNotNullParameter(chatMessageBean, "<this>");
        // The parsed quoted message takes priority and is serialised fresh. Without it, the stored
        // quote text is returned unchanged, or "" when it is empty, so a quote loaded from the
        // database and never parsed is written back as it was.
        if (chatMessageBean.getQuoteMessage() == null) {
            String quoteMsg = chatMessageBean.getQuoteMsg();
            if (quoteMsg != null && quoteMsg.length() != 0) {
                json = quoteMsg;
            } else {
                json = "";
            }
        } else {
            ChatMessage quoteMessage = chatMessageBean.getQuoteMessage();
            Intrinsics.checkNotNull(quoteMessage);
            json = JsonUtils.toJSONString(quoteMessage);
            Intrinsics.checkNotNullExpressionValue(json, "toJSONString(...)");
        }

        return json;
    }



}
