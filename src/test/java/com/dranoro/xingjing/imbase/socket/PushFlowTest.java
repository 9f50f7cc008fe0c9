/*
 * Drives the push layer against a local ApiServer whose PushEndpoints record uploaded tokens and
 * client-id bindings. The server starts once per class. Each test points ApiConfig at it, attaches
 * the channel plugin to a fresh engine that records calls to Dart, marks the app as in the
 * background, and initialises push. Registration, login and logout are Dart calls on xc_im_plugin,
 * with reply holding the last answer. Token uploads wait on the push handler thread's paused
 * looper, which runPushThread advances, and await polls for the server-side result. Other tests
 * post messages directly and read the shadow NotificationManager.
 */
package com.dranoro.xingjing.imbase.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import app.account.AppInfo;
import app.api.ApiConfig;
import app.datastore.PushDelegate;
import cn.melsania.framework.ProcessDelegate;
import cn.melsania.push.Push;
import cn.melsania.push.PushMessage;
import cn.melsania.push.receiver.MessageReceiver;
import com.dranoro.xingjing.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;
import standin.PushEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {
    /**
     * Started once for the class and stopped after the last test; every test talks to the same
     * instance.
     */
    private static ApiServer server;
    private final List<MethodCall> toDart = new CopyOnWriteArrayList<>();
    /**
     * A one-slot holder the anonymous Result can write to. Each reply overwrites the last: the
     * result on success, the code on error, a marker string if not implemented.
     */
    private final Object[] reply = new Object[1];
    private DartMessenger messenger;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApiConfig.apiHost = server.host();
        ApiConfig.INSTANCE.setUseHttp(true);
        messenger = new DartMessenger();
        messenger.setDartSide((channel, call, r) -> toDart.add(call));
        MainActivity.getChannelPlugin().onAttachedToEngine(new FlutterEngine(app, messenger));
        // each test starts with the app in the background, as after a start with no activity
        ProcessDelegate.getInstance().setAppInBackground(true);
        // initPush runs after the background flag is set, so push starts up as it would with no
        // activity in front.
        PushDelegate.initPush(app, true);
    }

    /**
     * notify_id also becomes the notification id read back with getNotification, and title and
     * body follow it. For example, 7 gives id 7, "T7" and "B7". A non-null imageUrl goes under
     * image.url.
     */
    static PushMessage push(int id, String imageUrl) throws Exception {
        JSONObject json = new JSONObject().put("id", String.valueOf(id)).put("notify_id", id).put("type", 1)
                .put("show_pass_through_notify", true)
                .put("aps", new JSONObject().put("alert", new JSONObject().put("title", "T" + id).put("body", "B" + id)));
        if (imageUrl != null) {
            json.put("image", new JSONObject().put("url", imageUrl));
        }
        return PushMessage.commonParser(json, "zy");
    }

    private void callFromDart(String method, Object args) {
        messenger.callFromDart("xc_im_plugin", new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { reply[0] = r; }
            public void error(String c, String m, Object d) { reply[0] = c; }
            public void notImplemented() { reply[0] = "not implemented"; }
        });
    }

    /** Runs the push thread past the 5 s token debounce. */
    static void runPushThread(Duration d) {
        // idleFor advances the push thread's paused looper by d and runs the tasks due by then;
        // Duration.ZERO runs only what is already due.
        shadowOf(PushHandlerThread.INSTANCE.getInstance().getLooper()).idleFor(d);
    }

    /**
     * Up to 100 rounds of 50 ms, about 5 s, sleeping before each idle so work from other threads
     * can land. The final assertTrue fails the test on timeout.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void pushRegisterSendsTheTokenToTheServer() throws Exception {
        // The user id is set directly, so the uploaded token is filed under member 41.
        AppInfo.INSTANCE.setUserId(41);
        callFromDart("push:register", null);
        // 0 is the answer push:register gives on success.
        assertEquals(0, reply[0]);
        // no token yet: the channels register, and OPPO's register id arrives as its token
        String token = Push.getPushToken().get("op");
        assertNotNull(token);
        // Five seconds of looper time covers the debounce; the upload happens only after that,
        // which await then confirms on the server.
        runPushThread(Duration.ofSeconds(5));
        await(() -> token.equals(PushEndpoints.tokens(41).get("op")));
    }

    @Test
    public void logoutUnbindsTheClientIdThenClearsTheAccount() throws Exception {
        callFromDart("engine:login", Map.of("mid", 42, "token", "t42"));
        Push.getInstance().bindZYPushToken("cid-42");
        Push.getInstance().token("hw", "hw-42");
        runPushThread(Duration.ofSeconds(5));
        // The binding reaches the server with cid-42 tied to member 42.
        await(() -> Long.valueOf(42).equals(PushEndpoints.boundMember("cid-42")));

        callFromDart("engine:logout", null);
        // Logout must both remove the server binding and reset AppInfo's user id to 0; the token
        // becomes empty.
        await(() -> PushEndpoints.boundMember("cid-42") == null && AppInfo.INSTANCE.getUserId() == 0);
        assertEquals("", AppInfo.INSTANCE.getToken());

        // logging in again binds the client id again
        callFromDart("engine:login", Map.of("mid", 42, "token", "t42"));
        // push:register after the new login, followed by the debounce, binds the same client id
        // again.
        callFromDart("push:register", null);
        runPushThread(Duration.ofSeconds(5));
        await(() -> Long.valueOf(42).equals(PushEndpoints.boundMember("cid-42")));
    }

    @Test
    public void aPushIsShownOnThePostChannelWithItsBadge_noneWhileTheAppIsInFront() throws Exception {
        // Posted while in the background, as set in setUp. It is expected on the post channel with
        // badge number 1, under notification id 7.
        Push.getInstance().post(1, "zy", push(7, null));
        Notification shown = shadowOf(notifications()).getNotification(7);
        assertEquals("com.dranoro.xingjing.post", shown.getChannelId());
        assertEquals(1, shown.number);
        assertEquals("T7", shown.extras.getString(Notification.EXTRA_TITLE));

        // Setting up an activity brings the app to the front.
        ActivityController<Activity> front = Robolectric.buildActivity(Activity.class).setup();
        // coming to the front clears what was shown, and nothing new is posted
        assertNull(shadowOf(notifications()).getNotification(7));
        Push.getInstance().post(1, "zy", push(8, null));
        // A post while in front shows nothing.
        assertNull(shadowOf(notifications()).getNotification(8));
        // Pausing and stopping the only activity must set the background flag again.
        front.pause().stop();
        assertTrue(ProcessDelegate.getInstance().isAppInBackgroundInternal());
    }

    @Test
    public void tappingANotificationReachesDartAndStartsMainActivity() throws Exception {
        PushMessage message = push(9, null);
        // the host delivers the notification's click broadcast to the receiver
        new MessageReceiver().onReceive(app, new Intent(app, MessageReceiver.class)
                .setAction("cn.melsania.push.action.clicked").putExtra("p_m_extra_data", message));
        shadowOf(Looper.getMainLooper()).idle();

        // The last call to Dart must be the push callback, with the message id returned in
        // user_info.
        MethodCall call = toDart.get(toDart.size() - 1);
        assertEquals("service_cb:onPushNotificationReceived", call.method);
        Map<?, ?> userInfo = call.argument("user_info");
        assertEquals("9", userInfo.get("id"));
        // The tap also starts MainActivity, read from the shadow application's started activities.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aPushImageIsLoadedFromItsUrl_aMissingOneStillShowsThePush() throws Exception {
        // The image is written to a temp file and referenced by its file URI, so loading needs no
        // network.
        File png = File.createTempFile("push", ".png");
        png.deleteOnExit();
        Files.write(png.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        Push.getInstance().post(1, "zy", push(10, png.toURI().toString()));
        // This URL names a file that does not exist. The push must still be shown, without a
        // picture.
        Push.getInstance().post(1, "zy", push(11, png.toURI() + ".missing"));
        // Runs the image work already queued on the push thread before the notifications are read.
        runPushThread(Duration.ZERO);

        // Only the push whose image loaded carries the picture extra.
        assertNotNull(shadowOf(notifications()).getNotification(10).extras.get(Notification.EXTRA_PICTURE));
        Notification withoutImage = shadowOf(notifications()).getNotification(11);
        assertNull(withoutImage.extras.get(Notification.EXTRA_PICTURE));
    }
}
