/*
 * Tests the NativeServicePlugin channel calls that switch the API client's environment and scheme
 * and that compute a request sign. Each test attaches the plugin to an engine on a DartMessenger
 * and sends calls through call(). It then checks ApiClient's base URL or makes a real request to a
 * local ApiServer route that echoes param "a".
 */
package app.flutterplugin;

import static org.junit.Assert.assertEquals;

import app.api.ApiClient;
import app.api.ApiConfig;
import com.solvevio.network.HttpService;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ApiServer;
import com.solvevio.network.NetCrypto;

@RunWith(RobolectricTestRunner.class)
public class NativeServicePluginTest {
    private ApiServer server;
    private final DartMessenger messenger = new DartMessenger();

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        server.route("/echo", request -> new JSONObject().put("got", request.params.opt("a")));
        ApiConfig.apiHost = server.host();
        new NativeServicePlugin().onAttachedToEngine(new FlutterEngine(RuntimeEnvironment.getApplication(), messenger));
        // setUp switches to http, so the echo requests in the tests go to the local server over
        // plain http.
        call("setScheme", Map.of("closeHttps", true));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Dart calls the plugin; returns what it answered. */
    private Object call(String method, Object args) {
        // The AtomicReference holds the answer set inside the callback. call() returns null if the
        // plugin has not answered by the time callFromDart returns.
        AtomicReference<Object> answer = new AtomicReference<>();
        messenger.callFromDart("native_service_plugin", new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer.set(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                // An error answer or notImplemented fails the test at once.
                throw new AssertionError(code + " " + message);
            }

            @Override
            public void notImplemented() {
                throw new AssertionError("not implemented");
            }
        });
        return answer.get();
    }

    private int echo(HttpService service) throws Exception {
        return service.post("/echo", new JSONObject().put("a", 7)).toBlocking().first().getInt("got");
    }

    @Test
    public void setEnvironmentSwitchesTheHostForServicesAlreadyMade() throws Exception {
        // The service is created before the switch, to check that switching also reaches services
        // made earlier.
        HttpService service = ApiConfig.createService(HttpService.class);

        call("setEnvironment", Map.of("dev", true));
        // With dev set to true, the base URL points at the dev host.
        assertEquals("http://test-api.service.example/", ApiClient.INSTANCE.retrofit().baseUrl().toString());

        call("setEnvironment", Map.of("dev", false));
        // Switching back restores the local host, and the service made before both switches
        // reaches it and gets 7 back.
        assertEquals(7, echo(service));
    }

    @Test
    public void setSchemeSwitchesBetweenHttpsAndHttp() throws Exception {
        call("setScheme", Map.of("closeHttps", false));
        assertEquals("https://" + server.host() + "/", ApiClient.INSTANCE.retrofit().baseUrl().toString());

        call("setScheme", Map.of("closeHttps", true));
        // A service made after switching back to http reaches the local server.
        assertEquals(7, echo(ApiConfig.createService(HttpService.class)));
    }

    @Test
    public void generateSignAnswersTheKeyedHashOfTheParams() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(NetCrypto.APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal("a=1&b=2".getBytes(StandardCharsets.UTF_8))) {
            // %02x gives the same lower-case two-digit hex as generateSign, so the expected value
            // is computed independently of NetCrypto's own conversion.
            hex.append(String.format("%02x", b));
        }
        // The plugin must sign the UTF-8 bytes of sign_params exactly as given.
        assertEquals(hex.toString(), call("generateSign", Map.of("sign_params", "a=1&b=2")));
    }
}
