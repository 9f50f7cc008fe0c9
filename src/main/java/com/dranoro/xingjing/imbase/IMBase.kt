/*
 * Bridges Flutter method-channel calls to the native messaging layer. Each public handler reads
 * its arguments from the call's map, filling in defaults for missing numeric fields, then hands
 * off to MsgSessionManager with a callback. Most handlers do two things once the work finishes:
 * they answer the MethodChannel.Result with 0 as a plain acknowledgement, and they send the real
 * data back as a separate "service_cb:..." invocation on the same channel, tagged with the
 * caller's cb_handler so Dart can match each reply to its request. Login credentials live in
 * AppInfo, and login starts the push keep-alive service only once. targetId is shared state
 * written by setCurrentUserId and read by resendMessage.
 */
package com.dranoro.xingjing.imbase

import app.account.AppInfo
import android.app.Application
import android.text.TextUtils
import app.chat.ChatMessage
import app.chat.MsgSession
import app.datastore.PushDelegate
import app.session.MsgSessionManager
import cn.melsania.framework.ProcessDelegate
import com.dranoro.xingjing.imbase.socket.PaladinService
import com.dranoro.xingjing.imbase.socket.PushTraceManager
import com.solvevio.network.ClientErrorException
import com.tencent.mars.xlog.Log
import android.app.ContextProvider
import java.io.IOException
import keepalive.KeepAliveScheduler
import org.json.JSONException
import org.json.JSONObject
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Being a Kotlin object, there is a single process-wide instance, so targetId is shared by every
 * channel call that reaches these handlers.
 */
object IMBase {

    private const val TAG = "IMBase"

    /**
     * Holds 0 until setCurrentUserId runs; resendMessage passes this value as the user id, so a
     * resend issued before it is set sends 0.
     */
    var targetId: Long = 0

    fun setCurrentUserId(targetId: Long) {
        this.targetId = targetId
        Log.d(TAG, "setCurrentUserId>>userId=$targetId")
    }

    /**
     * The user id and token are stored in AppInfo before the branch, so the push setup that
     * follows can already read them. The first call initializes push; later calls only ask
     * PaladinService to reset its token. logout clears the id and token but never the initialized
     * flag, so logging in again after logout takes the reset branch.
     */
    fun login(userId: Long, token: String) {
        AppInfo.setUserId(userId)
        AppInfo.setToken(token)

        if (!AppInfo.isInitialized()) {
            // The flag is set before the setup below runs, so if that setup throws, later logins
            // still take the reset branch and do not retry it.
            AppInfo.setInitialized(true)
            // 推送模块提前初始化
            initializePaladin()
            // 初始化业务push
            val application =
                ContextProvider.get()?.applicationContext as? Application
            // If the context is missing or is not an Application, the as? cast yields null and
            // PushDelegate.initPush is skipped. The process flag is passed through so the push
            // setup can tell the main process from the others.
            val isMainProcess = ProcessDelegate.getInstance().isMainProcess()
            application?.let { PushDelegate.initPush(it, isMainProcess) }
        } else {
            PaladinService.resetToken()
        }
    }

    fun initializePaladin() {
        // The interval argument is 5 * 60 * 1000 = 300000. The stop flag is cleared between
        // register and start, keeping the order register, allow, start.
        KeepAliveScheduler.register(ContextProvider.get(), PaladinService::class.java, 5 * 60 * 1000)
        PaladinService.setShouldStopService(false)
        KeepAliveScheduler.start(PaladinService::class.java)
    }

    fun logout() {
        // The client id decides whether the cleanup is immediate or deferred.
        val cid = PushTraceManager.getClientId()

        // When a client id exists, the user id and token are cleared only inside the unbind
        // callback, after the asynchronous request returns. Until then AppInfo still holds the old
        // credentials. With an empty or null id they are cleared right away.
        if (!TextUtils.isEmpty(cid)) {
            // 只有当 CID 存在时，才发起异步请求
            PushTraceManager.unbindClientId(cid) {
                // 回调（异步，结果不判断），执行清理
                AppInfo.setUserId(0)
                AppInfo.setToken("")
            }
        } else {
            // CID 为空，直接同步清理
            AppInfo.setUserId(0)
            AppInfo.setToken("")
        }

    }

