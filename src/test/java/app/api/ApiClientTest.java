package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.account.AppInfo;
import com.solvevio.network.ClientErrorException;
import com.solvevio.network.HttpService;
import com.solvevio.network.NetCrypto;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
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
    private final AtomicReference<ApiRequest> arrived = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        server.route("/echo", request -> {
            arrived.set(request);
            if (request.params.has("fail")) {
                throw new ApiError(request.params.getInt("fail"), "refused");
            }
            return new JSONObject().put("got", request.params.opt("a"));
        });
        ApiConfig.apiHost = server.host();
        ApiConfig.INSTANCE.setTestEnv(false);
        ApiConfig.INSTANCE.setUseHttp(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject echo(HttpService service, JSONObject body) {
        return service.post("/echo", body).toBlocking().first();
    }

    @Test
    public void signedPostCarriesCommonParamsAndHeaders() throws Exception {
        AppInfo.setMid(1001);
        AppInfo.setToken("t1");
        HttpService service = ApiConfig.createService(HttpService.class);

        JSONObject data = echo(service, new JSONObject().put("a", 7));

        assertEquals(7, data.getInt("got"));
        ApiRequest request = arrived.get();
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
            fail();
        } catch (RuntimeException e) {
            ClientErrorException error = (ClientErrorException) e.getCause();
            assertEquals(-6003, error.errCode());
            assertEquals("refused", error.errMessage());
        }
    }

    // J2, J3 and J6 go through ApiConfig and NetCrypto until NativeServicePlugin is in the build.
    @Test
    public void setEnvironmentSwitchesHostForServicesAlreadyMade() throws Exception {
        HttpService service = ApiConfig.createService(HttpService.class);

        ApiConfig.INSTANCE.setTestEnv(true);
        assertEquals("http://test-api.service.example/", ApiClient.INSTANCE.retrofit().baseUrl().toString());

        ApiConfig.INSTANCE.setTestEnv(false);
        assertEquals(7, echo(service, new JSONObject().put("a", 7)).getInt("got"));
    }

    @Test
    public void setSchemeSwitchesBetweenHttpsAndHttp() throws Exception {
        ApiConfig.INSTANCE.setUseHttp(false);
        assertEquals("https://" + server.host() + "/", ApiClient.INSTANCE.retrofit().baseUrl().toString());

        ApiConfig.INSTANCE.setUseHttp(true);
        assertEquals(7, echo(ApiConfig.createService(HttpService.class), new JSONObject().put("a", 7)).getInt("got"));
    }

    @Test
    public void generateSignIsTheKeyedHashOfTheBytes() throws Exception {
        byte[] bytes = "a=1&b=2".getBytes(StandardCharsets.UTF_8);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(NetCrypto.APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(bytes)) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), NetCrypto.generateSign(bytes));
    }
}
