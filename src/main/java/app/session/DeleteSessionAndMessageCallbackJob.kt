/*
 * Forwards the deletion error, or null on success, to the callback.
 */
package app.session

suspend fun DeleteSessionAndMessageCallbackJob(callback: (Throwable?) -> Unit, error: Throwable?) {
    callback(error)
}
