/*
 * Routes chat session and message work through a single HandlerThread: the scope's dispatcher
 * posts every launched coroutine to the worker looper, so launched bodies run on that thread and
 * interleave only at suspension points. Most results reach the caller on Dispatchers.Main.
 * fetchLocalSessions, fetchMessageContent, fetchChatMessage, getSession and the async branch of
 * getMessage call back on the worker thread instead. Sending always goes in the same order:
 * createAndSaveMessageToLocal stores a STATUS_SENDING row under a local id, the caller is told,
 * chatSay posts it and rewrites the message from the response, and onSendFinished sets the final
 * status, stores the row and notifies the session change. loadState lets only the first database
 * session load return rows until reloadSessions resets it.
 */
package app.session

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import app.account.AppInfo
import app.chat.ChatMessage
import app.chat.MessageSession
import app.chat.MsgSession
import app.data.Member
import app.logging.XlogLogger
import util.JsonUtils
import chat.repo.ChatMessageRepo
import chat.repo.MsgSessionRepo
import com.dranoro.xingjing.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject
import app.upload.ImageUploader
import com.tencent.mars.xlog.Log

/**
 * 会话级别的消息入口管理器
 */
object MsgSessionManager {
    const val TAG = "SessionManager"
    const val MSG_SYNC_SESSION = 7
    const val LOAD_TIMEOUT_MS = 10_000
    const val SYNC_INTERVAL_MS = 1_000
    /**
     * The load states are ordered numbers: isLoaded compares with greater-than against
     * STATE_LOADING, so any added state must keep this order.
     */
    const val STATE_IDLE = 0
    const val STATE_LOADING = 1
    const val STATE_LOADED = 2

    private var sessionListener: SessionListener? = null
    private var lastSyncTime = 0L
    private var isSyncing = false
    private var pendingCount = 0
    /**
     * Written by loadSessionFromDB and reloadSessions, both of which run on the worker looper.
     */
    private var loadState = STATE_IDLE

    /**
     * The thread is started when the object is first touched, so the looper exists before handler
     * and scope are built from it.
     */
    private val workerThread = HandlerThread(TAG).apply { start() }
    private val handler = SessionHandler(workerThread.looper)

    /**
     * Every launched coroutine resumes on the single worker looper; callbacks for Dart are handed
     * to the main thread. SupervisorJob keeps one failing launch from cancelling the scope.
     */
    private val scope = CoroutineScope(handler.asCoroutineDispatcher() + SupervisorJob())
    private var lastMsgId = -1L
    internal val sessionRepo = MsgSessionRepo()
    internal val messageRemote = ChatMessageRepo()

    fun fetchLocalSessions(
        timestamp: Long,
        offset: Int,
        limit: Int,
        callback: (List<MsgSession>) -> Unit
    ) {
        // Unlike most methods here, the callback runs on the worker thread. It receives an empty
        // list when sessions were already loaded or are loading and a user is logged in.
        scope.launch {
            callback(loadSessionFromDB())
        }
    }

    fun fetchSessionsUnread(callback: (List<MsgSession>) -> Unit) {
        scope.launch {
            // A null repository result is delivered as an empty list. Only sessions with unread
            // messages are handed over.
            val unread = sessionRepo.queryAllChatSession()?.filter { it.unreadCnt > 0 } ?: emptyList()
            withContext(Dispatchers.Main) { callback(unread) }
        }
    }

    fun fetchServerSessions(
        cursor: Long,
        mask: Int,
        limit: Int,
        callbackSender: (List<MsgSession>, Throwable?) -> Unit
    ) {
        // The caller always gets exactly one callback on Main. It is (sessions, null) on success,
        // (empty, null) when the repository returns null, and (empty, error) after a throw. cursor
        // and mask go into the request as msgid_begin and mask.
        scope.launch {
            var result: List<MsgSession> = emptyList()
            var error: Throwable? = null
            try {
                val params = buildHistoryParams(cursor, limit.toLong(), mask)
                sessionRepo.fetchRemoteSessions(params)?.let {
                    result = it
                }
            } catch (e: Throwable) {
                XlogLogger.error(TAG, e)
                error = e
            }
            withContext(Dispatchers.Main) { callbackSender(result, error) }
        }
    }

    /**
     * inJustDecodeBounds reads only the image header, so no pixels are allocated. When the file
     * cannot be decoded, outWidth and outHeight are -1 and outMimeType is null.
     */
    private fun imageSize(path: String): Triple<Int, Int, String?> {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return Triple(options.outWidth, options.outHeight, options.outMimeType)
    }

