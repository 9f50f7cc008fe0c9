/*
 * Hands the image message unchanged to the callback, on the caller's own thread.
 */
package app.session

import app.chat.ChatMessage

fun sendImageNotifyCoroutine(callback: (ChatMessage) -> Unit, imgMsg: ChatMessage) {
    callback(imgMsg)
}