    /**
     * 将某个会话标记已读
     */
    fun readSessionItem(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        // The plain as cast throws ClassCastException if the arguments are not a map; every
        // handler here except setShowViolatingFlag casts this way.
        val args = call.arguments as Map<*, *>
        // A missing or non-numeric session_id falls back to 0L. Number accepts both Int and Long,
        // so ids of either size from Dart convert through toLong.
        val session_id = args["session_id"] as? Number ?: 0L

        val session_id_long = session_id.toLong()

        // Only the acknowledgement 0 is sent back once the manager finishes; no service_cb event
        // follows.
        MsgSessionManager.readSession(session_id_long) {
            result.success(0)
        }
    }

    /**
     * 将指定类型的所有会话标记已读
     */
    fun readAllSessions(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        // session_type must arrive as an Int; an absent value, or one of another type, falls back
        // to 1.
        val session_type = args["session_type"] as? Int ?: 1

        MsgSessionManager.readAllSessions(session_type) {
            result.success(0)
        }
    }


    /**
     * 计算未读的会话数量
     */
    fun getSessionsUnread(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        // The call arguments are not read. The reply is the size of the list the manager returns;
        // for example, three sessions give 3.
        MsgSessionManager.fetchSessionsUnread() { sessions ->
            result.success(sessions.size)
        }
    }


    /**
     * 获取单个 MsgSession 会话的数据，会话不存在时 session 为 null
     */
    fun getSessionItem(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        // cb_handler has no fallback, so it is required; its value is echoed back unchanged in the
        // service_cb payload.
        val cb_handler = args["cb_handler"] as Int
        val user_id = args["user_id"] as? Number ?: 0L
        val user_id_long = user_id.toLong()

        // The session, or null when none exists locally, is converted with toMap and sent as
        // onSessionItemGot after the acknowledgement.
        MsgSessionManager.fetchSessionFromLocal(user_id_long) { session ->
            result.success(0)

            channel.invokeMethod(
                "service_cb:onSessionItemGot",
                mapOf<String, Any?>(
                    "cb_handler" to cb_handler,
                    "session" to session?.toMap()
                )
            )
        }
    }

    /**
     * 删除一条指定会话
     */
    fun deleteSession(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        val cb_handler = args["cb_handler"] as Int
        val session_type = args["session_type"] as? Int ?: 1
        // The defaults here are Int 0; after toLong they equal the 0L used by the other handlers.
        val session_id = args["session_id"] as? Number ?: 0
        val msg_id = args["msg_id"] as? Number ?: 0
        val session_id_long = session_id.toLong()
        val msg_id_long = msg_id.toLong()
        // The callback's argument is discarded, and onSessionDeleted carries success true whenever
        // the callback runs.
        MsgSessionManager.deleteSession(
            session_id_long,
            session_type,
            msg_id_long
        ) { _ ->
            result.success(0)

            channel.invokeMethod(
                "service_cb:onSessionDeleted",
                mapOf<String, Any>(
                    "cb_handler" to cb_handler,
                    "success" to true
                )
            )
        }
    }