    fun loadLatestMessages(
        sessionId: Long,
        sessionType: Int,
        targetId: Long,
        limit: Int,
        callback: (List<ChatMessage>) -> Unit
    ) {
        // begin 0 and end Long.MAX_VALUE are classed as neither a head nor a tail request, so
        // exactly one page of up to limit messages is fetched, with no further paging.
        scope.launch {
            val messages: MutableList<ChatMessage> = mutableListOf()
            fetchMessagesFromRemoteSync(
                sessionId,
                targetId,
                sessionType,
                0L,
                Long.MAX_VALUE,
                messages,
                limit
            )
            withContext(Dispatchers.Main) { callback(messages) }
        }
    }

    fun loadMoreMessages(
        sessionId: Long,
        sessionType: Int,
        targetId: Long,
        limit: Int,
        anchorMsgId: Long,
        callback: (List<ChatMessage>) -> Unit
    ) {
        // With begin 0 and end anchorMsgId > 0 this is a head request, and hasMoreHeadData = true
        // lets it pass the early return. An anchor of 0 or less makes the range count as neither
        // head nor tail, so it is fetched as a single plain page.
        scope.launch {
            val messages: MutableList<ChatMessage> = mutableListOf()
            // 向头部补充数据
            fetchMessagesFromRemoteSync(
                sessionId,
                targetId,
                sessionType,
                0L,
                anchorMsgId,
                messages,
                limit,
                hasMoreHeadData = true
            )
            withContext(Dispatchers.Main) { callback(messages) }
        }
    }

    fun reloadSessions(callback: (List<MsgSession>) -> Unit) {
        scope.launch {
            // A reload reads the database again, even after an earlier load.
            loadState = STATE_IDLE
            val sessions = loadSessionFromDB()
            withContext(Dispatchers.Main) { callback(sessions) }
        }
    }

    fun isLoaded(): Boolean = loadState > STATE_LOADING
    fun isLoading(): Boolean = loadState == STATE_LOADING

    /**
     * Returns an empty list without querying only when a load has already run or is running and
     * the user is logged in. When not logged in, the guard is skipped and the method goes on to
     * its user id check.
     */
    suspend fun loadSessionFromDB(): List<MsgSession> {
        val result = ArrayList<MsgSession>()
        val timestamp = System.currentTimeMillis()
        XlogLogger.info(TAG, "Start to load session from database.")

        if (isLoaded() || isLoading()) {
            if (isLoggedIn()) {
                XlogLogger.info(
                    TAG,
                    "It is loading or already loaded session form database, exit current method body."
                )
                return result
            }
        }

        // The state is LOADING for the whole query and LOADED afterwards, even when no user is set
        // or the query returns null.
        loadState = STATE_LOADING

        // Only a user id of exactly 0 skips the query. Negative ids still query, even though
        // isLoggedIn reports false for them.
        if (AppInfo.getUserId() == 0L) {
            XlogLogger.info(TAG, "You have not login.")
        } else {
            val queried = sessionRepo.queryAllChatSession()
            if (queried != null) {
                result.addAll(queried)
            }
        }

        loadState = STATE_LOADED

        XlogLogger.info(
            TAG,
            "Finish to load session from database in ${(System.currentTimeMillis() - timestamp)}ms."
        )
        return result
    }

    fun notifyMessageReceived(message: ChatMessage) {
        // Called on the caller's thread; the message is sent as its toMap form under the key
        // "message".
        MainActivity.getChannelPlugin().dispatchEvent(
            "service_cb:onMessageChatReceived", mapOf("message" to message.toMap())
        )
    }

    private suspend fun onSendFinished(
        originMsgId: Long,
        origin: ChatMessage?,
        syncMsg: ChatMessage,
        error: Throwable?,
        callback: suspend (ChatMessage?, ChatMessage, Throwable?) -> Unit
    ) {
        // The status is set before syncLocalRepo stores the message, so the stored row and the
        // callback both see the final status. Success without a note writes 0. chatSay always
        // passes origin as null.
        if (error == null) {
            // 带备注的消息标记为 1022，否则为发送成功
            val note = syncMsg.note
            syncMsg.status = if (!note.isNullOrEmpty()) {
                ChatMessage.STATUS_SENT_WITH_NOTE
            } else {
                0
            }
        } else {
            syncMsg.status = ChatMessage.STATUS_SEND_FAILED
        }
        // originMsgId is the local id the row was first saved under. It is passed as extId because
        // syncMsg.msgId may by now hold the id from the server response.
        syncLocalRepo(syncMsg, originMsgId)
        callback(origin, syncMsg, error)
    }

