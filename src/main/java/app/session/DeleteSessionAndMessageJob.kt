/*
 * Deletes a local session, then all remote messages for its target, and reports the caught
 * throwable, or null, to the callback on the main dispatcher.
 */
package app.session

import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DeleteSessionAndMessageJob(sessionId: Long, sessionType: Int, msgId: Long, callback: (Throwable?) -> Unit) {
    var error: Throwable? = null
    val json = JSONObject()
    json.put("session_id", sessionId)
    json.put("session_type", sessionType)
    json.put("msgid", msgId)
    try {
        // Read before the delete so its target id is still at hand; a missing session sends 0 as
        // the target id.
        val localSession = MsgSessionManager.sessionRepo.getSessionBySid(sessionId)
        MsgSessionManager.sessionRepo.deleteSessionBySid(sessionId)
        MsgSessionManager.messageRemote.deleteAllMessages(localSession?.targetId ?: 0L)
    } catch (t: Throwable) {
        error = t
    }
    withContext(Dispatchers.Main) { DeleteSessionAndMessageCallbackJob(callback, error) }
}