    /**
     * 删除某个会话，以及这个会话中的消息
     */
    fun deleteSessionAndMessage(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        val cb_handler = args["cb_handler"] as Int
        val session_type = args["session_type"] as? Int ?: 1
        val session_id = args["session_id"] as? Number ?: 0
        val msg_id = args["msg_id"] as? Number ?: 0L
        val session_id_long = session_id.toLong()
        val msg_id_long = msg_id.toLong()
        // As in deleteSession, the callback value is discarded and onSessionAndMessageDeleted
        // reports success true.
        MsgSessionManager.deleteSessionAndMessages(
            session_id_long,
            session_type,
            msg_id_long
        ) { _ ->
            result.success(0)

            channel.invokeMethod(
                "service_cb:onSessionAndMessageDeleted",
                mapOf<String, Any>(
                    "cb_handler" to cb_handler,
                    "success" to true
                )
            )
        }
    }


    /**
     * 删除某个会话中的消息
     */
    fun deleteMessage(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        val cb_handler = args["cb_handler"] as Int
        val session_type = args["session_type"] as? Int ?: 1

        val session_id = (args["session_id"] as? Number ?: 0L).toLong()
        val msg_id = (args["msg_id"] as? Number ?: 0L).toLong()

        // Unlike the two deletes above, this forwards the manager's own success value in
        // onMessageDeleted.
        MsgSessionManager.deleteMessage(
            session_id,
            session_type,
            msg_id
        ) { success ->
            result.success(0)
            channel.invokeMethod(
                "service_cb:onMessageDeleted",
                mapOf<String, Any>(
                    "cb_handler" to cb_handler,
                    "success" to success
                )
            )
        }
    }


    /**
     * 撤回某个会话中的消息，回传撤回的错误信息
     */
    fun recallMessage(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        val cb_handler = args["cb_handler"] as Int
        val session_type = args["session_type"] as? Int ?: 1

        val session_id = (args["session_id"] as? Number ?: 0L).toLong()
        val msg_id = (args["msg_id"] as? Number ?: 0L).toLong()
        val user_id = (args["user_id"] as? Number ?: 0L).toLong()

        // errMsg is passed through unchanged and may be null, which is why the payload map is
        // typed Any?.
        MsgSessionManager.recallMessage(
            session_id,
            session_type,
            msg_id,
            user_id
        ) { errMsg ->
            result.success(0)
            channel.invokeMethod(
                "service_cb:onMessageRecalled",
                mapOf<String, Any?>(
                    "cb_handler" to cb_handler,
                    "err_msg" to errMsg
                )
            )
        }
    }