    fun notifySessionChanged(session: MsgSession) {
        MainActivity.getChannelPlugin().dispatchEvent(
            "service_cb:onSessionChanged", mapOf("session" to session.toMap())
        )
    }

    fun readAllSessions(limit: Int = 1, callback: (Throwable?) -> Unit) {
        // limit is not sent to the repository. The callback always runs once on Main, with null on
        // success or the caught error.
        scope.launch {
            var error: Throwable? = null
            try {
                sessionRepo.readAllSessions()
            } catch (e: Throwable) {
                XlogLogger.error(TAG, e)
                error = e
            }
            withContext(Dispatchers.Main) { callback(error) }
        }
    }

    fun readSession(sessionId: Long, callback: ((Throwable?) -> Unit)? = null) {
        // An id of 0 or below returns at once, and the callback is never invoked.
        if (sessionId <= 0) return
        scope.launch {
            var error: Throwable? = null
            try {
                sessionRepo.readSession(sessionId)
            } catch (e: Throwable) {
                XlogLogger.error(TAG, e)
                error = e
            }
            withContext(Dispatchers.Main) { callback?.invoke(error) }
        }
    }

    fun fetchMessageContent(
        sessionId: Long,
        sessionType: Int,
        targetId: Long,
        msgId: Long,
        callback: (String) -> Unit
    ) {
        scope.launch {
            // The content string is passed to the callback on the worker thread.
            callback(messageRemote.fetchMessageContent(sessionId, sessionType, targetId, msgId))
        }
    }

    fun fetchChatMessage(
        targetId: Long,
        msgId: Long,
        callback: (ChatMessage?, Throwable?) -> Unit
    ) {
        scope.launch {
            var message: ChatMessage? = null
            var error: Throwable? = null
            try {
                // A failure is handed to the callback but not logged. The callback runs on the
                // worker thread.
                message = messageRemote.fetchChatMessage(targetId, msgId)
            } catch (e: Throwable) {
                error = e
            }
            callback(message, error)
        }
    }

    fun sendImageMessage(
        sessionId: Long,
        type: Int,
        toName: String,
        toUserId: Long,
        toAvatarUrl: String,
        imgList: List<*>,
        quote: JSONObject,
        storeExt: Map<String, Any?>?,
        onSaveDBCallback: (ChatMessage) -> Unit,
        callback: (ChatMessage?, Throwable?) -> Unit
    ) {
        // Only the first list element is used. When it is not a String or is empty, the method
        // returns without saving and without calling either callback.
        val raw = imgList[0] as? String ?: return
        if (raw.isEmpty()) return
        val (width, height, imageType) = imageSize(raw)
        // When the header cannot be read, the format falls back to "img" and the size goes in as
        // -1 by -1. Image messages are sent with mtype 2.
        val fmt = imageType ?: "img"
        val content = buildImageJson(
            localPath = raw,
            width = width,
            height = height,
            fmt = fmt,
            imgId = null
        )
        scope.launch {
            val chatMessage: ChatMessage = createAndSaveMessageToLocal(
                content,
                toUserId,
                2,
                sessionId,
                type,
                toName,
                toAvatarUrl,
                quote,
                storeExt
            )
            withContext(Dispatchers.Main) { sendImageNotifyCoroutine(onSaveDBCallback, chatMessage) }
            val imgContent = buildImageJson(
                localPath = raw,
                width = width,
                height = height,
                fmt = fmt,
                imgId = null
            )
            // chatSay suspends until its callback has run. That callback hands these holders to
            // sendImageCaptureCoroutine, so they are filled before sendImageCallbackCoroutine
            // reads them.
            val result = Ref.ObjectRef<ChatMessage?>()
            val error = Ref.ObjectRef<Throwable?>()
            chatSay(
                chatMessage.msgId,
                toUserId,
                imgContent,
                2,
                chatMessage.msgId,
                chatMessage
            ) { _, syncMsg, err -> sendImageCaptureCoroutine(error, result, syncMsg, err) }
            // Without a send (no target) the callback still runs, with nulls.
            withContext(Dispatchers.Main) { sendImageCallbackCoroutine(callback, result, error) }
        }
    }

