/*
 * Drives the uploadImage method of NativeServicePlugin through a DartMessenger on the
 * "native_service_plugin" channel. ApiConfig points at an ApiServer, and objects are stored on the
 * OssServer that UploadEndpoints attaches to it. Calls the plugin makes toward Dart are collected
 * in toDart in order, so a test can read the progress and finish events. The signed-in test logs
 * in first and expects both files stored under the member's key prefix with one id each; the other
 * keeps setUp's empty token and expects a finish event with no ids.
 */
package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import app.account.AppInfo;
import app.api.ApiConfig;
import app.flutterplugin.NativeServicePlugin;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.ApiServer;
import standin.OssServer;
import standin.ShadowNumericInetAddresses;
import standin.UploadEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericInetAddresses.class)
public class ImageUploadTest {
    private final DartMessenger messenger = new DartMessenger();
    /**
     * Every call sent toward Dart, in arrival order; the first upload event is expected at index
     * 0.
     */
    private final List<MethodCall> toDart = new ArrayList<>();
    private ApiServer server;
    private OssServer oss;

    @Before
    public void setUp() throws Exception {
        // the host's part: the device has an ANDROID_ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = ApiServer.start();
        oss = UploadEndpoints.of(server).oss;
        ApiConfig.apiHost = server.host();
        ApiConfig.INSTANCE.setUseHttp(true);
        // An empty token leaves no one signed in unless a test calls login.
        AppInfo.INSTANCE.setToken("");
        // Records each outgoing call and sends no reply.
        messenger.setDartSide((channel, call, reply) -> toDart.add(call));
        // Attaching registers the plugin's handler on this messenger, so call() below reaches it.
        new NativeServicePlugin().onAttachedToEngine(new FlutterEngine(RuntimeEnvironment.getApplication(), messenger));
    }

    @After
    public void tearDown() {
        server.stop();
        oss.stop();
    }

    /**
     * Sends a call as if it came from Dart. error and notImplemented fail the test with the code
     * or method name, while success ignores the result.
     */
    private void call(String method, Object args) {
        messenger.callFromDart("native_service_plugin", new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object result) { }
            public void error(String code, String message, Object details) { throw new AssertionError(code); }
            public void notImplemented() { throw new AssertionError(method); }
        });
    }

    /**
     * Sends uploadImage with callback handle 7 and the file paths, then polls for up to 30 s. Each
     * round idles the main looper so posted replies run, scans toDart for the finish event and
     * sleeps 20 ms.
     */
    private MethodCall uploadAndAwaitFinish(List<String> files) throws InterruptedException {
        Map<String, Object> args = new HashMap<>();
        args.put("cb_handler", 7);
        args.put("image_list", new ArrayList<>(files));
        call("uploadImage", args);
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (MethodCall call : toDart) {
                if (call.method.equals("service_cb:onImageUploadFinish")) {
                    return call;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no finish event");
    }

    @Test
    public void uploadImageSendsProgressThenIds() throws Exception {
        Map<String, Object> login = new HashMap<>();
        login.put("mid", 1001);
        login.put("token", "t1");
        call("login", login);
        // a PNG of 300 KB (two parts of the resumable upload) and a 1x1 GIF
        File png = File.createTempFile("photo", ".png");
        // copyOf pads the decoded bytes with zeros to 300 * 1024 = 307200 bytes.
        byte[] pngBytes = Arrays.copyOf(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="), 300 * 1024);
        new Random(1).nextBytes(Arrays.copyOfRange(pngBytes, 70, pngBytes.length));
        Files.write(png.toPath(), pngBytes);
        File gif = File.createTempFile("anim", ".gif");
        Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));

        MethodCall finish = uploadAndAwaitFinish(Arrays.asList(png.getPath(), gif.getPath()));

        assertEquals("service_cb:onImageUploadProgress", toDart.get(0).method);
        // The handle 7 given in the request comes back on the progress event, as it does on the
        // finish event.
        assertEquals(7, (int) toDart.get(0).<Integer>argument("cb_handler"));
        List<Long> ids = finish.argument("res_list");
        assertEquals(2, ids.size());
        // One object per file; the order of the keys is not fixed, so each object is matched
        // against either file's bytes.
        assertEquals(2, oss.keys().size());
        for (String key : oss.keys()) {
            // Keys carry the mid 1001 that was sent with login.
            assertTrue(key, key.startsWith("img/1001/"));
            byte[] stored = oss.object(key);
            assertTrue(Arrays.equals(stored, pngBytes) || Arrays.equals(stored, Files.readAllBytes(gif.toPath())));
        }
    }

    @Test
    public void failedTokenRequestFinishesWithoutIds() throws Exception {
        // not signed in: the server refuses the upload token
        File png = File.createTempFile("photo", ".png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});

        MethodCall finish = uploadAndAwaitFinish(Arrays.asList(png.getPath()));

        assertEquals(7, (int) finish.<Integer>argument("cb_handler"));
        // When the token request fails, res_list is absent altogether rather than an empty list.
        assertNull(finish.argument("res_list"));
        assertEquals(0, oss.keys().size());
    }
}
