/*
 * Each test sets AppInfo's user id, hands a token in through that vendor's receiver, service or
 * Push.register, and checks the upload under that member id. It then opens the vendor's bridge
 * activity with click extras in that vendor's format and inspects the last call recorded toward
 * Dart. setUp attaches the app's channel plugin to a recording DartMessenger and initialises push.
 * The ApiServer is started once for the whole class.
 */
package com.solvevio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.account.AppInfo;
import app.api.ApiConfig;
import app.datastore.PushDelegate;
import cn.meldaren.agichat.push.honor.HonorBridgeActivity;
import cn.meldaren.agichat.push.honor.HonorPushService;
import cn.melsania.push.Push;
import cn.melsania.push.PushMessage;
import cn.melsania.push.huawei.HuaweiBridgeActivity;
import com.dranoro.xingjing.MainActivity;
import com.dranoro.xingjing.imbase.socket.PushHandlerThread;
import com.solvevio.push.huawei.HuaweiMessageReceiver;
import com.solvevio.push.oppo.BridgeActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;

import java.nio.charset.StandardCharsets;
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

import standin.ApiServer;
import standin.PushEndpoints;

/** Per vendor: the token the vendor service hands over reaches Push and the server; a click through the vendor's bridge activity reaches Dart. */
@RunWith(RobolectricTestRunner.class)
public class VendorPushTest {
    private static ApiServer server;
    /**
     * Every MethodCall sent toward Dart, newest last. It is a copy-on-write list, so adds from
     * another thread while the test reads it do not throw.
     */
    private final List<MethodCall> toDart = new CopyOnWriteArrayList<>();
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
        // ApiConfig is global, so it is pointed at the local server over http before push is
        // initialised for each test.
        ApiConfig.apiHost = server.host();
        ApiConfig.INSTANCE.setUseHttp(true);
        DartMessenger messenger = new DartMessenger();
        // Dart is replaced by a recorder: each call is kept in toDart and never answered.
        messenger.setDartSide((channel, call, r) -> toDart.add(call));
        // Attaches the app's channel plugin to an engine on this messenger, so calls it sends
        // toward Dart land in toDart.
        MainActivity.getChannelPlugin().onAttachedToEngine(new FlutterEngine(app, messenger));
        PushDelegate.initPush(app, true);
    }

    /**
     * Checks both halves of token delivery: Push already holds the token under the channel key,
     * and the upload reaches the server for member mid.
     */
    private void tokenReachesTheServer(long mid, String channel, String token) throws InterruptedException {
        assertEquals(token, Push.getPushToken().get(channel));
        // Runs what is queued on PushHandlerThread's looper, including tasks delayed by up to 5
        // seconds, so a delayed upload gets started.
        shadowOf(PushHandlerThread.INSTANCE.getInstance().getLooper()).idleFor(Duration.ofSeconds(5));
        // The upload may finish later on another thread, so PushEndpoints is polled every 50 ms,
        // for at most 100 tries (about 5 seconds), until it records the token for mid under
        // channel.
        BooleanSupplier done = () -> token.equals(PushEndpoints.tokens(mid).get(channel));
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Checked again after the loop, so running out of tries fails here instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idles the main looper so the forwarded click is delivered, then checks only the newest call
     * toward Dart.
     */
    private void clickReachesDart(String id) {
        shadowOf(Looper.getMainLooper()).idle();
        MethodCall call = toDart.get(toDart.size() - 1);
        assertEquals("service_cb:onPushNotificationReceived", call.method);
        Map<?, ?> userInfo = call.argument("user_info");
        // Compared as a string because the id arrives as a long from Huawei and as a string from
        // Honor and OPPO.
        assertEquals(id, String.valueOf(userInfo.get("id")));
    }

    @Test
    public void huawei() throws Exception {
        AppInfo.INSTANCE.setUserId(51);
        // the host delivers the HMS registration broadcast to the receiver
        new HuaweiMessageReceiver().onReceive(app, new Intent("com.huawei.android.push.intent.REGISTRATION")
                .putExtra("device_token", "hw-51".getBytes(StandardCharsets.UTF_8)));
        // The receiver got the token as UTF-8 bytes, and Push must hold it as the string under
        // channel "hw".
        tokenReachesTheServer(51, "hw", "hw-51");

        // Huawei's extras carry type as an int and id as a long; creating the activity is enough
        // to forward the click.
        Robolectric.buildActivity(HuaweiBridgeActivity.class, new Intent().putExtra("type", 1).putExtra("id", 510L)).create();
        clickReachesDart("510");
    }

    @Test
    public void honor() throws Exception {
        AppInfo.INSTANCE.setUserId(52);
        // The token is in the start intent's push_token extra; startCommand(0, 1) delivers that
        // intent to the service's onStartCommand.
        Robolectric.buildService(HonorPushService.class, new Intent().putExtra("push_token", "honor-52"))
                .create().startCommand(0, 1);
        tokenReachesTheServer(52, "honor", "honor-52");

        // the Honor service hands extras over as strings
        Robolectric.buildActivity(HonorBridgeActivity.class, new Intent().putExtra("type", "1").putExtra("id", "520")).create();
        clickReachesDart("520");
    }

    @Test
    public void oppo() throws Exception {
        AppInfo.INSTANCE.setUserId(53);
        // registering the member gets OPPO's register id as the channel's token
        Push.getInstance().register("53");
        // The register id is not known ahead, so the expected value is read back from Push, and
        // only its arrival at the server is really checked.
        tokenReachesTheServer(53, "op", Push.getPushToken().get("op"));

        // OPPO's click is one JSON string in push_data, with id as a string and type as a number.
        Robolectric.buildActivity(BridgeActivity.class,
                new Intent().putExtra("push_data", "{\"id\":\"530\",\"type\":1}")).create();
        clickReachesDart("530");
    }

    @Test
    public void aHuaweiClickRepeatedWithin5sIsDropped_soIsAClickOnAChannelWithNoProvider() throws Exception {
        // Both activities get this same Intent back to back, so the second click repeats id 511
        // well inside 5 seconds.
        Intent click = new Intent().putExtra("type", 1).putExtra("id", 511L);
        Robolectric.buildActivity(HuaweiBridgeActivity.class, click).create();
        Robolectric.buildActivity(HuaweiBridgeActivity.class, click).create();
        // Posted straight to Push on channel "mi", which has no provider here, so this message
        // must not reach Dart either.
        Push.getInstance().post(3, "mi", PushMessage.commonParser(new JSONObject().put("id", "512"), "mi"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first Huawei click gets through: one call in all, with id 511.
        assertEquals(1, toDart.size());
        assertEquals("511", String.valueOf(((Map<?, ?>) toDart.get(0).argument("user_info")).get("id")));
    }
}
