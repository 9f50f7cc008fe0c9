/*
 * Deletes one session from the local repository and reports any throwable, or null when the delete
 * completes, to the callback on the main dispatcher.
 */
package app.session

import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DeleteSessionJob(sessionId: Long, sessionType: Int, msgId: Long, callback: (Throwable?) -> Unit) {
    var error: Throwable? = null
    val json = JSONObject()
    json.put("session_id", sessionId)
    json.put("session_type", sessionType)
    json.put("msgid", msgId)
    try {
        MsgSessionManager.sessionRepo.deleteSessionBySid(sessionId)
    } catch (t: Throwable) {
        error = t
    }
    withContext(Dispatchers.Main) { DeleteSessionCallbackJob(callback, error) }
}
