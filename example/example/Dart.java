/*
 * Plays the Dart side of the app for scripted runs: main runs the play test under Robolectric, and
 * play starts the local servers, fixes the device's id and phone state, builds MainActivity, then
 * turns each input line into a messenger call, an intent or a pause. Between lines, run turns the
 * main looper and starts queued services in short steps, so replies and calls made toward Dart
 * print as they come. The services map lives for the whole run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import app.api.ApiConfig;
import com.dranoro.xingjing.MainActivity;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import standin.ApiServer;
import standin.PushServer;
import standin.ShadowNumericInetAddresses;
import util.JsonUtils;

/**
 * The example: plays the Dart side of the app. The host's part (Robolectric) creates App and
 * launches MainActivity; then each line of standard input is one Dart call,
 * {"channel":"...","method":"...","args":...} (any JSON value), or {"wait":ms} to let callbacks arrive. Each
 * reply and each call that native code makes to Dart is printed as one JSON line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericInetAddresses.class)
public class Dart {
    /**
     * Captured once when the class loads, so every line goes to the stream that was standard
     * output then, even if System.out is replaced later.
     */
    private static final PrintStream OUT = System.out;
    /**
     * Keyed by service class name: the first start creates the service, and later starts reuse it
     * and only deliver another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static void main(String[] args) {
        // Runs only the play method, with the class's runner setting up the Android environment;
        // the exit code is 0 when it passed and 1 otherwise.
        Result result = new JUnitCore().run(Request.method(Dart.class, "play"));
        result.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ApiServer api = ApiServer.start();
        PushServer push = PushServer.start();
        ApiConfig.apiHost = api.host();
        // A fixed device id, so whatever the app derives from it is the same on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the host's phone: a China Mobile SIM with mobile data on
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setDataEnabled(true);
        // setup() takes the activity through create, start and resume before any input is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DartMessenger messenger = (DartMessenger) controller.get().getFlutterEngine()
                .getDartExecutor().getBinaryMessenger();
        messenger.setDartSide((channel, call, reply) ->
                print("call", channel, call.method, call.arguments));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a script can carry notes; any
            // other line must be one JSON object, or the JSONException ends the run with exit code
            // 1.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            JSONObject input = new JSONObject(line);
            if (input.has("wait")) {
                run(input.getLong("wait"));
                continue;
            }
            if (input.has("intent")) {
                deliver(input.getJSONObject("intent"));
                run(300);
                continue;
            }
            String channel = input.getString("channel");
            String method = input.getString("method");
            // A line without args gives null here, since Map.get returns null for a missing key.
            Object arguments = JsonUtils.toMap(input).get("args");
            // The reply may come after callFromDart returns, so output lines are not tied to input
            // order; the run below gives it 300 ms.
            messenger.callFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object value) {
                    print("success", channel, method, value);
                }

                @Override
                public void error(String code, String message, Object details) {
                    Map<String, Object> error = new HashMap<>();
                    error.put("code", code);
                    error.put("message", message);
                    error.put("details", details);
                    print("error", channel, method, error);
                }

                @Override
                public void notImplemented() {
                    print("notImplemented", channel, method, null);
                }
            });
            run(300);
        }
        run(300);
        push.close();
        api.stop();
    }

    /**
     * Lets the main looper and the app's threads run for about `ms` milliseconds; the app's clock
     * moves on with them, so work the app posts with a delay comes due.
     */
    private void run(long ms) throws Exception {
        // Works in rounds: each advances the main looper's clock 20 ms and runs what came due,
        // starts services queued meanwhile, then sleeps 20 ms so the app's own threads progress.
        // The do-while runs one round even for 0 ms; 300 ms gives at most about 15 rounds.
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            startServices();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The host's part: delivers {"kind":"broadcast|activity|service","component":"...",
     * "action":"...","extras":{...}} to the component, as Android (or a vendor's push service) would.
     * An extra is an int, a string, {"long":n} or {"bytes":"text"} (the text's UTF-8 bytes).
     */
    @SuppressWarnings("unchecked")
    private void deliver(JSONObject spec) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?> component = Class.forName(spec.getString("component"));
        Intent intent = new Intent(app, component).setAction(spec.optString("action", null));
        JSONObject extras = spec.optJSONObject("extras");
        if (extras != null) {
            for (Map.Entry<String, Object> extra : JsonUtils.toMap(extras).entrySet()) {
                String key = extra.getKey();
                Object value = extra.getValue();
                // Only an Integer becomes an int extra, so a long needs {"long":n}; any other
                // plain value, such as 2.5 or true, is put as its string form "2.5" or "true".
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Map && ((Map<?, ?>) value).containsKey("long")) {
                    intent.putExtra(key, ((Number) ((Map<?, ?>) value).get("long")).longValue());
                } else if (value instanceof Map) {
                    intent.putExtra(key, String.valueOf(((Map<?, ?>) value).get("bytes")).getBytes(StandardCharsets.UTF_8));
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        }
        switch (spec.getString("kind")) {
            case "broadcast":
                ((android.content.BroadcastReceiver) component.getDeclaredConstructor().newInstance()).onReceive(app, intent);
                break;
            case "activity":
                Robolectric.buildActivity((Class<? extends android.app.Activity>) component, intent).setup();
                break;
            // Any kind besides broadcast and activity, service included, goes through
            // startService, which only queues the intent; startServices in the next run picks it
            // up.
            default:
                app.startService(intent);
        }
    }

    /** The host's part: runs each service that the app asked to start. */
    @SuppressWarnings("unchecked")
    private void startServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every queued start, including starts made by services started in this same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            // The start id is the number of distinct services created so far, e.g. 2 for any start
            // once two services exist.
            service.withIntent(intent).startCommand(0, services.size());
        }
    }

    /**
     * Synchronized so lines printed from different threads never interleave. A success of method m
     * prints {"success":"m","channel":...,"value":...}; a call uses args instead of value, and
     * notImplemented has neither.
     */
    private static synchronized void print(String kind, String channel, String method, Object value) {
        JSONObject line = new JSONObject();
        try {
            line.put(kind, method);
            line.put("channel", channel);
            if (!kind.equals("notImplemented")) {
                line.put(kind.equals("call") ? "args" : "value", JSONObject.wrap(value));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        OUT.println(line);
    }
}
