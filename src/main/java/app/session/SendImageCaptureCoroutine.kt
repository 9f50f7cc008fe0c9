/*
 * Writes a result and error into shared Ref holders so a separate callback step can read them
 * later.
 */
package app.session

import app.chat.ChatMessage
import kotlin.jvm.internal.Ref

// 捕获结果，与回调区分
fun sendImageCaptureCoroutine(
    error: Ref.ObjectRef<Throwable?>,
    result: Ref.ObjectRef<ChatMessage?>,
    res: ChatMessage?,
    err: Throwable?
) {
    error.element = err
    result.element = res
}