    /**
     * 发送文本消息。保存成功后回传带 local_id 的消息，
     * 发送结果回传时附带同一个 local_id
     */
    @Throws(JSONException::class)
    fun sendMessage(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        val cb_handler = args["cb_handler"] as Int
        // The message map itself is optional here, but every field read from it is cast with as,
        // so each one is required once the map is present.
        val message = args["message"] as? Map<*, *>

        // Both callbacks capture this variable: the save callback writes the id and the send
        // callback reads it. onMessageSent carries the saved local_id only if the save callback
        // has already run; otherwise the value sent is null.
        var local_id: Long? = null

        if (message != null) {
            val session_id: Long = (message["session_id"] as Number).toLong()
            val session_type: Int = message["session_type"] as Int
            val to_name: String = message["to_name"] as String
            // to_id must arrive as an Int; it is widened with toLong when passed to the manager.
            val to_id: Int = message["to_id"] as Int
            val to_avatar_url: String = message["to_avatar_url"] as String

            val content = message["content"] as String

            val reply_info = message["reply_info"] as? Map<*, *>
            val store_ext = message["store_ext"] as? Map<String, Any?>
            // Text messages are always sent with message_type 1.
            val message_type: Int = 1

            val jsonObject = JSONObject()

            // The reply JSON stays empty when reply_info is absent or empty. Otherwise its five
            // keys are copied as they are, and org.json drops any key whose value is null.
            if (reply_info != null && !reply_info.isEmpty()) {
                jsonObject.put("mtype", reply_info["mtype"])
                jsonObject.put("msgid", reply_info["msgid"])
                jsonObject.put("fromuser", reply_info["fromuser"])
                jsonObject.put("content", reply_info["content"])
                jsonObject.put("status", reply_info["status"])
            }


            MsgSessionManager.sendTextMessage(
                session_id,
                session_type,
                to_name,
                to_id.toLong(),
                to_avatar_url,
                content,
                jsonObject,
                store_ext,
                message_type,
                {
                    val messageMap = it.toMap()

                    // The map from the saved message must hold local_id as a Long; the cast throws
                    // otherwise.
                    local_id = messageMap["local_id"] as Long

                    channel.invokeMethod(
                        "service_cb:onMessageSaved",
                        mapOf<String, Any>(
                            "cb_handler" to cb_handler,
                            "message" to messageMap
                        )
                    )
                },
                { chatMessage: ChatMessage?, throwable: Throwable? ->
                    var errCode = 0
                    var errMessage = ""

                    // Error mapping: with no throwable, the code is 0 and the text is empty. A
                    // ClientErrorException supplies its own code and text. An IOException keeps
                    // code 0 and sets a fixed retry-the-network text. Any other throwable leaves
                    // code 0 and empty text.
                    if (throwable == null) {
                        errMessage = ""
                        errCode = 0
                    } else {
                        if (throwable is ClientErrorException) {
                            errCode = throwable.errCode()
                            errMessage = throwable.errMessage()
                        } else if (throwable is IOException) {
                            errMessage = "请检查网络后重试"
                        }
                    }

                    var messageMap: HashMap<String, Any?>? = null

                    if (chatMessage == null) {
                        messageMap = null
                    } else {
                        // The map is cast to HashMap so that local_id can be added; toMap receives
                        // the error text and code worked out above.
                        messageMap = chatMessage.toMap(errMessage, errCode) as HashMap<String, Any?>

                        messageMap.put("local_id", local_id)
                    }

                    channel.invokeMethod(
                        "service_cb:onMessageSent",
                        mapOf<String, Any?>(
                            "cb_handler" to cb_handler,
                            "message" to messageMap
                        )
                    )

                    // Here the acknowledgement is sent after the event, once the send has
                    // finished, whereas most handlers acknowledge before sending their event.
                    result.success(0)
                }
            )
        }
    }


    /**
     * 按 local_id 重发这条消息
     */
    fun resendMessage(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        val cb_handler = args["cb_handler"] as Int
        // local_id must arrive as a number (Dart sends small ones as Int) or this throws. user_id
        // comes from targetId, not from the call arguments.
        val local_id = (args["local_id"] as Number).toLong()
        val user_id = targetId

        // When chatMessage is null, onMessageSent still reports it, with message set to null.
        MsgSessionManager.resendMessage(user_id, local_id) { chatMessage, throwable ->
            if (chatMessage != null) {

                var errCode = 0
                var errMessage = ""

                if (throwable == null) {
                    errMessage = ""
                    errCode = 0
                } else {
                    if (throwable is ClientErrorException) {
                        errCode = throwable.errCode()
                        errMessage = throwable.errMessage()
                    } else if (throwable is IOException) {
                        errMessage = "请检查网络后重试"
                    }
                }

                // The error mapping matches sendMessage. The local_id added here is the one the
                // caller asked to resend, so Dart can match the reply to the existing bubble.
                val messageMap = chatMessage.toMap(errMessage, errCode) as HashMap<String, Any?>

                messageMap.put("local_id", local_id)

                channel.invokeMethod(
                    "service_cb:onMessageSent",
                    mapOf<String, Any?>(
                        "cb_handler" to cb_handler,
                        "message" to messageMap
                    )
                )

                result.success(0)

            } else {
                channel.invokeMethod("service_cb:onMessageSent", mapOf<String, Any?>("cb_handler" to cb_handler, "message" to null))
                result.success(0)
            }
        }
    }


