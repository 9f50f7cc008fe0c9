package com.dranoro.xingjing.imbase.repo.api

import app.chat.ListSession
import com.solvevio.network.EmptyData
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONObject
import app.model.MessageFetchResult

/*
 * MsgSessionService is declared in compiled suspend form (a Continuation as last parameter); these
 * make each call a suspend call for Kotlin callers. Retrofit resumes the continuation.
 */

suspend fun MsgSessionService.chatSay(params: JSONObject): JSONObject =
    suspendCoroutineUninterceptedOrReturn { chatSay(params, it) }

suspend fun MsgSessionService.fetchMessages(params: JSONObject): MessageFetchResult =
    suspendCoroutineUninterceptedOrReturn { fetchMessages(params, it) }

suspend fun MsgSessionService.fetchSessions(params: JSONObject): ListSession =
    suspendCoroutineUninterceptedOrReturn { fetchSessions(params, it) }

suspend fun MsgSessionService.hideMessage(params: JSONObject): JSONObject =
    suspendCoroutineUninterceptedOrReturn { hideMessage(params, it) }

suspend fun MsgSessionService.hideMessages(params: JSONObject): JSONObject =
    suspendCoroutineUninterceptedOrReturn { hideMessages(params, it) }

suspend fun MsgSessionService.hideSession(params: JSONObject): JSONObject =
    suspendCoroutineUninterceptedOrReturn { hideSession(params, it) }

suspend fun MsgSessionService.hideSessions(params: JSONObject): JSONObject =
    suspendCoroutineUninterceptedOrReturn { hideSessions(params, it) }

suspend fun MsgSessionService.readMessages(params: JSONObject): JSONObject =
    suspendCoroutineUninterceptedOrReturn { readMessages(params, it) }

suspend fun MsgSessionService.recallMessage(params: JSONObject): JSONObject =
    suspendCoroutineUninterceptedOrReturn { recallMessage(params, it) }

suspend fun MsgSessionService.sessionMarkSafe(params: JSONObject): EmptyData =
    suspendCoroutineUninterceptedOrReturn { sessionMarkSafe(params, it) }
