/*
 * Tests the API client end to end against a local ApiServer. setUp routes "/echo" to record each
 * request and then either echo param "a" or raise an error envelope, and points ApiConfig at that
 * server. The tests check the signed query, the common params and headers, how an error envelope
 * maps to ClientErrorException, and which failures the request interceptor retries.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.account.AppInfo;
import app.network.ApiRequestInterceptor;
import com.solvevio.network.ClientErrorException;
import com.solvevio.network.HttpService;
import com.solvevio.network.NetCrypto;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import javax.net.ssl.SSLException;
import okhttp3.Request;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ApiError;
import standin.ApiRequest;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private ApiServer server;
    /**
     * Holds the last request the route saw; it is set inside the route and read by the test after
     * the blocking call returns.
     */
    private final AtomicReference<ApiRequest> arrived = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        server.route("/echo", request -> {
            arrived.set(request);
            if (request.params.has("fail")) {
                // A request that carries "fail" gets an error envelope with that code and the
                // message "refused".
                throw new ApiError(request.params.getInt("fail"), "refused");
            }
            return new JSONObject().put("got", request.params.opt("a"));
        });
        // Set before any service is created, so each test's services reach this server.
        ApiConfig.apiHost = server.host();
        ApiConfig.INSTANCE.setTestEnv(false);
        ApiConfig.INSTANCE.setUseHttp(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject echo(HttpService service, JSONObject body) {
        // Blocks until the first emission. An error comes back wrapped in a RuntimeException.
        return service.post("/echo", body).toBlocking().first();
    }

    @Test
    public void signedPostCarriesCommonParamsAndHeaders() throws Exception {
        AppInfo.setMid(1001);
        AppInfo.setToken("t1");
        // mid and token are set before the service and the call, so the request can carry them.
        HttpService service = ApiConfig.createService(HttpService.class);

        JSONObject data = echo(service, new JSONObject().put("a", 7));

        assertEquals(7, data.getInt("got"));
        ApiRequest request = arrived.get();
        // The sign must equal the HMAC of the exact body bytes the server received, so any change
        // to the body after signing fails here.
        assertEquals(NetCrypto.generateSign(request.body), request.query.get("sign"));
        assertEquals("xindong", request.params.getString("h_app"));
        assertEquals("t1", request.token());
        assertTrue(request.params.has("h_ts"));
        assertEquals(1001, request.mid());
        assertEquals("av=1005,dt=0", request.header("X-Xc-Agent"));
        assertEquals("text/json", request.header("Request-Type"));
        assertTrue(request.header("User-Agent").startsWith("okhttp/3.12.2 clientapp/1.4.1"));
    }

    @Test
    public void errorEnvelopeRaisesClientErrorWithItsCode() throws Exception {
        HttpService service = ApiConfig.createService(HttpService.class);
        try {
            echo(service, new JSONObject().put("fail", -6003));
            // fail() throws an AssertionError, which is not a RuntimeException, so the catch below
            // does not hide it.
            fail();
        } catch (RuntimeException e) {
            // The cast shows the wrapped cause is the ClientErrorException carrying the envelope's
            // code and message.
            ClientErrorException error = (ClientErrorException) e.getCause();
            assertEquals(-6003, error.errCode());
            assertEquals("refused", error.errMessage());
        }
    }

    @Test
    public void onlyAnSslFailureOnHttpsIsRetried() {
        ApiRequestInterceptor strategy = new ApiRequestInterceptor();
        Request https = new Request.Builder().url("https://h.example/x").build();
        // resolveRetryIndex is checked directly without the server. It answers 1 only for an SSL
        // failure over https and 0 otherwise.
        assertEquals(1, strategy.resolveRetryIndex(https, new SSLException("handshake")));
        assertEquals(0, strategy.resolveRetryIndex(https, new IOException("reset")));
        assertEquals(0, strategy.resolveRetryIndex(new Request.Builder().url("http://h.example/x").build(), new SSLException("handshake")));
    }
}