    /**
     * 发送图片消息，效果和 sendMessage 的 success，failure 回传效果一样
     */
    @Throws(JSONException::class)
    fun sendImageMessage(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        val cb_handler = args["cb_handler"] as Int
        // A missing or non-map message ends the handler at once through the elvis return.
        val message = args["message"] as? Map<*, *> ?: return

        val session_id: Long = (message["session_id"] as Number).toLong()
        val session_type: Int = message["session_type"] as Int
        val to_name: String = message["to_name"] as String
        val to_id: Int = message["to_id"] as Int
        val to_avatar_url: String = message["to_avatar_url"] as String

        val reply_info = message["reply_info"] as? Map<*, *>
        val store_ext = message["store_ext"] as? Map<String, Any?>
        // image_list is required and is passed untyped, as List<*>, to the manager.
        val image_list = message["image_list"] as List<*>


        //回复的消息
        val jsonObject = JSONObject()
        // The reply JSON is built exactly as in sendMessage: it is empty unless reply_info has
        // entries.
        if (reply_info != null && !reply_info.isEmpty()) {
            jsonObject.put("mtype", reply_info["mtype"])
            jsonObject.put("msgid", reply_info["msgid"])
            jsonObject.put("fromuser", reply_info["fromuser"])
            jsonObject.put("content", reply_info["content"])
            jsonObject.put("status", reply_info["status"])
        }

        // The same save-then-send capture as in sendMessage: the save callback sets this id and
        // onMessageSent reads it.
        var local_id: Long? = null

        MsgSessionManager.sendImageMessage(
            session_id,
            session_type,
            to_name,
            to_id.toLong(),
            to_avatar_url,
            image_list,
            jsonObject,
            store_ext,
            {
                // The saved message's map is sent as onMessageSaved, so Dart receives the local_id
                // before the send result arrives.
                val messageMap = it.toMap()

                local_id = messageMap["local_id"] as Long

                channel.invokeMethod(
                    "service_cb:onMessageSaved",
                    mapOf<String, Any>(
                        "cb_handler" to cb_handler,
                        "message" to messageMap
                    )
                )
            },
            { chatMessage: ChatMessage?, throwable: Throwable? ->

                var errCode = 0
                var errMessage = ""

                if (throwable == null) {
                    errMessage = ""
                    errCode = 0
                } else {
                    if (throwable is ClientErrorException) {
                        errCode = throwable.errCode()
                        errMessage = throwable.errMessage()
                    } else if (throwable is IOException) {
                        // Same error mapping as the text path: the fixed retry text is used only
                        // for IOException.
                        errMessage = "请检查网络后重试"
                    }
                }

                var messageMap: HashMap<String, Any?>? = null

                if (chatMessage == null) {
                    messageMap = null
                } else {
                    // The cast to HashMap allows local_id to be added to the map before it is
                    // sent.
                    messageMap = chatMessage.toMap(errMessage, errCode) as HashMap<String, Any?>

                    messageMap.put("local_id", local_id)
                }

                channel.invokeMethod(
                    "service_cb:onMessageSent",
                    mapOf<String, Any?>(
                        "cb_handler" to cb_handler,
                        "message" to messageMap
                    )
                )

                // The acknowledgement follows the onMessageSent event, as in sendMessage.
                result.success(0)
            }
        )
    }


    /**
     * 获取最近的 cnt 条消息
     */
    fun getMessages(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        val cb_handler = args["cb_handler"] as Int
        val session_type = args["session_type"] as? Int ?: 1
        // count must be an Int and defaults to 100; session_id and user_id fall back to 0.
        val cnt = args["count"] as? Int ?: 100
        val session_id = args["session_id"] as? Number ?: 0L
        val user_id = args["user_id"] as? Number ?: 0

        val session_id_long = session_id.toLong()
        val user_id_long = user_id.toLong()

        // Messages are converted one by one with toMap, keeping the order the manager returns, and
        // sent as onMessagesGot after the acknowledgement.
        MsgSessionManager.loadLatestMessages(
            session_id_long,
            session_type,
            user_id_long,
            cnt
        ) { chatMessages: List<ChatMessage> ->
            result.success(0)


            val messages = mutableListOf<Any?>()

            chatMessages.forEach { chatMessage ->
                messages.add(chatMessage.toMap())
            }

            channel.invokeMethod(
                "service_cb:onMessagesGot",
                mapOf<String, Any>(
                    "cb_handler" to cb_handler,
                    "messages" to messages
                )
            )
        }


    }


