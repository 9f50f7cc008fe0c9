/*
 * Keeps one push socket alive. Every change to the socket, the output stream and the three
 * scheduled futures runs on the single executor thread, so none of them need locks. The reader
 * thread only parses packets and hands them to the executor, which drops any packet whose socket
 * is no longer current. Chat messages then go to a coroutine that handles them one at a time off
 * that thread.
 */
package com.dranoro.xingjing.imbase.socket

import app.account.AppInfo
import app.api.ApiConfig
import app.chat.ChatMessage
import app.logging.XlogLogger
import app.session.MsgSessionManager
import cn.melsania.push.Push
import cn.melsania.push.PushChannel
import cn.melsania.push.PushMessage
import com.dranoro.xingjing.imbase.socket.proto.Push.Packet
import com.google.gson.Gson
import com.solvevio.network.HttpService
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.Charset
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import util.JsonUtils

/**
 * The long-connection client. It asks the API server where the push server is (a Remote),
 * connects to that Route, sends the sync, beats at the route's interval, reads the server's
 * packets and acks each delivered one: a chat message is stored and reaches Dart, a push goes to
 * Push.post as channel "zy". A broken connection is closed and tried again.
 * All connection work runs on one thread, the reading on another.
 */
class Paladin : RouteEventListener {

    companion object {
        @JvmField
        val CharsetUTF8: Charset = Charsets.UTF_8

        private const val TAG = "Paladin"
        const val REMOTE_PATH = "/push/remote"
        const val BIZ_CHAT = 1
        const val BIZ_PUSH = 2
        private const val RETRY_DELAY_MS = 5_000L
    }

    /**
     * One daemon thread, so scheduled and posted work never overlaps and the thread does not hold
     * the JVM open.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, TAG).apply { isDaemon = true }
    }
    /**
     * SupervisorJob keeps a failed child from cancelling the scope; onChatMessage also catches its
     * own errors, so the message loop keeps going.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** The chat messages that arrived, handled one at a time in the order they came. */
    private val chatMessages = Channel<ChatMessage>(Channel.UNLIMITED).also { messages ->
        scope.launch { for (message in messages) onChatMessage(message) }
    }

    @Volatile
    private var running = false
    private var socket: Socket? = null
    private var output: OutputStream? = null
    private var heartTask: ScheduledFuture<*>? = null
    private var answerTask: ScheduledFuture<*>? = null
    private var retryTask: ScheduledFuture<*>? = null

    /** Connects unless a connection is up or on its way. */
    fun start() {
        executor.execute {
            running = true
            // A fetch runs synchronously on this thread, so between tasks the client is connected,
            // waiting for a retry, or idle; only the idle state fetches.
            if (socket == null && retryTask == null) {
                fetchRoute()
            }
        }
    }

    /** Drops the connection and connects again, so the sync carries the account's new token. */
    fun reconnect() {
        executor.execute {
            // close also cancels a pending retry, so at most one fetch follows.
            close()
            if (running) fetchRoute()
        }
    }

    fun stop() {
        executor.execute {
            running = false
            close()
        }
    }

    private fun fetchRoute() {
        // The retry that started this run is finished, so start and closeAndRetry see none
        // pending.
        retryTask = null
        try {
            route(Route(requestRemote()))
        } catch (e: Exception) {
            XlogLogger.error(TAG, "connect failed: " + e.message)
            closeAndRetry()
        }
    }

    private fun requestRemote(): Remote {
        // A blocking HTTP call on the executor thread; nothing else on this client runs until it
        // returns or throws. A throw lands in fetchRoute's catch and schedules a retry.
        val data = ApiConfig.createService(HttpService::class.java)
            .post(REMOTE_PATH, JSONObject())
            .toBlocking()
            .first()
        return Gson().fromJson(data.toString(), Remote::class.java)
    }

    override fun route(route: Route) {
        XlogLogger.info(TAG, "route: $route")
        val s = Socket()
        try {
            // A failed connect closes the half-made socket before rethrowing, since the socket is
            // not yet stored where close can find it.
            s.connect(InetSocketAddress(route.ip, route.port), Route.CONNECT_TIMEOUT)
        } catch (e: IOException) {
            s.close()
            throw e
        }
        // A read blocked longer than READ_TIMEOUT throws in the reader, which ends it and closes
        // the connection.
        s.soTimeout = Route.READ_TIMEOUT
        socket = s
        output = s.getOutputStream()
        val sync = PushPacketFactory.INSTANCE.sync()
        if (sync == null) {
            // no device id yet: nothing to sync as
            closeAndRetry()
            return
        }
        send(sync)
        // A failed send has already run closeAndRetry and cleared socket, so nothing more is set
        // up for this dead connection.
        if (socket !== s) return
        // Unless a SYN or HEART packet cancels this deadline, closeAndRetry runs after
        // RESPONSE_TIMEOUT ms.
        awaitAnswer(Route.RESPONSE_TIMEOUT.toLong())
        Thread({ read(s) }, "$TAG-reader").apply { isDaemon = true }.start()
        heartTask = executor.scheduleWithFixedDelay(
            { beat() }, route.heartbeat, route.heartbeat, TimeUnit.MILLISECONDS
        )
    }