    fun sendTextMessage(
        sessionId: Long,
        type: Int,
        toName: String,
        toUserId: Long,
        toAvatarUrl: String,
        content: String,
        quote: JSONObject,
        storeExt: Map<String, Any?>?,
        mType: Int = 1,
        onSaveDBCallback: (ChatMessage) -> Unit,
        callback: (ChatMessage, Throwable?) -> Unit
    ) {
        // onSaveDBCallback always fires once the local row exists. callback fires only when
        // chatSay reaches onSendFinished, so empty content or a toUserId of 0 or less never
        // reaches it.
        scope.launch {
            val chatMessage: ChatMessage = createAndSaveMessageToLocal(
                content,
                toUserId,
                mType,
                sessionId,
                type,
                toName,
                toAvatarUrl,
                quote,
                storeExt
            )
            withContext(Dispatchers.Main) { onSaveDBCallback(chatMessage) }
            chatSay(
                chatMessage.msgId,
                toUserId,
                content,
                mType,
                chatMessage.msgId,
                chatMessage
            ) { _, syncMsg, error ->
                withContext(Dispatchers.Main) { callback(syncMsg, error) }
            }
        }
    }

    fun getMessage(msgId: Long, fromRemote: Boolean, callback: (ChatMessage?) -> Unit) {
        // An id of 0 or below answers null at once on the calling thread. Other ids are looked up
        // on the worker thread, and the callback runs there.
        if (msgId <= 0L) {
            callback(null)
            return
        }
        scope.launch {
            callback(messageRemote.queryChatMessage(msgId, fromRemote))
        }
    }

    /**
     * Any failure is logged and swallowed, so onSendFinished still invokes its callback after a
     * storage error. The message is stored under msg.toUser, and listeners are told only when
     * updateSessionLatest returns a session.
     */
    private suspend fun syncLocalRepo(msg: ChatMessage, extId: Long = 0L) {
        try {
            messageRemote.insertOrUpdateMsg(msg.toUser, msg, extId)
            val sess = updateSessionLatest(msg.toUser, msg.sessionId)
            if (sess != null) {
                withContext(Dispatchers.Main) { notifySessionChanged(sess) }
            }
        } catch (t: Throwable) {
            XlogLogger.error(TAG, t)
        }
    }

    internal suspend fun updateSessionLatest(uid: Long, sessionId: Long, unread: Int = 0, msgId: Long = 0L): MsgSession? {
        return sessionRepo.updateSessionLatestMessage(uid, sessionId, messageRemote, unread, msgId)
    }

    /**
     * The "id" key appears only for a non-null imgId. For example, ("/a.jpg", 10, 20,
     * "image/jpeg", null) yields an object with w 10, h 20, fmt "image/jpeg" and local_path
     * "/a.jpg".
     */
    private fun buildImageJson(
        localPath: String,
        width: Int,
        height: Int,
        fmt: String,
        imgId: Long?
    ): String {
        return JSONObject().apply {
            imgId?.let { put("id", it) }
            put("w", width)
            put("h", height)
            put("fmt", fmt)
            put("local_path", localPath)
        }.toString()
    }

