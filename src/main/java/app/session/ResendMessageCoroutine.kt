package app.session

import app.chat.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 重新发送消息数据层封装
 * 在 Main 线程通过 callback 返回 (result, error)
 */
suspend fun resendMessageCoroutine(
    targetId: Long,
    msgId: Long,
    callback: (ChatMessage?, Throwable?) -> Unit
) {
    var error: Throwable? = null
    var result: ChatMessage? = null
    // An unknown message is answered at once with (null, null).
    val msg = MsgSessionManager.messageRemote.fetchMessageById(targetId, msgId)
        ?: return withContext(Dispatchers.Main) { callback(null, null) }
    MsgSessionManager.chatSay(
        localId = msgId,
        targetId = targetId,
        content = msg.contentText,
        mtype = msg.msgTypeValue,
        originMsgId = msg.msgId,
        syncMsg = msg
    ) { _, res, err ->
        error = err
        result = res
    }
    // Passes whatever the send lambda set before sendMessage returned; both stay null otherwise.
    withContext(Dispatchers.Main) { callback(result, error) }
}
