/*
 * Tests the chat engine calls of the plugin that MainActivity.getChannelPlugin() attaches on
 * "xc_im_plugin", against a local ApiServer with chat endpoints. call() sends a method with a
 * fresh cb_handler and collects the immediate answer in replies. The plugin's later "service_cb:"
 * calls to Dart land in toDart, and await() pumps the main looper until the event for a given
 * handler arrives. Results are checked three ways: in the event arguments, in the local Room store
 * through db(), and on the server through chat().
 */
package app.flutterplugin

import android.graphics.Bitmap
import android.os.Looper
import app.account.AppInfo
import app.api.ApiConfig
import chat.repo2.DataProvider
import com.dranoro.xingjing.MainActivity
import com.dranoro.xingjing.imbase.IMBase
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ChatEndpoints
import standin.ApiServer

/** The engine's jobs through XcImPlugin's handler, against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class XcImPluginTest {
    companion object {
        // each test its own pair of users, so the local tables and sessions never meet
        private val users = AtomicInteger(1000)
    }

    /**
     * JUnit makes a new instance per test, so the first test runs as user 1001 with peer 51001,
     * the next as 1002 with 51002.
     */
    private val me = users.incrementAndGet().toLong()
    private val peer = me + 50_000
    private lateinit var server: ApiServer
    private val messenger = DartMessenger()
    /**
     * Filled from callbacks while the test thread scans and removes entries; a copy-on-write list
     * allows that without locking.
     */
    private val toDart = CopyOnWriteArrayList<MethodCall>()
    private val replies = CopyOnWriteArrayList<Any?>()
    /**
     * Source of cb_handler values, one new value per call.
     */
    private var cb = 0

    @Before
    fun setUp() {
        server = ApiServer.start()
        ApiConfig.apiHost = server.host()
        ApiConfig.INSTANCE.setUseHttp(true)
        // The user id and token are set before the plugin is attached, and the token differs per
        // user.
        AppInfo.setUserId(me)
        AppInfo.setToken("t$me")
        // Every call from the plugin to Dart is recorded, and the Dart side never answers.
        messenger.setDartSide { _, call, _ -> toDart.add(call) }
        MainActivity.getChannelPlugin().onAttachedToEngine(FlutterEngine(RuntimeEnvironment.getApplication(), messenger))
    }

    @After
    fun tearDown() = server.stop()

    private fun call(method: String, args: Map<String, Any?>): Int {
        val handler = ++cb
        // replies is cleared first, so the answers that follow belong to this call.
        replies.clear()
        // cb_handler is added to the arguments so that later events can be matched to this call.
        // Errors are recorded as "error:<code>" instead of failing, so a test sees them as values.
        messenger.callFromDart("xc_im_plugin", MethodCall(method, args + ("cb_handler" to handler)), object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(result) }
            override fun error(code: String?, msg: String?, details: Any?) { replies.add("error:$code") }
            override fun notImplemented() { replies.add("notImplemented") }
        })
        return handler
    }

    /** Runs the main looper until Dart got `event` (for handler, when given). */
    private fun await(event: String, handler: Int? = null): Map<*, *> {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Runs whatever is posted to the main looper, so events sent from there reach toDart.
            shadowOf(Looper.getMainLooper()).idle()
            // The matched call is removed and its arguments map is returned, so a second await for
            // the same event waits for a new one.
            toDart.firstOrNull { it.method == "service_cb:$event" && (handler == null || (it.arguments as Map<*, *>)["cb_handler"] == handler) }
                ?.let { toDart.remove(it); return it.arguments as Map<*, *> }
            // The short sleep lets work on other threads move on between checks. After 10 seconds
            // the test fails and lists the methods Dart did get.
            Thread.sleep(5)
        }
        throw AssertionError("no $event; Dart got ${toDart.map { it.method }}")
    }

    private fun chat() = ChatEndpoints.of(server)

    /**
     * The peer sends a text (mtype 1) to the current user directly on the server, and the new
     * message id is returned.
     */
    private fun peerSays(text: String): Long =
        chat().say(peer, JSONObject().put("touser", me).put("content", text).put("mtype", 1)).getLong("msgid")

    private fun send(text: String): Map<*, *> {
        // Sends a text from the current user to peer, waits for the saved event and then the sent
        // event, and returns the sent message.
        val h = call("engine:sendMessage", mapOf("message" to mapOf("session_id" to 0, "session_type" to 1,
            "to_name" to "Peer", "to_id" to peer.toInt(), "to_avatar_url" to "", "content" to text)))
        await("onMessageSaved", h)
        return await("onMessageSent", h)["message"] as Map<*, *>
    }

    /** Room refuses the main thread: reads go through the store's own thread. */
    private fun <T> db(block: () -> T): T = runBlocking(DataProvider.INSTANCE.dispatcher) { block() }

    private fun stored(msgId: Long) = db { DataProvider.INSTANCE.getMessageById(me, peer, msgId) }

    private fun storedSession(sid: Long) = db { DataProvider.INSTANCE.getMsgSessionDao().findBySessionId(sid, me) }

    private fun sessions(): List<Map<*, *>> {
        // Asks for session type 1 and waits for its sessions list.
        val h = call("engine:getSessions", mapOf("session_type" to 1, "msgid_begin" to 0))
        @Suppress("UNCHECKED_CAST")
        return await("onSessionsGot", h)["sessions"] as List<Map<*, *>>
    }

    @Test
    fun setCurrentUserId() {
        call("engine:setCurrentUserId", mapOf("current_user_id" to peer.toInt()))
        assertEquals(peer, IMBase.targetId)
        assertEquals(0, awaitReply())
    }

    @Test
    fun sendMessageIsSavedSentAndStored() {
        val h = call("engine:sendMessage", mapOf("message" to mapOf("session_id" to 0, "session_type" to 1,
            "to_name" to "Peer", "to_id" to peer.toInt(), "to_avatar_url" to "", "content" to "hello",
            "store_ext" to mapOf("paper_airplane" to "1"))))
        val saved = await("onMessageSaved", h)["message"] as Map<*, *>
        // The saved event, which comes before the server answers, carries status 1020; the sent
        // event carries status 0.
        assertEquals(1020, saved["message_status"])
        val sent = await("onMessageSent", h)["message"] as Map<*, *>
        assertEquals(0, sent["message_status"])
        // The same local_id in both events ties the sent message to the row saved before it.
        assertEquals(saved["local_id"], sent["local_id"])
        assertEquals("hello", sent["content"])
        // The local row is stored under the message id the server assigned.
        assertEquals((sent["msg_id"] as Long), stored(sent["msg_id"] as Long)!!.msgId)
        // onSessionChanged is matched without a handler, and its session is the one with peer.
        assertEquals(peer, (await("onSessionChanged")["session"] as Map<*, *>)["user_id"])
        // replies.last() is sendMessage's immediate answer, 0.
        assertEquals(0, replies.last())
        // the server keeps store_ext as JSON
        assertEquals("1", chat().messages(me, JSONObject().put("fromuser", peer)).getJSONArray("messages")
            .getJSONObject(0).getJSONObject("store_ext").getString("paper_airplane"))
    }

    @Test
    fun sendImageMessageKeepsTheLocalPath() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "p.png")
        // A real 4×3 PNG is written to the cache folder so the image send has a file to read.
        file.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val h = call("engine:sendImageMessage", mapOf("message" to mapOf("session_id" to 0, "session_type" to 1,
            "to_name" to "Peer", "to_id" to peer.toInt(), "to_avatar_url" to "", "image_list" to listOf(file.path))))
        await("onMessageSaved", h)
        val sent = await("onMessageSent", h)["message"] as Map<*, *>
        assertEquals(0, sent["message_status"])
        // The sent content is JSON that still names the local file.
        assertEquals(file.path, JSONObject(sent["content"] as String).getString("local_path"))
    }

    @Test
    fun resendAfterAFailedSend() {
        val up = server
        // The second server is started before the first is stopped. apiHost still names the first,
        // so the first send finds no server.
        server = ApiServer.start()
        up.stop() // the first send finds no server
        val failed = send("again")
        // The failed send comes back with status 1021.
        assertEquals(1021, failed["message_status"])
        // The client is pointed at the second server before the resend, which looks the message up
        // by local_id.
        ApiConfig.apiHost = server.host()
        ApiConfig.INSTANCE.setUseHttp(true)
        call("engine:setCurrentUserId", mapOf("current_user_id" to peer.toInt()))
        val h = call("engine:resendMessage", mapOf("local_id" to failed["local_id"]))
        val sent = await("onMessageSent", h)["message"] as Map<*, *>
        assertEquals(0, sent["message_status"])
        // The server holds exactly one message, so only the resend reached it.
        assertEquals(1, chat().messages(me, JSONObject().put("fromuser", peer)).getJSONArray("messages").length())
        // a message that is not stored is still answered
        val unknown = call("engine:resendMessage", mapOf("local_id" to 12345))
        // An unknown local_id still gets onMessageSent, with a null message, and the call answers
        // 0.
        assertNull(await("onMessageSent", unknown)["message"])
        assertEquals(0, replies.last())
    }

    @Test
    fun recallMessageMarksItRecalled() {
        val sent = send("oops")
        val h = call("engine:recallMessage", mapOf("session_id" to (sent["session_id"] as Long).toInt(),
            "msg_id" to (sent["msg_id"] as Long).toInt(), "session_type" to 1))
        // An empty err_msg comes with a successful recall.
        assertEquals("", await("onMessageRecalled", h)["err_msg"])
        assertEquals(0, replies.last())
        // After the recall, status is 4 both in the local row and on the server.
        assertEquals(4, stored(sent["msg_id"] as Long)!!.status)
        assertEquals(4, chat().messages(me, JSONObject().put("fromuser", peer)).getJSONArray("messages").getJSONObject(0).getInt("status"))
    }

    @Test
    fun onlyTheSenderRecalls() {
        val id = peerSays("mine")
        val sid = sessions()[0]["session_id"] as Long
        // getMessages stores the peer's message locally, so stored(id) below finds it.
        call("engine:getMessages", mapOf("session_id" to sid.toInt(), "user_id" to peer.toInt())).let { await("onMessagesGot", it) }
        val h = call("engine:recallMessage", mapOf("session_id" to sid.toInt(), "msg_id" to id.toInt()))
        // A non-empty err_msg refuses the recall of the peer's message, and its status stays 0.
        assertNotEquals("", await("onMessageRecalled", h)["err_msg"])
        assertEquals(0, stored(id)!!.status)
        // nor is a message of a session that is not stored
        val unknown = call("engine:recallMessage", mapOf("session_id" to 99, "msg_id" to id.toInt()))
        // For session 99, which this test never created, err_msg is null rather than empty or an
        // error text, and the call still answers 0.
        assertNull(await("onMessageRecalled", unknown)["err_msg"])
        assertEquals(0, replies.last())
    }

    @Test
    fun deleteMessageHidesAndDeletesIt() {
        val sent = send("gone")
        val h = call("engine:deleteMessage", mapOf("session_id" to (sent["session_id"] as Long).toInt(),
            "msg_id" to (sent["msg_id"] as Long).toInt()))
        // Success, a missing local row and an empty server listing together show the delete
        // reached both sides.
        assertEquals(true, await("onMessageDeleted", h)["success"])
        assertEquals(0, replies.last())
        assertNull(stored(sent["msg_id"] as Long))
        assertEquals(0, chat().messages(me, JSONObject().put("fromuser", peer)).getJSONArray("messages").length())
        val unknown = call("engine:deleteMessage", mapOf("session_id" to 99, "msg_id" to (sent["msg_id"] as Long).toInt()))
        // A session that is not stored answers success false.
        assertEquals(false, await("onMessageDeleted", unknown)["success"])
    }

    @Test
    fun deleteSessionDropsTheSession() {
        val sid = send("a")["session_id"] as Long
        val h = call("engine:deleteSession", mapOf("session_id" to sid.toInt()))
        assertEquals(true, await("onSessionDeleted", h)["success"])
        assertNull(storedSession(sid))
        // getSessions merges the local and server lists, so an empty list shows the session is
        // gone from both.
        assertTrue(sessions().isEmpty())
    }

    @Test
    fun deleteSessionAndMessageDropsBoth() {
        val sent = send("b")
        val h = call("engine:deleteSessionAndMessage", mapOf("session_id" to (sent["session_id"] as Long).toInt()))
        assertEquals(true, await("onSessionAndMessageDeleted", h)["success"])
        assertNull(storedSession(sent["session_id"] as Long))
        assertNull(stored(sent["msg_id"] as Long))
    }

    @Test
    fun getMessagesStoresTheNewestPageOldestFirst() {
        val ids = listOf(peerSays("1"), peerSays("2"), peerSays("3"))
        // With three messages and count 2, the newest two come back oldest first: ids[1], then
        // ids[2].
        val h = call("engine:getMessages", mapOf("session_id" to 1, "user_id" to peer.toInt(), "count" to 2))
        val got = await("onMessagesGot", h)["messages"] as List<*>
        assertEquals(ids.subList(1, 3), got.map { (it as Map<*, *>)["msg_id"] })
        assertEquals("3", stored(ids[2])!!.content)
    }

    @Test
    fun getMoreMessagesPagesBack() {
        val ids = (1..5).map { peerSays("m$it") }
        // latest_id is the fourth message, so the two before it come back oldest first: m2 and m3,
        // and not m4.
        val h = call("engine:getMoreMessages", mapOf("session_id" to 1, "user_id" to peer.toInt(), "count" to 2,
            "latest_id" to ids[3].toInt()))
        val got = await("onMoreMessagesGot", h)["messages"] as List<*>
        assertEquals(ids.subList(1, 3), got.map { (it as Map<*, *>)["msg_id"] })
    }

    @Test
    fun getSessionsFromTheServer() {
        peerSays("hi")
        val got = sessions()
        assertEquals(1, got.size)
        assertEquals(peer, got[0]["user_id"])
        assertEquals(1, got[0]["unread"])
    }

    @Test
    fun getSessionsMergesLocalAndServerOnEveryCall() {
        val sid = send("to peer")["session_id"] as Long
        // After the server hides the session, only the local table keeps it, so the listing must
        // take it from there.
        chat().hideSessions(me, org.json.JSONArray().put(sid)) // now only stored locally
        val other = peer + 1
        chat().say(other, JSONObject().put("touser", me).put("content", "new").put("mtype", 1))
        // The other user's session, whose message came later, comes first. A second call gives the
        // same list with no duplicates.
        assertEquals(listOf(other, peer), sessions().map { it["user_id"] })
        assertEquals(listOf(other, peer), sessions().map { it["user_id"] })
    }

    @Test
    fun getSessionItemByUser() {
        peerSays("x")
        // Sessions are fetched first so the peer's session exists before the lookup by user.
        sessions()
        val h = call("engine:getSessionItem", mapOf("user_id" to peer.toInt()))
        assertEquals(peer, (await("onSessionItemGot", h)["session"] as Map<*, *>)["user_id"])
    }

    @Test
    fun readSessionItemClearsUnread() {
        peerSays("y")
        val sid = sessions()[0]["session_id"] as Long
        call("engine:readSessionItem", mapOf("session_id" to sid.toInt()))
        // The reply is awaited so the read has finished before the checks.
        awaitReply()
        assertEquals(0, storedSession(sid)!!.unreadCnt)
        // The unread count stays 0 after the merge with the server's list.
        assertEquals(0, sessions()[0]["unread"])
    }

    @Test
    fun readAllSessionsAndUnreadCount() {
        peerSays("z")
        chat().say(peer + 1, JSONObject().put("touser", me).put("content", "w").put("mtype", 1))
        sessions()
        call("engine:getSessionsUnread", mapOf("session_type" to 1))
        // One message from each of two peers gives 2 unread in total, and readAllSessions brings
        // that to 0.
        assertEquals(2, awaitReply())
        call("engine:readAllSessions", mapOf("session_type" to 1))
        awaitReply()
        call("engine:getSessionsUnread", mapOf("session_type" to 1))
        assertEquals(0, awaitReply())
    }

    @Test
    fun setShowViolatingFlag() {
        val id = send("flag")["msg_id"] as Long
        call("engine:setShowViolatingFlag", mapOf("msg_id" to id.toInt(), "show" to 1))
        val answer = awaitReply() as Map<*, *>
        assertEquals(true, answer["success"])
        assertEquals(true, stored(id)!!.showViolatingFlag)
    }

    private fun awaitReply(): Any? {
        val deadline = System.currentTimeMillis() + 10_000
        while (replies.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The oldest reply is taken. If none arrived in 10 seconds, the list is empty and removeAt
        // throws.
        return replies.removeAt(0)
    }
}