    internal suspend fun chatSay(
        localId: Long,
        targetId: Long,
        content: String,
        mtype: Int = 1,
        originMsgId: Long,
        syncMsg: ChatMessage,
        callback: suspend (ChatMessage?, ChatMessage, Throwable?) -> Unit
    ) {
        // Empty content or a target id of 0 or less returns before onSendFinished, so neither the
        // status update nor the callback happens.
        if (content.isEmpty() || targetId <= 0L) return

        var error: Throwable? = null
        try {
            // A message to oneself skips the network request but still stores a session and
            // finishes as a success.
            if (AppInfo.getUserId() != targetId) {
                val bizPacket = JSONObject().apply {
                    put("session_type", syncMsg.sessionType)
                    put("session_id", syncMsg.sessionId)
                    put("localid", localId)
                    put("fromuser", AppInfo.getUserId())
                    put("touser", targetId)
                    put("mtype", mtype)
                    put("content", content)

                    // 扩展字段
                    put("init_store_ext", syncMsg.storeExt?.let { JSONObject(it) })
                    if (syncMsg.quoteMessage != null) {
                        put("quote_msgid", syncMsg.quoteMessage!!.msgId)
                    }
                }
                val outer = JSONObject().apply {
                    put("type", "chat")
                    put("data", bizPacket)
                }
                val response: JSONObject = messageRemote.chatSay(outer)
                // 更新消息实体
                syncMsg.msgId = response.optLong("msgid")
                syncMsg.sessionId = response.optLong("session_id")
                syncMsg.time = response.optLong("time")

                val imgs = response.optString("imgs")
                // For an image whose content has local_path "/x.jpg" and a response imgs of
                // {"id":5}, the content becomes {"id":5,"local_path":"/x.jpg"}. An empty imgs
                // gives {"local_path":"/x.jpg"}. An imgs that is not valid JSON is stored as is.
                if (mtype == 2) {
                    // 图片消息保留本地路径
                    val localPath = runCatching {
                        JSONObject(content).optString("local_path", "")
                    }.getOrNull()?.takeIf { it.isNotEmpty() } ?: ""
                    if (localPath.isNotEmpty()) {
                        runCatching {
                            val imgJson = JSONObject(if (imgs.isEmpty()) "{}" else imgs)
                            imgJson.put("local_path", localPath)
                            syncMsg.content = imgJson.toString()
                        }.onFailure {
                            syncMsg.content = imgs
                        }
                    } else {
                        syncMsg.content = imgs
                    }
                } else {
                    syncMsg.content = imgs
                }

                // optString gives "" when the note is absent, which onSendFinished treats as no
                // note.
                syncMsg.note = response.optString("note")
            }

            // 生成会话用于落地
            val uid = AppInfo.getUserId()
            // The session key joins both user ids, for example user 7 writing to 9 gives "7_9".
            // Unread count is 0 because the message is outgoing.
            val session = MsgSession(
                "${uid}_$targetId",
                uid,
                targetId,
                syncMsg.sessionType,
                syncMsg.sessionId,
                0L,
                0L,
                syncMsg.time,
                0,
                0,
                MessageSession(
                    sessionId = syncMsg.sessionId,
                    sessionType = syncMsg.sessionType,
                    unreadCount = 0,
                    fromUser = syncMsg.fromUser,
                    toUser = targetId,
                    chatMsg = syncMsg
                )
            )
            val paperAirplane = syncMsg.storeExt?.get("paper_airplane")?.toString()
            if (!paperAirplane.isNullOrEmpty()) {
                session.paperAirplane = 1
            }
            sessionRepo.insertOrUpdate(session)
        } catch (e: Throwable) {
            error = e
        } finally {
            // Runs after success and after any throw alike, with error null or the caught
            // throwable.
            onSendFinished(originMsgId, null, syncMsg, error, callback)
        }
    }

    fun isLoggedIn(): Boolean = AppInfo.getUserId() > 0L

    private suspend fun createAndSaveMessageToLocal(
        content: String,
        toId: Long,
        mType: Int,
        sessionId: Long,
        sessionType: Int,
        toName: String,
        toAvatarUrl: String,
        quote: JSONObject,
        storeExt: Map<String, Any?>?
    ): ChatMessage {
        val maxLocalID = messageRemote.fetchMaxId(toId)
        // The next local id follows the largest stored for this peer, for example 41 gives 42.
        // When the peer has no stored id above 0, the current time in milliseconds is used.
        val localId = if (maxLocalID > 0) maxLocalID + 1 else System.currentTimeMillis()
        val chatMessage: ChatMessage = buildMessage(
            localId, content, toId, mType, sessionId, sessionType, toName, toAvatarUrl,
            quote, storeExt
        )
        // The message is saved under toId before it is returned, so callers can report it as
        // saved.
        messageRemote.insertOrUpdateMsg(toId, chatMessage)
        return chatMessage
    }

    private fun buildHistoryParams(
        cursor: Long,
        limit: Long,
        sessionType: Int
    ): JSONObject {
        val params = JSONObject()
        try {
            // The cursor is sent unchanged, so 0 stays 0. A JSONException is printed and the
            // object is returned with whichever keys were already put.
            params.put("msgid_begin", if (cursor == 0L) 0L else cursor)
            params.put("mask", sessionType)
            params.put("limit", limit)
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }
        return params
    }

