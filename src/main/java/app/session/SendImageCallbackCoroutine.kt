/*
 * Invokes the callback with whatever the two Ref holders currently contain, result first, then
 * error.
 */
package app.session

import app.chat.ChatMessage
import kotlin.jvm.internal.Ref

// 只负责通知回调
fun sendImageCallbackCoroutine(
    callback: (ChatMessage?, Throwable?) -> Unit,
    result: Ref.ObjectRef<ChatMessage?>,
    error: Ref.ObjectRef<Throwable?>
) {
    callback(result.element, error.element)
}