    /**
     *  获取 latest_id 之前的 cnt 条消息
     */
    fun getMoreMessages(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        val cb_handler = args["cb_handler"] as Int
        val session_type = args["session_type"] as? Int ?: 1

        val session_id = (args["session_id"] as? Number ?: 0L).toLong()
        val user_id = args["user_id"] as? Number ?: 0

        val user_id_long = user_id.toLong()
        // latest_id is the anchor for paging, defaulting to 0. The event name onMoreMessagesGot
        // keeps these results apart from the first page.
        val msg_id = args["latest_id"] as? Number ?: 0
        val msg_id_long = msg_id.toLong()
        val cnt = args["count"] as? Int ?: 100

        MsgSessionManager.loadMoreMessages(
            session_id,
            session_type,
            user_id_long,
            cnt,
            msg_id_long
        ) { chatMessages: List<ChatMessage> ->
            result.success(0)


            val messages = mutableListOf<Any?>()

            chatMessages.forEach { chatMessage ->
                messages.add(chatMessage.toMap())
            }

            channel.invokeMethod(
                "service_cb:onMoreMessagesGot",
                mapOf<String, Any>(
                    "cb_handler" to cb_handler,
                    "messages" to messages
                )
            )
        }
    }


    /**
     * 获取会话列表：本地没有会话时从 msgid_begin 开始拉取，
     * 否则从本地会话中最大的 msgId2 开始拉取，并与本地会话合并
     */
    fun getSessions(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        val cb_handler = args["cb_handler"] as Int
        val session_type = args["session_type"] as? Int ?: 1

        // msgid_begin is used only when no sessions are stored locally; otherwise the start point
        // comes from the local sessions.
        val msg_id_begin = args["msgid_begin"] as? Number ?: 0L
        val msg_id_begin_long = msg_id_begin.toLong()

        // The local sessions are reloaded first, and whether they are empty decides where the
        // server fetch starts. Both fetches pass 1000 as the third argument.
        MsgSessionManager.reloadSessions() { sessionsDb ->
            if (sessionsDb.isEmpty()) {

                MsgSessionManager.fetchServerSessions(
                    msg_id_begin_long,
                    session_type,
                    1000
                ) { sessions, throwable ->

                    //sessionDb 为空，后端返回 sessions 为空，throwable 为空
                    //sessionDb 为空，后端返回 sessions 为空，throwable 不为空
                    //sessionDb 为空，后端返回 sessions 不为空，throwable 为空

                    if (throwable != null) {

                        onSessionsGotErrorCallback(
                            channel,
                            result,
                            cb_handler,
                            throwable
                        )
                    } else {
                        onSessionsCallback(
                            channel,
                            result,
                            cb_handler,
                            sessions
                        )
                    }
                }
            } else {
                //sessionDb 不为空，后端返回 sessions 不为空，throwable 为空
                //sessionDb 不为空，后端返回 sessions 不为空，throwable 不为空
                //sessionDb 不为空，后端返回 sessions 为空，throwable 为空

                val max_msg_id = sessionsDb.maxOfOrNull { msgSession -> msgSession.msgId } ?: 0L

                MsgSessionManager.fetchServerSessions(
                    max_msg_id,
                    session_type,
                    1000
                ) { sessions, throwable ->

                    if (throwable != null) {
                        // On a fetch error the local sessions are not sent either; Dart receives
                        // only onSessionsGotError.
                        onSessionsGotErrorCallback(
                            channel,
                            result,
                            cb_handler,
                            throwable
                        )
                    } else {
                        //按 sessionId 对两个List去重，并按 msgId2 降序

                        val mergedResultSorted =
                            mergeSessionsDedupeBySessionId(sessionsDb, sessions)

                        onSessionsCallback(
                            channel,
                            result,
                            cb_handler,
                            mergedResultSorted
                        )
                    }
                }
            }
        }
    }

