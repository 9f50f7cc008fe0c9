/*
 * Checks that an HttpService built by ApiConfig.createService reaches the local ApiServer, using
 * GET for get and POST for request. setUp points the global ApiConfig at the server over plain
 * http before the test creates the service. The route records each request's method in arrival
 * order.
 */
package com.solvevio.network;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import app.api.ApiConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
    private ApiServer server;
    private final List<String> methods = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the host's part: the device has an ANDROID_ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = ApiServer.start();
        server.route("/config", request -> {
            methods.add(request.method);
            return new JSONObject().put("min_version", 3);
        });
        // These are global settings, written here before the test calls createService.
        ApiConfig.apiHost = server.host();
        ApiConfig.INSTANCE.setTestEnv(false);
        ApiConfig.INSTANCE.setUseHttp(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getAndPostReachTheServer() {
        HttpService service = ApiConfig.createService(HttpService.class);
        // toBlocking().first() waits for the first JSONObject emitted, so the assertion runs only
        // after the response has arrived.
        assertEquals(3, service.get("/config").toBlocking().first().optInt("min_version"));
        assertEquals(3, service.request("/config", new JSONObject()).toBlocking().first().optInt("min_version"));
        // The list is in the order the server saw the requests, so GET must come first.
        assertEquals(List.of("GET", "POST"), methods);
    }
}
