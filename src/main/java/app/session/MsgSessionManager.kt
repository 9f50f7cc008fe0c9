package app.session

import app.chat.ChatMessage
import app.chat.MessageSession
import app.chat.MsgSession
import app.account.AppInfo
import chat.repo.ChatMessageRepo
import chat.repo.MsgSessionRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MsgSessionManager {

    private val sessionRepo = MsgSessionRepo()
    private val chatMessageRepo = ChatMessageRepo()

    /**
     * Loads on the caller's dispatcher, then hands the sessions to the callback on the main
     * thread.
     */
    private suspend fun fetchSessionsFromLocal(callback: (List<MsgSession>) -> Unit) {
        val sessions = loadLocalSessions()
        withContext(Dispatchers.Main) {
            callback(sessions)
        }
    }

    private suspend fun fetchSessionsFromLocalFallback(callback: (List<MsgSession>) -> Unit) {
        val sessions = loadLocalSessions()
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
        // Asks the server from one past objectId, so 100 requests from 101.
        val params = buildSessionParams(objectId + 1, type, direction)
        val resultList = arrayListOf<MsgSession>()
        var error: Throwable? = null
        try {
            val response = sessionRepo.reqSessionList(params)

            val sessionItems = response?.sessionList
            if (!sessionItems.isNullOrEmpty()) {
                for (item in sessionItems) {
                    if (item == null) continue
                    // A negative unread count from the server is shown as zero.
                    val unreadCount = if (item.unread < 0) 0 else item.unread
                    val officialFlag = item.other?.officialFlag ?: 0
                    val avatarUrl = item.other?.resolveAvatarUrl()

                    // A null message throws here. The catch below then keeps the sessions already
                    // built and stored, and hands them over with the error.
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
                    sessionRepo.insertMessageSession(session)
                    resultList.add(session)
                }
            }
        } catch (e: Throwable) {
            error = e
        }

        // Always runs, even after a failure, with the partial list and the error.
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
        // With neither a message id nor an object id, the callback gets an empty list and no query
        // runs.
        if (lastMsgId <= 0 && objectId <= 0) {
            withContext(Dispatchers.Main) {
                callback(ArrayList<ChatMessage>())
            }
            return
        }
        val displayList = arrayListOf<ChatMessage>()
        val localMessages = chatMessageRepo.localChatMessageList(objectId, sessionId = sessionId)
        // Stays 0 when nothing is stored locally, so minMsgId has no lower limit.
        var queryLastMsgId = 0L
        if (localMessages.isNotEmpty()) {
            val lastLocal = localMessages.last()
            // If the last local msgId is 41, the query starts at 42.
            queryLastMsgId = lastLocal.msgIdValue + 1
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

}
