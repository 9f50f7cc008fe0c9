/*
 * Looks up a session locally and passes it to the callback on the main dispatcher.
 */
package app.session

import app.chat.MsgSession
import com.tencent.mars.xlog.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FetchSessionFromLocalJob(sessionId: Long, callback: (MsgSession?) -> Unit) {
    var session: MsgSession? = null
    try {
        // A failed query is logged and leaves session null, so the callback gets null.
        session = MsgSessionManager.sessionRepo.queryTargetSession(sessionId)
    } catch (t: Throwable) {
        Log.e("TAG", "fetchSessionFromLocal error")
    }
    withContext(Dispatchers.Main) { FetchSessionCallbackJob(callback, session) }
}
