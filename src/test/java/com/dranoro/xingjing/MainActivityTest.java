/*
 * Launches MainActivity under Robolectric and drives its Flutter method channels from the Dart
 * side of the engine's DartMessenger. launch replaces the messenger's Dart side, so calls from
 * native code to Dart land in toDart. call feeds a Dart-to-native call and records its outcome as
 * text in replies, in call order. The first test resolves the manifest's launcher intent, checks
 * each channel's answer, and checks that login stores the member id and token in AppInfo. The
 * second delivers a notification tap to the running activity and expects it forwarded to Dart.
 */
package com.dranoro.xingjing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import app.account.AppInfo;
import cn.melsania.framework.ProcessDelegate;
import cn.melsania.push.PushMessage;
import app.datastore.PushDelegate;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** MainActivity as the host launches it, and Dart calling its channels. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each entry is the channel name followed by the result, by "error" and the code, or by "not
     * implemented". One list thus compares the outcomes of many calls in order.
     */
    private final List<String> replies = new ArrayList<>();
    private final List<MethodCall> toDart = new ArrayList<>();

    /**
     * Kept so a test can deliver newIntent to the same activity that launch created.
     */
    private ActivityController<MainActivity> controller;

    private DartMessenger launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // The cast to DartMessenger gives access to setDartSide and callFromDart; it throws if the
        // executor returns another messenger type.
        DartMessenger messenger = (DartMessenger) activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // From here on, native calls to Dart are recorded. The reply argument is ignored, so such
        // calls get no answer.
        messenger.setDartSide((channel, call, reply) -> toDart.add(call));
        return messenger;
    }

    private void call(DartMessenger messenger, String channel, String method, Object args) {
        messenger.callFromDart(channel, new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object result) { replies.add(channel + " " + result); }
            public void error(String code, String message, Object details) { replies.add(channel + " error " + code); }
            public void notImplemented() { replies.add(channel + " not implemented"); }
        });
    }

    @Test
    public void launchedFromTheManifestWithEveryChannelAnswering() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent must name MainActivity, so the activity starts the way the host
        // launcher starts it.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        DartMessenger messenger = launch(launcher);

        call(messenger, "native_service_plugin", "getPlatformVersion", null);
        call(messenger, "xc_im_plugin", "engine:unknown", null);
        call(messenger, "one_key_plugin", "getPlatformVersion", null);
        Map<String, Object> login = new HashMap<>();
        login.put("mid", 1001);
        login.put("token", "t1");
        // "mid" is sent as an int, and AppInfo is expected to return it as the long 1001L.
        call(messenger, "native_service_plugin", "login", login);

        // In order: the platform version on two channels, "not implemented" for the unknown engine
        // method, and null for login.
        assertEquals(List.of("native_service_plugin Android 15", "xc_im_plugin not implemented",
                "one_key_plugin Android 15", "native_service_plugin null"), replies);
        assertEquals(1001L, AppInfo.getUserId());
        assertEquals("t1", AppInfo.getToken());
    }

    @Test
    public void aNotificationTapThatOpensMainActivityReachesDart() throws Exception {
        // The push layer is set up and the app is flagged as in the background before the tap
        // arrives.
        PushDelegate.initPush(RuntimeEnvironment.getApplication(), true);
        ProcessDelegate.getInstance().setAppInBackground(true);
        // The message carries id "5"; the user_info map sent to Dart must bring that id back.
        PushMessage message = PushMessage.commonParser(new JSONObject().put("id", "5").put("notify_id", 5)
                .put("type", 1).put("aps", new JSONObject().put("alert", new JSONObject().put("title", "T"))), "zy");
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // the running (single top) activity gets the tap's intent
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("p_m_extra_data", message));
        // Idling runs the work the new intent posted to the main looper; without it toDart may not
        // yet hold the call.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Only the last call to Dart is checked, so calls made during start-up do not affect the
        // result.
        MethodCall call = toDart.get(toDart.size() - 1);
        assertEquals("service_cb:onPushNotificationReceived", call.method);
        assertEquals("5", ((Map<?, ?>) call.argument("user_info")).get("id"));
    }
}
