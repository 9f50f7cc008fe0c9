/*
 * Runs the keep-alive flow end to end against a local ApiServer and PushServer. setUp points
 * ApiConfig at the API server over HTTP, resets the client and AppInfo, and attaches the channel
 * plugin to a FlutterEngine whose Dart side records every call into dart. A test logs a member in
 * through engine:login on xc_im_plugin, takes the service start that login requested, runs
 * PaladinService with it, and waits for the push server to see the connection. Messages sent
 * through the chat API must then reach Dart as onMessageChatReceived and onSessionChanged calls
 * and reach DataProvider's store. Heartbeats and reconnects show on the server, and pushes become
 * notifications.
 */
package com.dranoro.xingjing.imbase.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.account.AppInfo;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.chat.ChatMessage;
import chat.repo2.DataProvider;
import cn.melsania.framework.ProcessDelegate;
import com.dranoro.xingjing.MainActivity;
import com.solvevio.network.NetCrypto;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.ApiServer;
import standin.PushServer;

/** J9 and J28: engine:login starts the keep-alive service, whose connection gets messages and pushes. */
@RunWith(RobolectricTestRunner.class)
public class LongConnectionTest {
    /**
     * Member ids. B is the one who logs in; A and C only speak to B through say.
     */
    private static final long A = 2001;
    private static final long B = 2002;
    private static final long C = 2003;

