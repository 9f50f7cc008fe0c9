package com.dranoro.xingjing.imbase.repo.api;

import com.solvevio.network.EmptyData;

import app.chat.ListSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import response.MessageFetchResult;

import ro.a_2;
import ro.o_2;

import wl.f_2;

/**
 * Every call takes its params as a single JSONObject argument. The type parameter of its f_2
 * continuation gives the result type, so the method returns Object.
 */
public interface MsgSessionService {
    @o_2("/chat/say")
    @Nullable
    Object chatSay(@a_2 @NotNull JSONObject params, @NotNull f_2<? super JSONObject> continuation);

    @o_2("/chat/messages")
    @Nullable
    Object fetchMessages(@a_2 @NotNull JSONObject params, @NotNull f_2<? super MessageFetchResult> continuation);

    @o_2("/chat/sessions")
    @Nullable
    Object fetchSessions(@a_2 @NotNull JSONObject params, @NotNull f_2<? super ListSession> continuation);

    @o_2("/chat/hide_message")
    @Nullable
    Object hideMessage(@a_2 @NotNull JSONObject params, @NotNull f_2<? super JSONObject> continuation);

    @o_2("/chat/hide_messages")
    @Nullable
    Object hideMessages(@a_2 @NotNull JSONObject params, @NotNull f_2<? super JSONObject> continuation);

    @o_2("/chat/hide_session")
    @Nullable
    Object hideSession(@a_2 @NotNull JSONObject params, @NotNull f_2<? super JSONObject> continuation);

    @o_2("/chat/hide_sessions")
    @Nullable
    Object hideSessions(@a_2 @NotNull JSONObject params, @NotNull f_2<? super JSONObject> continuation);

    @o_2("/chat/read")
    @Nullable
    Object readMessages(@a_2 @NotNull JSONObject params, @NotNull f_2<? super JSONObject> continuation);

    @o_2("/chat/recall_message")
    @Nullable
    Object recallMessage(@a_2 @NotNull JSONObject params, @NotNull f_2<? super JSONObject> continuation);

    /**
     * This is the only call whose result type is EmptyData. The others yield JSONObject,
     * MessageFetchResult or ListSession.
     */
    @o_2("/chat/session_mark_safe")
    @Nullable
    Object sessionMarkSafe(@a_2 @NotNull JSONObject params, @NotNull f_2<? super EmptyData> continuation);
}