    /**
     * Shared by both branches of getSessions. It acknowledges first, then sends each session's
     * toMap in list order as onSessionsGot.
     */
    private fun onSessionsCallback(
        channel: MethodChannel,
        result: MethodChannel.Result,
        cb_handler: Int,
        sessions: List<MsgSession>,
    ) {
        result.success(0)

        val sessionMaps = mutableListOf<Any?>()

        sessions.forEach { msgSession ->
            sessionMaps.add(msgSession.toMap())
        }

        channel.invokeMethod(
            "service_cb:onSessionsGot",
            mapOf<String, Any>(
                "cb_handler" to cb_handler,
                "sessions" to sessionMaps
            )
        )
    }

    //拉取会话失败
    private fun onSessionsGotErrorCallback(
        channel: MethodChannel,
        result: MethodChannel.Result,
        cb_handler: Int,
        throwable: Throwable,
    ) {
        // result.success(0) is called here just as on success, so the outcome is only visible in the
        // event name. The throwable is not passed on.
        result.success(0)

        // The payload carries only cb_handler, so Dart can match the failure to its request.
        channel.invokeMethod(
            "service_cb:onSessionsGotError",
            mapOf<String, Any>(
                "cb_handler" to cb_handler
            )
        )
    }

    /**
     * associateBy keeps the last entry for a repeated sessionId, and server sessions are written
     * after the local ones. Example: local A with msgId 5 and B with 9, plus server B with 12 and
     * C with 7, merge to B 12, C 7, A 5 after the descending sort.
     */
    private fun mergeSessionsDedupeBySessionId(
        dbSessions: List<MsgSession>,
        newSessions: List<MsgSession>,
    ): List<MsgSession> {
        // 按 sessionId 去重，后端返回的会话覆盖本地的同一会话
        val sessionsById = dbSessions.associateBy { it.sessionId }.toMutableMap()
        newSessions.forEach { msgSession ->
            sessionsById[msgSession.sessionId] = msgSession
        }
        return sessionsById.values.toList()
            // 按 msgId2 从大到小（降序）排序
            .sortedByDescending { it.msgId }
    }

    /**
     * 设置消息的违规显示标记，回传是否成功以及更新后的消息
     */
    fun setShowViolatingFlag(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        // Unlike the other handlers, this uses as?, so a null or non-map argument is answered with
        // success false instead of throwing.
        val args = call.arguments as? Map<String, Any?>
        if (args == null) {
            result.success(mapOf("success" to false))
            return
        }
        // A missing or non-numeric msg_id becomes 0L and is still passed on to the manager.
        val msgId = (args["msg_id"] as? Number)?.toLong() ?: 0L

        val show = args["show"]
        // show may be a Boolean or a number, and a number counts as true only when toInt gives 1.
        // For example, 1 and 1.0 give true, while 2, a string or null give false.
        val showBool = when (show) {
            is Boolean -> show
            is Number -> show.toInt() == 1
            else -> false
        }

        // Here the data goes straight back in the result rather than through a service_cb event.
        // success is true exactly when the manager returns a message, and the message map is
        // included only in that case.
        MsgSessionManager.setShowViolatingFlag(msgId, showBool) { chatMessage ->
            val resultMap = mutableMapOf<String, Any?>("success" to (chatMessage != null))
            if (chatMessage != null) {
                resultMap["message"] = chatMessage.toMap()
            }
            result.success(resultMap)
        }
    }
}
