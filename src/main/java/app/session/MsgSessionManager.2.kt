package app.session

import app.chat.ChatMessage
import app.upload.ImageUploader
import com.tencent.mars.xlog.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 会话级别的消息入口管理器
 */
object MsgSessionManager {

    fun sendMessage(
        sessionId: String,
        toUser: Long,
        msgType: Int,
        fromUser: Long,
        msgSubtype: Int,
        content: String,
        violatingFlag: String? = null,
        data: JSONObject? = null,
        extraParams: Map<String, Any>? = null,
        onSuccess: (ChatMessage) -> Unit,
        onFailure: (ChatMessage?, Throwable?) -> Unit
    ) {
        scope.launch {
            var error: Throwable? = null

            // 1. 先本地
            val syncMsg = syncMessage(
                sessionId, toUser, msgType, fromUser, msgSubtype, content, violatingFlag, data, extraParams
            )

            // onSuccess fires as soon as the local copy exists, before any network send.
            withContext(Dispatchers.Main) {
                onSuccess(syncMsg)
            }
            // 协程异步
            var result: ChatMessage? = null
            sendImageAndAwait(syncMsg.msgId, toUser, sessionId, msgType, syncMsg.msgId, syncMsg,
                { _, msg, t ->
                    error = t
                    result = msg
                }
            )
            // This runs after every send attempt, so error stays null when the callback reports
            // none.
            withContext(Dispatchers.Main) {
                onFailure(result, error)
            }
        }
    }


    //  发送图片消息（支持上传和发送）
    fun sendImageMessage(
        sessionId: String,
        toUser: Long,
        fromUser: Long,
        msgSubtype: Int,
        content: String,
        violatingFlag: String? = null,
        data: JSONObject? = null,
        extraParams: Map<String, Any>? = null,
        imagePath: String,
        // for image path compose
        width: Int,
        height: Int,
        quote: String,
        onSent: ((ChatMessage) -> Unit)?,
        onError: ((ChatMessage?, Throwable?) -> Unit)? = null
    ): Unit {
        scope.launch {
            // 图片消息的类型固定为 2
            val syncMsg = syncMessage(
                sessionId, toUser, 2, fromUser, msgSubtype, content, violatingFlag, data, extraParams
            )
            withContext(Dispatchers.Main){
                onSent?.invoke(syncMsg)
            }
            val imageUpload = ImageUploader({
                Log.d("SessionManager", "upload progress: $it")
            }, {
                // If the upload yields a null or empty list, nothing is saved or sent and onError
                // is never called.
                it?.takeIf { it.isNotEmpty() }?.let {
                    // Only the first entry is used, and the cast throws if that entry is not a
                    // Long.
                    val id = it[0] as Long
                    val p = buildImagePath(imagePath, width, height, quote, id)
                    // The content is replaced before saving, so the stored message holds the
                    // composed path.
                    syncMsg.content = p
                    scope.launch {
                        // 内容已经确定，等待发送
                        // save message
                        chatRepo.saveMessage(toUser, syncMsg)
                        var error: Throwable? = null
                        var sendResult: ChatMessage? = null
                        sendImageAndAwait(
                            syncMsg.msgId, toUser, p, 2, syncMsg.msgId, syncMsg,
                            // 发送结果回调
                            { _, im, t ->
                                sendResult = im
                                error = t
                            })
                        withContext(Dispatchers.Main) {
                            onError?.invoke(sendResult, error)
                        }
                    }
                }
            })

            // The upload starts only after onSent, so the caller already holds the local message.
            imageUpload.uploadImages(listOf(imagePath))
        }
    }
}
