/*
 * Forwards a message deletion's boolean outcome to the callback unchanged.
 */
package app.session

suspend fun DeleteMessageCallbackJob(callback: (Boolean) -> Unit, success: Boolean) {
    callback(success)
}