    private fun buildMessage(
        localId: Long,
        content: String,
        toUserId: Long,
        mType: Int,
        sessionId: Long,
        sessionType: Int,
        toUserName: String,
        toUserAvatarUrl: String,
        quoteMessage: JSONObject,
        storeExt: Map<String, Any?>?,
        baseMsg: ChatMessage? = null
    ): ChatMessage {
        // A given baseMsg is returned untouched, and all other arguments are then ignored. time is
        // in seconds, while local ids from createAndSaveMessageToLocal may be milliseconds.
        val chatMessage = baseMsg ?: ChatMessage(
            msgId = localId,
            fromUser = AppInfo.getUserId(),
            toUser = toUserId,
            content = content,
            mType = mType,
            time = System.currentTimeMillis() / 1000,
            status = ChatMessage.STATUS_SENDING
        ).apply {
            this.sessionId = sessionId
            this.sessionType = sessionType
            // The quote is kept twice: once parsed into a ChatMessage and once as its raw JSON
            // text in quoteMsg.
            this.quoteMessage = JsonUtils.parseSingle(quoteMessage.toString(), ChatMessage::class.java)
            quoteMsg = quoteMessage.toString()
            this.storeExt = storeExt
            sender = Member(
                toUserId,
                toUserName,
                avatarUrl = toUserAvatarUrl
            )
        }
        return chatMessage
    }

    fun deleteMessage(sessId: Long, sessType: Int, msgId: Long, callback: (Boolean) -> Unit) {
        // These entry points only launch the named job on the worker scope and return at once,
        // passing the callback through unchanged.
        scope.launch { DeleteMessageJob(sessId, sessType, msgId, callback) }
    }

    fun deleteSession(sessId: Long, sessType: Int, msgId: Long, callback: (Throwable?) -> Unit) {
        scope.launch { DeleteSessionJob(sessId, sessType, msgId, callback) }
    }

    fun deleteSessionAndMessages(
        sessId: Long,
        sessType: Int,
        msgId: Long,
        callback: (Throwable?) -> Unit
    ) {
        scope.launch { DeleteSessionAndMessageJob(sessId, sessType, msgId, callback) }
    }

    fun fetchSessionFromLocal(targetId: Long, callback: (MsgSession?) -> Unit) {
        scope.launch { FetchSessionFromLocalJob(targetId, callback) }
    }

    fun recallMessage(
        sessionId: Long,
        sessionType: Int,
        msgId: Long,
        userId: Long,
        callback: (errorMsg: String?) -> Unit
    ) {
        scope.launch { recallMessageCoroutine(sessionId, sessionType, msgId, userId, callback) }
    }

    fun resendMessage(targetId: Long, msgId: Long, callback: (ChatMessage?, Throwable?) -> Unit) {
        scope.launch { resendMessageCoroutine(targetId, msgId, callback) }
    }

    fun setShowViolatingFlag(msgId: Long, show: Boolean, callback: (ChatMessage?) -> Unit) {
        scope.launch {
            // A missing message writes nothing, and the callback gets null on Main.
            val message = messageRemote.queryChatMessage(msgId, false)
            if (message != null) {
                message.showViolatingFlag = show
                // stored in the table of the peer it was exchanged with
                val peer = if (message.fromUser == AppInfo.getUserId()) message.toUser else message.fromUser
                messageRemote.insertOrUpdateMsg(peer, message)
            }
            withContext(Dispatchers.Main) { callback(message) }
        }
    }