    override fun closeAndRetry() {
        close()
        if (running && retryTask == null) {
            // Each retry waits 5 s, and a retry is scheduled only while running, so after stop
            // nothing is scheduled.
            retryTask = executor.schedule({ fetchRoute() }, RETRY_DELAY_MS, TimeUnit.MILLISECONDS)
        }
    }

    private fun close() {
        // cancel(false) does not interrupt work already running. Closing the socket makes the
        // reader's blocked read throw; the reader's final check then finds socket null or newer
        // and schedules no extra retry.
        heartTask?.cancel(false)
        answerTask?.cancel(false)
        retryTask?.cancel(false)
        heartTask = null
        answerTask = null
        retryTask = null
        output = null
        try {
            socket?.close()
        } catch (ignored: IOException) {
        }
        socket = null
    }

    private fun beat() {
        send(PushPacketFactory.INSTANCE.heart())
        // Each beat opens a fresh HEARTBEAT_TIMEOUT deadline that replaces the last one; a HEART
        // reply cancels it.
        awaitAnswer(Route.HEARTBEAT_TIMEOUT.toLong())
    }

    /** Without an answer in time the connection counts as dead. */
    private fun awaitAnswer(timeoutMs: Long) {
        answerTask?.cancel(false)
        answerTask = executor.schedule({ closeAndRetry() }, timeoutMs, TimeUnit.MILLISECONDS)
    }

    private fun send(packet: Packet) {
        val out = output ?: return
        try {
            packet.writeDelimitedTo(out)
            out.flush()
        } catch (e: IOException) {
            XlogLogger.error(TAG, "send failed: " + e.message)
            closeAndRetry()
        }
    }

    private fun read(s: Socket) {
        try {
            val input = s.getInputStream()
            while (true) {
                // null means the stream ended cleanly, so the loop stops without an exception.
                val packet = Packet.parseDelimitedFrom(input) ?: break
                // A packet from a socket that close or reconnect has already replaced is dropped.
                executor.execute { if (socket === s) handle(packet) }
            }
        } catch (e: IOException) {
            XlogLogger.error(TAG, "read failed: " + e.message)
        }
        executor.execute { if (socket === s) closeAndRetry() }
    }

    private fun handle(packet: Packet) {
        when (packet.type) {
            Packet.PacketType.SYN -> {
                answerTask?.cancel(false)
                // the server names this connection: the long connection's push token
                if (packet.body.isNotEmpty()) {
                    Push.getInstance().bindZYPushToken(packet.body)
                }
            }
            Packet.PacketType.HEART -> answerTask?.cancel(false)
            Packet.PacketType.MSG -> {
                // The ack goes out before dispatching, so a body that fails to parse is logged by
                // dispatch after it was already acknowledged.
                send(PushPacketFactory.INSTANCE.ack(packet.msgId, packet.bizType))
                dispatch(packet.bizType, packet.body)
            }
            else -> {}
        }
    }

    private fun dispatch(bizType: Int, body: String) {
        try {
            when (bizType) {
                // The channel is unlimited, so trySend neither suspends nor drops; the message is
                // handled later on the IO scope.
                BIZ_CHAT -> chatMessages.trySend(JsonUtils.parseObject(body, ChatMessage::class.java))
                BIZ_PUSH -> Push.getInstance().post(
                    1, PushChannel.ZY, PushMessage.commonParser(JSONObject(body), PushChannel.ZY)
                )
            }
        } catch (e: Exception) {
            XlogLogger.error(TAG, "dispatch failed: " + e.message)
        }
    }

    /**
     * Stores the message in its sender's conversation, then tells Dart of it and of the session. A
     * message from another member raises the unread count of a session that was already here, unless
     * the server's count for it already held the message.
     */
    private suspend fun onChatMessage(message: ChatMessage) {
        try {
            val peer = message.fromUser
            MsgSessionManager.messageRemote.insertOrUpdateMsg(peer, message)
            // A message whose sender is the current user adds no unread.
            val unread = if (peer != AppInfo.userId) 1 else 0
            var session = MsgSessionManager.updateSessionLatest(peer, message.sessionId, unread, message.msgIdValue)
            if (session == null) {
                // the first message from this peer: its session, with its unread count, comes from the server
                MsgSessionManager.sessionRepo.fetchRemoteSessions(
                    JSONObject().put("msgid_begin", 0L).put("mask", message.sessionType).put("limit", 1000)
                )
                // Called without an unread count, so the count fetched from the server stands and
                // this message is not counted twice.
                session = MsgSessionManager.updateSessionLatest(peer, message.sessionId)
            }
            withContext(Dispatchers.Main) {
                MsgSessionManager.notifyMessageReceived(message)
                if (session != null) MsgSessionManager.notifySessionChanged(session)
            }
        } catch (t: Throwable) {
            XlogLogger.error(TAG, t)
        }
    }
}
