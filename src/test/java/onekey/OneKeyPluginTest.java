/*
 * Drives OneKeyPlugin over its "one_key_plugin" channel as Dart would, with a shadowed SIM and an
 * engine built from GeneratedPluginRegistrant. Each call goes in through
 * DartMessenger.callFromDart, the main looper is idled so the plugin can answer, and the answer is
 * turned into a string. Events the plugin sends back toward Dart are collected in toDart. The
 * tests cover the order of init and checkAvailable, the auth event from getLoginToken, the
 * hand-off to the main thread, an unknown carrier and a missing app key.
 */
package onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneKeyPluginTest {
    /**
     * One messenger serves both directions: tests call the plugin through it, and the plugin's
     * calls toward Dart come out of its Dart side.
     */
    private final DartMessenger messenger = new DartMessenger();
    private final List<MethodCall> toDart = new ArrayList<>();

    @Before
    public void setUp() {
        // a China Mobile SIM with mobile data on
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setDataEnabled(true);
        messenger.setDartSide((channel, call, reply) -> toDart.add(call));
        // A fully set-up Activity, which attachToActivity below hands to the registered plugins.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterEngine engine = new FlutterEngine(activity, messenger);
        // Registers the generated plugins on this engine, which gives the one_key_plugin channel
        // its handler in these tests.
        GeneratedPluginRegistrant.registerWith(engine);
        engine.attachToActivity(activity);
    }

    /**
     * Returns how the plugin answered: "ok:" plus the result, "error:" plus the code, or
     * "notImplemented". An empty string means no answer came by the time the main looper was idle.
     */
    private String call(String method, Object args) {
        StringBuilder out = new StringBuilder();
        messenger.callFromDart("one_key_plugin", new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { out.append("ok:").append(r); }
            public void error(String code, String msg, Object details) { out.append("error:").append(code); }
            public void notImplemented() { out.append("notImplemented"); }
        });
        // The plugin may answer through the main looper, so it is idled before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        return out.toString();
    }

    @Test
    public void initThenCheckAvailable() {
        // Before init, checkAvailable answers with the error UNAVAILABLE, not with false.
        assertEquals("error:UNAVAILABLE", call("checkAvailable", null));
        // init takes the app secret as a bare string argument and answers null.
        assertEquals("ok:null", call("init", "app-secret"));
        assertEquals("ok:true", call("checkAvailable", null));
        // the environment check at init succeeded (600024), which sends Dart nothing
        assertEquals(0, toDart.size());
    }

    @Test
    public void getLoginTokenReachesDartAsAuthEvent() {
        call("init", "app-secret");
        Map<String, Object> texts = new HashMap<>();
        texts.put("loginBtnText", "Log in");
        texts.put("privacyOneName", "Terms");
        texts.put("privacyOneUrl", "https://example.com/terms");
        assertEquals("ok:null", call("getLoginToken", texts));
        // getLoginToken answers null at once, and the token arrives separately: exactly one
        // onAuthEvent, with code "600000" as a string and a non-null token.
        assertEquals(1, toDart.size());
        assertEquals("onAuthEvent", toDart.get(0).method);
        assertEquals("600000", toDart.get(0).argument("code"));
        assertNotNull(toDart.get(0).argument("token"));
    }

    @Test
    public void anAuthEventFromTheSdksThreadReachesDartOnTheMainThread() throws InterruptedException {
        // a plugin with no activity attached
        OneKeyPlugin plugin = new OneKeyPlugin();
        // Attached through a binding on the application context and the shared messenger, with no
        // attachToActivity call.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        call("init", "app-secret");
        List<Thread> threads = new ArrayList<>();
        // From here on the Dart side records the thread each call arrives on, not the call.
        messenger.setDartSide((channel, call, reply) -> threads.add(Thread.currentThread()));
        // the SDK answers on a thread of its own
        Thread sdk = new Thread(() -> plugin.tokenListener.onTokenFailed("{\"code\":\"600008\",\"msg\":\"蜂窝网络未开启\"}"));
        // join ensures the listener has returned, so anything it posted is already queued before
        // the looper is idled.
        sdk.start();
        sdk.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call reached Dart, and it ran on the main thread, not on the SDK's thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void accelerateLoginOnAnUnknownCarrierAnswersAnError() {
        // Replaces the SIM operator set in setUp with one the test treats as an unknown carrier,
        // before init.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("310260");
        call("init", "app-secret");
        // The error code is the method name, accelerateLogin.
        assertEquals("error:accelerateLogin", call("accelerateLogin", null));
    }

    @Test
    public void initWithoutAppKeyIsAnInvalidArgument() {
        // A null app key is refused with INVALID_ARGUMENT instead of being stored.
        assertEquals("error:INVALID_ARGUMENT", call("init", null));
    }
}