    /**
     * 从远端拉取 [beginMsgId, endMsgId] 区间的消息，保存到本地并写入 result。
     * 头部请求插入到 result 前端；尾部请求在 iteration 为 true 且仍有数据时继续向后拉取。
     */
    private suspend fun fetchMessagesFromRemoteSync(
        sessionId: Long,
        targetId: Long,
        sessionType: Int,
        beginMsgId: Long,
        endMsgId: Long,
        result: MutableList<ChatMessage>,
        limit: Int,
        iteration: Boolean = false,
        hasMoreHeadData: Boolean = false
    ) {
        // A head request has a bounded end above begin. A tail request has begin above 0 and no
        // end. With begin 0 and end Long.MAX_VALUE it is neither, and the page is simply appended
        // once.
        val pendingReqHeadData = endMsgId < Long.MAX_VALUE && beginMsgId < endMsgId
        val pendingReqTailData = beginMsgId > 0L && endMsgId == Long.MAX_VALUE
        var _hasMoreHeadData = hasMoreHeadData
        // A head request whose caller reports no more head data stops before any network call.
        if (pendingReqHeadData && !hasMoreHeadData) return
        val params = messageRemote.buildFetchParams(sessionId, sessionType, targetId, beginMsgId, endMsgId, limit)
        try {
            // A null fetch result, an empty page or a page of only type-99 messages returns
            // without touching result.
            val fetchResult = messageRemote.fetchChatMessageList(params) ?: return
            val hasMore = fetchResult.status == "CONTINUE"
            if (pendingReqHeadData) {
                _hasMoreHeadData = hasMore
            }
            val all = fetchResult.messages
            if (all == null || all.isEmpty()) return

            // Messages of type 99 are dropped before saving and before being returned.
            val filteredMessages = fetchResult.messages!!.filter { it.msgType != 99 }
            if (filteredMessages.isEmpty()) return

            messageRemote.saveChatMessageList(targetId, filteredMessages)

            // first is taken before reversing, so it is the first message as received. The next
            // tail request starts just after its msgId.
            val first = filteredMessages[0]
            val ordered = filteredMessages.reversed()
            if (pendingReqHeadData) {
                // Head pages go in front of what result already holds, so older pages loaded later
                // still come first.
                result.addAll(0, ordered)
                return
            }
            if (!pendingReqTailData) {
                result.addAll(ordered)
                return
            }
            result.addAll(ordered)
            // Paging continues recursively only for tail requests with iteration set while the
            // server reports CONTINUE. A thrown error stops paging, and pages already added stay
            // in result.
            if (iteration && hasMore) {
                fetchMessagesFromRemoteSync(
                    sessionId, targetId, sessionType, first.msgId + 1L, Long.MAX_VALUE,
                    result, limit, true, _hasMoreHeadData
                )
            }
        } catch (e: Throwable) {
            XlogLogger.error(TAG, e)
        }
    }

    fun getSession(sessionId: Long, callback: (MsgSession?) -> Unit) {
        scope.launch {
            // The callback runs on the worker thread.
            callback(sessionRepo.queryChatSession(sessionId))
        }
    }

