/*
 * Retrofit declarations for the chat endpoints, written as Kotlin suspend functions seen from
 * Java. Each method sends its JSONObject as the body of a POST to a path under /chat and hands the
 * decoded reply to its continuation. A Java caller gets back either that result or the Kotlin
 * suspension marker, so the return value must not be treated as the reply directly.
 */
package com.dranoro.xingjing.imbase.repo.api;

import com.solvevio.network.EmptyData;

import app.chat.ListSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import app.model.MessageFetchResult;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every call takes its params as a single JSONObject argument. The type parameter of its
 * continuation gives the result type, so the method returns Object.
 */
public interface MsgSessionService {
    /**
     * The reply is kept as a raw JSONObject and is not mapped to a model class.
     */
    @POST("/chat/say")
    @Nullable
    Object chatSay(@Body @NotNull JSONObject params, @NotNull Continuation<? super JSONObject> continuation);

    /**
     * The body is decoded into MessageFetchResult rather than a raw JSONObject.
     */
    @POST("/chat/messages")
    @Nullable
    Object fetchMessages(@Body @NotNull JSONObject params, @NotNull Continuation<? super MessageFetchResult> continuation);

    @POST("/chat/sessions")
    @Nullable
    Object fetchSessions(@Body @NotNull JSONObject params, @NotNull Continuation<? super ListSession> continuation);

    @POST("/chat/hide_message")
    @Nullable
    Object hideMessage(@Body @NotNull JSONObject params, @NotNull Continuation<? super JSONObject> continuation);

    /**
     * The singular and plural hide calls differ only in path. Both take and return JSONObject.
     */
    @POST("/chat/hide_messages")
    @Nullable
    Object hideMessages(@Body @NotNull JSONObject params, @NotNull Continuation<? super JSONObject> continuation);

    @POST("/chat/hide_session")
    @Nullable
    Object hideSession(@Body @NotNull JSONObject params, @NotNull Continuation<? super JSONObject> continuation);

    @POST("/chat/hide_sessions")
    @Nullable
    Object hideSessions(@Body @NotNull JSONObject params, @NotNull Continuation<? super JSONObject> continuation);

    @POST("/chat/read")
    @Nullable
    Object readMessages(@Body @NotNull JSONObject params, @NotNull Continuation<? super JSONObject> continuation);

    @POST("/chat/recall_message")
    @Nullable
    Object recallMessage(@Body @NotNull JSONObject params, @NotNull Continuation<? super JSONObject> continuation);

    /**
     * EmptyData is the result type, so the caller gets back no payload it can use.
     */
    @POST("/chat/session_mark_safe")
    @Nullable
    Object sessionMarkSafe(@Body @NotNull JSONObject params, @NotNull Continuation<? super EmptyData> continuation);
}
