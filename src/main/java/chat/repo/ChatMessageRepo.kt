/*
 * Keeps one user's chat messages per session in a local store and talks to a message service to
 * send, recall, hide and page messages. Each local call switches to the data provider's dispatcher
 * and is keyed by the signed-in user's id plus a session id. Remote calls go through the service
 * inside apiCall. Lookups by id try the local tables first and can fall back to a server page of
 * one message around that id. When a quoted message's status changes, each quoting message's
 * stored quote JSON is rewritten and the message is saved again.
 */
package chat.repo

import app.chat.ChatMessage
import chat.repo2.DataProvider
import app.account.AppInfo
import util.JsonUtils
import app.logging.XlogLogger
import app.model.MessageFetchResult
import app.api.ApiConfig.createService
import app.repository.BaseRepository
import com.dranoro.xingjing.imbase.repo.api.MsgSessionService
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ChatMessageRepo : BaseRepository() {

    companion object

    /**
     * The service is created on the first remote call, not when the repository is constructed.
     */
    private val service by lazy { createService(MsgSessionService::class.java) }

    /**
     * Every database read and write below runs on this dispatcher through withContext.
     */
    private val scope = DataProvider.INSTANCE.dispatcher

    suspend fun recallMessage(json: JSONObject): JSONObject {
        return apiCall {
            service.recallMessage(json)!!
        }
    }

    suspend fun insertOrUpdateMsg(sid: Long, msg: ChatMessage, prevId: Long = 0): Long {
        return withContext(scope) {
            DataProvider.INSTANCE.saveMessage(AppInfo.userId, sid, msg, prevId)
        }
    }

    suspend fun latestChatMessage(sessionId: Long): ChatMessage? {
        return withContext(scope) {
            DataProvider.INSTANCE.getLatestMessage(AppInfo.userId, sessionId)
        }
    }

    suspend fun localChatMessageList(sessionId: Long, maxId: Long = 0, limit: Int = 30):List<ChatMessage> {
        return withContext(scope) {
            return@withContext DataProvider.INSTANCE.getMessagesBefore(AppInfo.userId, sessionId, maxId, limit)
        }
    }

    suspend fun saveChatMessageList(sessionId: Long, msgList: List<ChatMessage>) {
         withContext(scope) {
            for (msg in msgList) {
                // Messages with status 3 are skipped. All others are saved with prevId 0.
                if (msg.status != 3) {
                    DataProvider.INSTANCE.saveMessage(AppInfo.userId, sessionId, msg, 0L)
                }
            }
        }
    }

    /**
     * 根据msgid更新相关的引用消息的状态
     */
    suspend fun updateQuoteMessageStatus(sessionId: Long, msgid: Long, status: Int) {
        withContext(scope) {
            try {
                // The scan covers only up to 1000 local messages of the session, as
                // getMessagesBefore returns them for maxId 0.
                val localMsgList = localChatMessageList(sessionId, 0, 1000)
                val toUpdate = mutableListOf<ChatMessage>()
                for (msg in localMsgList) {
                    val quoteMsg = msg.quoteMsg
                    if (!quoteMsg.isNullOrEmpty()) {
                        try {
                            val quoteJson = JsonUtils.parseObject(quoteMsg)
                            // A quote without msgid reads as 0. If one message's quote fails to
                            // parse, that failure is logged and the scan moves on to the next
                            // message.
                            if ((quoteJson?.optLong("msgid") ?: 0L) == msgid) {
                                // The status is written both to the parsed quoteMessage object and
                                // to the quoteMsg JSON string, so the in-memory copy and the saved
                                // copy carry the same value.
                                msg.quoteMessage?.status = status
                                quoteJson!!.put("status", status)
                                msg.quoteMsg = quoteJson.toString()
                                toUpdate.add(msg)
                            }
                        } catch (e: Exception) {
                            XlogLogger.error("ChatMessageRepo", "parse quoteMsg error: ${e.message}, quoteMsg=$quoteMsg")
                        }
                    }

                }
                // Saving starts only after the whole scan and passes each message's own id as
                // prevId. Any error here or while loading is logged and swallowed, so the caller
                // gets no failure.
                for (msg in toUpdate) {
                    insertOrUpdateMsg(sessionId, msg, msg.msgIdValue)
                }
            } catch (e: Exception) {
                XlogLogger.error("ChatMessageRepo", "update quote message status error: ${e.message}")
            }
        }
    }

    suspend fun chatSay(json: JSONObject): JSONObject {
        return apiCall {
            service.chatSay(json)!!
        }
    }

    fun buildFetchParams(
        sessionId: Long,
        sessionType: Int,
        userId: Long,
        prevId: Long,
        nextId: Long,
        limit: Int
    ): JSONObject {
        val json = JSONObject()
        json.put("session_id", sessionId)
        json.put("session_type", sessionType)
        // fromuser is the peer passed in, while me is always the signed-in user.
        json.put("fromuser", userId)
        json.put("id_begin", prevId)
        json.put("id_end", nextId)
        json.put("limit", limit)
        json.put("me", AppInfo.userId)
        return json
    }

    suspend fun delChatMessage(sessionId: Long, msgId: Long): Int {
        return withContext(scope) {
            DataProvider.INSTANCE.deleteMessage(AppInfo.userId, sessionId, msgId)
        }
    }

    suspend fun deleteAllMessages(sessionId: Long) {
        withContext(scope) {
            DataProvider.INSTANCE.dropChatTable(AppInfo.userId, sessionId)
        }
    }

    suspend fun fetchChatMessageList(json: JSONObject): MessageFetchResult {
        return apiCall {
            service.fetchMessages(json)!!
        }
    }

    /**
     * 查询最大id
     */
    suspend fun fetchMaxId(sessionId: Long): Long {
        return withContext(scope) {
            DataProvider.INSTANCE.getMaxMsgId(AppInfo.userId, sessionId)
        }
    }

    suspend fun fetchMessageById(sessionId: Long, msgId: Long): ChatMessage? {
        return withContext(scope) {
            DataProvider.INSTANCE.getMessageById(AppInfo.userId, sessionId, msgId)
        }
    }

    suspend fun hideMessage(json: JSONObject) {
        apiCall {
            // The service's reply is discarded.
            service.hideMessage(json)
        }
    }

    /**
     * One message from the server: the page of the peer's messages around msgId.
     */
    suspend fun fetchChatMessage(targetId: Long, msgId: Long): ChatMessage? {
        // This asks for ids msgId-1 to msgId+1 with limit 1 and session type 1. For msgId 500,
        // id_begin is 499 and id_end is 501. Only an exact id match is returned, so a neighbour in
        // the reply gives null.
        val params = buildFetchParams(0L, 1, targetId, msgId - 1, msgId + 1, 1)
        return fetchChatMessageList(params).messages?.firstOrNull { it.msgIdValue == msgId }
    }

    /**
     * The stored content of a message, or the server's when it is not stored; "" when neither has it.
     */
    suspend fun fetchMessageContent(sessionId: Long, sessionType: Int, targetId: Long, msgId: Long): String {
        // The local lookup uses targetId as the session id.
        val local = fetchMessageById(targetId, msgId)
        if (local != null) return local.contentText
        return fetchChatMessage(targetId, msgId)?.contentText ?: ""
    }

    /**
     * Finds a message by id in the tables of the signed-in user's sessions. fromRemote also asks
     * the server, peer by peer, when no table holds it.
     */
    suspend fun queryChatMessage(msgId: Long, fromRemote: Boolean): ChatMessage? {
        val sessions = withContext(scope) {
            DataProvider.INSTANCE.getMsgSessionDao().findVisibleSessions(AppInfo.userId)
        } ?: return null
        for (session in sessions) {
            fetchMessageById(session.targetId, msgId)?.let { return it }
        }
        // Every local table is searched before any server call, so a stored copy always wins over
        // a remote one.
        if (fromRemote) {
            for (session in sessions) {
                fetchChatMessage(session.targetId, msgId)?.let { return it }
            }
        }
        return null
    }

}
