/*
 * Sessions of the signed-in user: every DAO call runs on DataProvider's dispatcher and filters by
 * AppInfo.userId, while server calls go through apiCall on a lazily created MsgSessionService.
 * reqSessionList records the latest server message id per session in serverLatest, and
 * updateSessionLatestMessage reads it so a message the server already counted does not raise the
 * unread count twice. Reading and hiding change the server first and the local store after.
 */
package chat.repo

import app.account.AppInfo
import app.chat.ListSession
import app.chat.MessageSession
import app.chat.MsgSession
import app.api.ApiConfig.createService
import app.repository.BaseRepository
import chat.repo2.DataProvider
import com.dranoro.xingjing.imbase.repo.api.MsgSessionService
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The signed-in user's sessions: stored through the session DAO, read from and marked on the
 * server (/chat/sessions, /chat/read, /chat/hide_session).
 */
class MsgSessionRepo : BaseRepository() {

    /**
     * Created on first use, not when the repo is constructed.
     */
    private val service by lazy { createService(MsgSessionService::class.java) }

    private val scope = DataProvider.INSTANCE.dispatcher

    /**
     * A getter, so the DAO is looked up on each access rather than kept.
     */
    private val dao get() = DataProvider.INSTANCE.getMsgSessionDao()

    suspend fun queryAllChatSession(): List<MsgSession>? = withContext(scope) {
        dao.findVisibleSessions(AppInfo.userId)
    }

    suspend fun queryChatSession(sessionId: Long): MsgSession? = withContext(scope) {
        dao.findBySessionId(sessionId, AppInfo.userId)
    }

    suspend fun getSessionBySid(sessionId: Long): MsgSession? = queryChatSession(sessionId)

    suspend fun queryTargetSession(targetId: Long): MsgSession? = withContext(scope) {
        dao.findByTargetId(targetId, AppInfo.userId)
    }

    suspend fun insertMessageSession(session: MsgSession) {
        withContext(scope) { dao.insert(session) }
    }

    /**
     * Writes the session over the stored one; the other member the stored one knew is kept.
     */
    suspend fun insertOrUpdate(session: MsgSession) {
        withContext(scope) {
            // The stored row is found by target and owner only to borrow its member; the insert
            // itself writes the new session whole.
            val stored = dao.findByTargetId(session.targetId, session.owner)
            if (session.session.other == null) {
                session.session.other = stored?.session?.other
            }
            dao.insert(session)
        }
    }

    /** The latest message id that the server gave for each session (by key), this run. */
    private val serverLatest = ConcurrentHashMap<String, Long>()

    suspend fun reqSessionList(params: JSONObject): ListSession? = apiCall {
        service.fetchSessions(params)
    }?.also { list ->
        list.sessions?.filterNotNull()?.forEach {
            // Null entries are skipped; a session without a message records 0.
            serverLatest[MessageSession.makeKey(AppInfo.userId, it.otherMid)] = it.message?.msgIdValue ?: 0L
        }
    }

    /**
     * The server's sessions after params' msgid_begin, each stored locally.
     */
    suspend fun fetchRemoteSessions(params: JSONObject): List<MsgSession>? {
        val items = reqSessionList(params)?.sessions ?: return null
        val me = AppInfo.userId
        val result = ArrayList<MsgSession>()
        for (item in items) {
            // Sessions without a message are skipped, neither stored nor returned.
            val message = item.message ?: continue
            item.other?.resolveAvatarUrl()
            // A negative unread from the server is stored as 0, and the local message id starts at
            // 0. Each session is stored before the next is built, so a failure partway leaves the
            // earlier ones stored.
            val session = MsgSession(
                MessageSession.makeKey(me, item.otherMid), me, item.otherMid, item.sessionType,
                item.sessionId, message.msgIdValue, 0L, message.time, item.other?.official ?: 0,
                if (item.unread < 0) 0 else item.unread, item, item.isRisk, 0, item.paperAirplane
            )
            insertMessageSession(session)
            result.add(session)
        }
        return result
    }

    /**
     * Marks one session read on the server (session id 0: all of them), then clears the local
     * unread counts.
     */
    private suspend fun markRead(sessionId: Long, sessions: List<MsgSession>) {
        apiCall { service.readMessages(JSONObject().put("session_id", sessionId)) }
        withContext(scope) {
            for (session in sessions) {
                session.unreadCnt = 0
                session.session.unread = 0
                dao.insert(session)
            }
        }
    }

    suspend fun readSession(sessionId: Long) {
        // A session that is not stored still gets the server call; nothing local changes.
        markRead(sessionId, listOfNotNull(queryChatSession(sessionId)))
    }

    suspend fun readAllSessions() {
        // Session id 0 asks the server to mark all sessions read; every visible local session is
        // then cleared.
        markRead(0L, queryAllChatSession() ?: emptyList())
    }

    /**
     * Hides the session on the server, then deletes it locally.
     */
    suspend fun deleteSessionBySid(sessionId: Long) {
        apiCall { service.hideSession(JSONObject().put("session_id", sessionId)) }
        withContext(scope) { dao.deleteBySessionId(sessionId) }
    }

    /**
     * Points the session with uid at its latest stored message, raises its unread count by unread
     * unless the server's session already counted message msgId, and stores it; null when there is
     * no such session.
     */
    suspend fun updateSessionLatestMessage(
        uid: Long,
        sessionId: Long,
        messageRemote: ChatMessageRepo,
        unread: Int = 0,
        msgId: Long = 0L
    ): MsgSession? {
        val session = queryTargetSession(uid) ?: return null
        // Counts unread only for a message newer than the one the server listed: with serverLatest
        // at 100, msgId 101 adds unread but msgId 100 does not. The default msgId 0 never adds
        // anything.
        if (msgId > (serverLatest[session.id] ?: 0L)) {
            session.unreadCnt += unread
            session.session.unread += unread
        }
        // Without a stored latest message the session keeps its previous message, id and time.
        val latest = messageRemote.latestChatMessage(uid)
        if (latest != null) {
            session.session.message = latest
            session.msgId = latest.msgIdValue
            session.time = latest.time
        }
        // Only a positive sessionId replaces the stored ids; 0 keeps them.
        if (sessionId > 0) {
            session.sessionId = sessionId
            session.session.sessionId = sessionId
        }
        insertMessageSession(session)
        return session
    }
}