    /**
     * Coroutine work posted by the dispatcher arrives as Runnables, which Handler runs directly
     * without handleMessage. Only MSG_SYNC_SESSION is handled here.
     */
    class SessionHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MsgSessionManager.MSG_SYNC_SESSION) {
                // Queued duplicates are dropped, so a burst of sync requests produces one log
                // entry.
                removeMessages(MsgSessionManager.MSG_SYNC_SESSION)
                XlogLogger.info(MsgSessionManager.TAG, "Start to sync session from server.")
            }
        }
    }

    private suspend fun fetchSessionsFromLocal(callback: (List<MsgSession>) -> Unit) {
        // Same early-return rule as loadSessionFromDB, and the callback runs on Main.
        val sessions = loadSessionFromDB()
        withContext(Dispatchers.Main) {
            callback(sessions)
        }
    }

    private suspend fun fetchSessionsFromLocalFallback(callback: (List<MsgSession>) -> Unit) {
        val sessions = loadSessionFromDB()
        withContext(Dispatchers.Main) {
            callback(sessions)
        }
    }

    private suspend fun fetchSessionsFromServer(
        objectId: Long,
        type: Int,
        direction: Int,
        callback: (List<MsgSession>, Throwable?) -> Unit
    ) {
        // The cursor starts just after objectId, type becomes the mask and direction is sent as
        // the limit.
        val params = buildSessionParams(objectId + 1, type, direction)
        val resultList = arrayListOf<MsgSession>()
        var error: Throwable? = null
        try {
            val response = sessionRepo.reqSessionList(params)

            val sessionItems = response?.sessions
            if (!sessionItems.isNullOrEmpty()) {
                for (item in sessionItems) {
                    if (item == null) continue
                    // Negative unread counts are clamped, so -3 becomes 0.
                    val unreadCount = if (item.unread < 0) 0 else item.unread
                    val officialFlag = item.other?.official ?: 0
                    val avatarUrl = item.other?.resolveAvatarUrl()

                    val session = MsgSession(
                        sessionId = MessageSession.makeKey(AppInfo.currentMid(), item.otherMid),
                        ownerMid = AppInfo.currentMid(),
                        otherMid = item.otherMid,
                        sessionType = item.sessionType,
                        serverSessionId = item.sessionId,
                        msgId = item.message!!.msgIdValue,
                        localMsgId = 0L,
                        time = item.message!!.time,
                        officialFlag = officialFlag,
                        unread = unreadCount,
                        other = item,
                        risk = item.isRisk,
                        paperAirplane = item.paperAirplane
                    )
                    // Each session is stored before it is added to the result, so stored and
                    // returned sessions match up to any failure.
                    sessionRepo.insertMessageSession(session)
                    resultList.add(session)
                }
            }
        } catch (e: Throwable) {
            error = e
        }

        withContext(Dispatchers.Main) {
            callback(resultList, error)
        }
    }

    private suspend fun getLatestMessages(
        lastMsgId: Long,
        objectId: Long,
        sessionId: Int,
        type: Int,
        callback: (List<ChatMessage>) -> Unit
    ) {
        // When both ids are 0 or less, an empty list is returned on Main without reading local
        // data.
        if (lastMsgId <= 0 && objectId <= 0) {
            withContext(Dispatchers.Main) {
                callback(ArrayList<ChatMessage>())
            }
            return
        }
        val displayList = arrayListOf<ChatMessage>()
        val localMessages = messageRemote.localChatMessageList(objectId)
        var queryLastMsgId = 0L
        if (localMessages.isNotEmpty()) {
            // With a last local id of 120, remote paging starts at 121 as a tail request. With no
            // local messages it starts at 0 and fetches one page.
            val lastLocal = localMessages.last()
            queryLastMsgId = lastLocal.msgIdValue + 1
            // Local messages come first in reversed order, and remote pages are appended after
            // them.
            displayList.addAll(localMessages.asReversed())
        }
        fillLatestMessages(
            lastMsgId = lastMsgId,
            objectId = objectId,
            sessionId = sessionId,
            minMsgId = queryLastMsgId,
            maxMsgId = Long.MAX_VALUE,
            outList = displayList,
            type = type,
            reqRemote = true
        )
        withContext(Dispatchers.Main) {
            callback(displayList)
        }
    }


    /**
     * Argument order differs from buildHistoryParams: cursor, then mask, then limit.
     */
    private fun buildSessionParams(cursor: Long, mask: Int, limit: Int): JSONObject =
        buildHistoryParams(cursor, limit.toLong(), mask)

    private suspend fun fillLatestMessages(
        lastMsgId: Long,
        objectId: Long,
        sessionId: Int,
        minMsgId: Long,
        maxMsgId: Long,
        outList: MutableList<ChatMessage>,
        type: Int,
        reqRemote: Boolean
    ) {
        // With reqRemote false nothing is added. Otherwise pages of 30 are fetched with iteration
        // on, and lastMsgId is not used.
        if (!reqRemote) return
        fetchMessagesFromRemoteSync(sessionId.toLong(), objectId, type, minMsgId, maxMsgId, outList, 30, true)
    }

    private suspend fun syncMessage(
        sessionId: String,
        toUser: Long,
        msgType: Int,
        fromUser: Long,
        msgSubtype: Int,
        content: String,
        violatingFlag: String?,
        data: JSONObject?,
        extraParams: Map<String, Any>?
    ): ChatMessage = createAndSaveMessageToLocal(
        content, toUser, msgType, sessionId.toLongOrNull() ?: 0L, 1, "", "", data ?: JSONObject(), extraParams
    )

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

            // 先本地
            val syncMsg = syncMessage(
                sessionId, toUser, msgType, fromUser, msgSubtype, content, violatingFlag, data, extraParams
            )

            // onSuccess reports the saved local row before any network call.
            withContext(Dispatchers.Main) {
                onSuccess(syncMsg)
            }
            // 协程异步
            var result: ChatMessage? = null
            chatSay(syncMsg.msgId, toUser, sessionId, msgType, syncMsg.msgId, syncMsg,
                { _, msg, t ->
                    error = t
                    result = msg
                }
            )
            // Called after every attempt, success included, with error null on success. Both
            // arguments are null when chatSay returns before sending.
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
                // The second lambda receives the upload result. A null or empty result stops here,
                // so neither send nor onError follows. Otherwise the first element is read as the
                // image id.
                it?.takeIf { it.isNotEmpty() }?.let {
                    val id = it[0] as Long
                    val p = buildImageJson(imagePath, width, height, quote, id)
                    syncMsg.content = p
                    // The send is relaunched on the worker scope, so storage and chatSay run on
                    // the worker looper whichever thread delivers the upload result.
                    scope.launch {
                        // 内容已经确定，等待发送
                        // save message
                        messageRemote.insertOrUpdateMsg(toUser, syncMsg)
                        var error: Throwable? = null
                        var sendResult: ChatMessage? = null
                        chatSay(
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

            // Only the single imagePath is uploaded, and progress is only logged.
            imageUpload.uploadImages(arrayListOf(imagePath))
        }
    }
}
