/*
 * Recalls a message by sending the recall request to the server and then updating local data. The
 * session's targetId is used to fetch the message; if it is found, status 4 is written to it and
 * passed to updateQuoteMessageStatus. The session's latest state is then refreshed, and any
 * updated session is notified on the Main dispatcher. The callback runs on Main with null when the
 * session is missing, otherwise with the caught error text.
 */
package app.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 撤回消息数据层封装：通知服务端、更新本地、刷新 UI
 */
suspend fun recallMessageCoroutine(
    sessionId: Long,
    sessionType: Int,
    msgId: Long,
    userId: Long,
    callback: (errorMsg: String?) -> Unit
) {
    var errorMsg = ""
    // Without a session for sessionId, the callback gets null at once.
    val session = MsgSessionManager.sessionRepo.getSessionBySid(sessionId)
        ?: return withContext(Dispatchers.Main) { callback(null) }
    // The stored session's targetId, not sessionId, keys the local message lookup, the status
    // updates and the session refresh.
    val targetId = session.targetId
    try {
        val args = JSONObject().apply {
            put("session_id", sessionId)
            put("session_type", sessionType)
            put("msgid", msgId)
            put("userId", userId)
            put("app", "xindong")
        }
        MsgSessionManager.messageRemote.recallMessage(args)
        // This is reached only after recallMessage returns. If it throws, no local data changes
        // and the catch records the message.
        val chatMessage = MsgSessionManager.messageRemote.fetchMessageById(targetId, msgId)
        if (chatMessage != null) {
            chatMessage.status = 4
            MsgSessionManager.messageRemote.insertOrUpdateMsg(targetId, chatMessage, msgId)
            MsgSessionManager.messageRemote.updateQuoteMessageStatus(targetId, msgId, 4)
            // When this returns null, the UI notification is skipped but the callback below still
            // receives an empty string.
            val updatedSession = MsgSessionManager.updateSessionLatest(targetId, sessionId)
            if (updatedSession != null) {
                withContext(Dispatchers.Main) {
                    MsgSessionManager.notifySessionChanged(updatedSession)
                }
            }
        }
    } catch (e: Throwable) {
        // A throwable with a null message also yields an empty string, the same value the callback
        // gets on success.
        errorMsg = e.message ?: ""
    }
    // Runs on every path after the session lookup; success passes an empty string.
    withContext(Dispatchers.Main) { callback(errorMsg) }
}