    /**
     * Copy-on-write, so await and dartArgs can iterate while calls may still be appended.
     */
    private final List<MethodCall> dart = new CopyOnWriteArrayList<>();
    private Application app;
    private ApiServer api;
    private PushServer pushServer;
    private DartMessenger messenger;
    private ServiceController<PaladinService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the device's id, as a phone has one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b0a1c2d3e4f5");
        api = ApiServer.start();
        pushServer = PushServer.start();
        ApiConfig.apiHost = api.host();
        ApiConfig.INSTANCE.setUseHttp(true);
        // The host and scheme are set first and the client is reset afterwards, so this test's
        // requests start from the new settings.
        ApiClient.INSTANCE.reset();
        // Marking AppInfo uninitialised makes the next engine:login count as a first login. That
        // is what lets connectB find a started service; the first test shows a second login starts
        // none.
        AppInfo.INSTANCE.setInitialized(false);
        messenger = new DartMessenger();
        messenger.setDartSide((channel, call, reply) -> dart.add(call));
        // The plugin is attached to a new engine built on the recording messenger, so channel
        // calls here go through it with no activity involved.
        MainActivity.getChannelPlugin().onAttachedToEngine(new FlutterEngine(app, messenger));
    }

    @After
    public void tearDown() throws Exception {
        PaladinService.setShouldStopService(true);
        if (service != null) service.destroy();
        pushServer.close();
        api.stop();
    }

    private void login(long mid, String token) {
        // mid is sent as an int, as the Dart side sends small integers. Reply turns an error or
        // not-implemented answer into a test failure.
        messenger.callFromDart("xc_im_plugin",
                new MethodCall("engine:login", Map.of("mid", (int) mid, "token", token)), new Reply());
        // Runs what login posted to the main thread before the caller looks for a started service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** B logs in for the first time, and the host starts the service that login asked for. */
    private void connectB() throws Exception {
        login(B, "tb1");
        // The service start that login asked for is read from the shadow application. It is null
        // if none was asked for, which would fail at getComponent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, PaladinService.class), started.getComponent());
        // create and then startCommand, with flags 0 and start id 1, replay the system's handling
        // of that intent.
        service = Robolectric.buildService(PaladinService.class, started).create().startCommand(0, 1);
        // Waits up to 10 s for the push server to register B's connection.
        assertTrue(pushServer.awaitConnected(B, 10_000));
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each round so results posted to it
     * are delivered. It fails with "timed out" instead of returning.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void firstLoginStartsTheServiceAndALaterOneSyncsTheNewToken() throws Exception {
        connectB();
        // The first connection authenticates with the token given at login.
        assertEquals("tb1", pushServer.getAuth(B));

        login(B, "tb2");
        // A second login with AppInfo already initialised starts no new service; the new token
        // must reach the live connection instead.
        assertNull(shadowOf(app).getNextStartedService());
        await(() -> "tb2".equals(pushServer.getAuth(B)));
    }

    @Test
    public void beatsAtTheRoutesIntervalAndConnectsAgainWhenDropped() throws Exception {
        // A one-second heartbeat on the server side makes a beat due well inside await's
        // ten-second limit.
        pushServer.setHeartSeconds(1);
        connectB();
        await(() -> pushServer.getBeats() > 0);
        pushServer.drop(B);
        // After the server drops B, the client must connect again by itself; 15 s leaves room for
        // any reconnect delay.
        assertTrue(pushServer.awaitConnected(B, 15_000));
    }

    /** The user `from` says it to B through the chat API. */
    private void say(long from, String content) throws Exception {
        // The sign parameter is computed over exactly these bytes, so the body must not be
        // serialised again after signing.
        JSONObject body = new JSONObject()
                .put("h_app", "test").put("h_ts", System.currentTimeMillis())
                .put("data", new JSONObject().put("touser", B).put("content", content)
                        .put("session_type", 1).put("mtype", 1));
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + api.host() + "/chat/say?sign="
                + NetCrypto.generateSign(bytes)).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        // The sender is named by the ZYP header as mid=from, so the same helper speaks for A or C.
        http.setRequestProperty("ZYP", "mid=" + from);
        try (OutputStream out = http.getOutputStream()) {
            out.write(bytes);
        }
        // A non-200 answer fails here, before any waiting on B's side.
        assertEquals(200, http.getResponseCode());
    }

    /**
     * Collects one argument from each recorded call of the given method, in arrival order.
     * Arguments are cast to a Map, so a matching call with other arguments throws.
     */
    private List<Object> dartArgs(String method, String key) {
        List<Object> found = new ArrayList<>();
        for (MethodCall call : dart) {
            if (call.method.equals(method)) found.add(((Map<?, ?>) call.arguments).get(key));
        }
        return found;
    }

    @Test
    public void aMessageSaidToBReachesBsDartSideAndStore() throws Exception {
        connectB();
        say(A, "hello B");

        // Both callbacks must have arrived before the message is read; waiting for only one could
        // miss the session update.
        await(() -> !dartArgs("service_cb:onMessageChatReceived", "message").isEmpty()
                && !dartArgs("service_cb:onSessionChanged", "session").isEmpty());
        Map<?, ?> message = (Map<?, ?>) dartArgs("service_cb:onMessageChatReceived", "message").get(0);
        assertEquals("hello B", message.get("content"));
        // The store is queried on a separate single-thread executor, and get blocks the test
        // thread until the answer is ready.
        ChatMessage latest = Executors.newSingleThreadExecutor()
                .submit(() -> DataProvider.INSTANCE.getLatestMessage(B, A)).get();
        assertNotNull(latest);
        assertEquals("hello B", latest.getContent());
        // Passes only once the push server holds nothing more pending for B.
        await(() -> pushServer.pendingCount(B) == 0);
    }

    @Test
    public void messagesArrivingTogetherKeepTheirOrderAndCountAsUnread() throws Exception {
        // C speaks while B is away: the server's session already counts both
        say(C, "zero");
        say(C, "one");
        // B connects only after both messages exist, so both reach B together once the connection
        // is up.
        connectB();
        // One session change per message: two now, and a third after "two".
        await(() -> dartArgs("service_cb:onSessionChanged", "session").size() == 2);
        say(C, "two");
        await(() -> dartArgs("service_cb:onSessionChanged", "session").size() == 3);
        List<Object> contents = new ArrayList<>();
        for (Object message : dartArgs("service_cb:onMessageChatReceived", "message")) {
            contents.add(((Map<?, ?>) message).get("content"));
        }
        // Messages reach Dart in the order they were said, even when they arrive together.
        assertEquals(List.of("zero", "one", "two"), contents);
        List<Object> sessions = dartArgs("service_cb:onSessionChanged", "session");
        // C's session, fetched for "zero", kept the server's count; "one" was in it, "two" was not
        assertEquals(2, ((Map<?, ?>) sessions.get(1)).get("unread"));
        // "two" came after the session was fetched, so the count went from the server's 2 to 3
        // locally.
        assertEquals(3, ((Map<?, ?>) sessions.get(2)).get("unread"));
    }

    @Test
    public void aPushOverTheConnectionIsShown() throws Exception {
        connectB();
        // no activity is in front (other tests may have left the flag set)
        ProcessDelegate.getInstance().setAppInBackground(true);
        // show_pass_through_notify set to true asks for the pass-through payload to be shown, with
        // title and body under aps.
        pushServer.push(B, new JSONObject().put("id", "55").put("show_pass_through_notify", true)
                .put("aps", new JSONObject().put("title", "News").put("body", "for B")).toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears later, so the shadow NotificationManager is polled until it
        // holds one.
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * Result used by login. Success is ignored, while error and notImplemented throw
     * AssertionError, so a refused login fails the test.
     */
    private static final class Reply implements MethodChannel.Result {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String code, String message, Object details) {
            throw new AssertionError(code + ": " + message);
        }

        @Override
        public void notImplemented() {
            throw new AssertionError("not implemented");
        }
    }
}
