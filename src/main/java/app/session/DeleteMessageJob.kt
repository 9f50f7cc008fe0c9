/*
 * Deletes one message remotely and reports true or false to the callback on the main dispatcher.
 * The session lookup supplies the target id for the second remote call, and any throwable from
 * either call makes the result false.
 */
package app.session

import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DeleteMessageJob(sessionId: Long, sessionType: Int, msgId: Long, callback: (Boolean) -> Unit) {
    var success = true
    // An unknown session is answered at once with false.
    val session = MsgSessionManager.sessionRepo.getSessionBySid(sessionId)
        ?: return withContext(Dispatchers.Main) { DeleteMessageCallbackJob(callback, false) }

    try {
        val json = JSONObject()
        json.put("session_id", sessionId)
        json.put("session_type", sessionType)
        json.put("msgid", msgId)

        // If hiding throws, the chat message deletion below is skipped.
        MsgSessionManager.messageRemote.hideMessage(json)
        MsgSessionManager.messageRemote.delChatMessage(session.targetId, msgId)
    } catch (t: Throwable) {
        success = false
    }

    withContext(Dispatchers.Main) { DeleteMessageCallbackJob(callback, success) }
}
