/*
 * Forwards a fetched session, or null, to the callback unchanged.
 */
package app.session

import app.chat.MsgSession

suspend fun FetchSessionCallbackJob(callback: (MsgSession?) -> Unit, session: MsgSession?) {
    callback(session)
}
