/*
 * Forwards the session deletion error, or null on success, to the callback.
 */
package app.session

suspend fun DeleteSessionCallbackJob(callback: (Throwable?) -> Unit, error: Throwable?) {
    callback(error)
}
