package standin;

import com.solvevio.network.NetCrypto;
import com.solvevio.network.custom.exception.VerifyErrorException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stands in for the app's API server (the chat, upload and push calls), in memory, on 127.0.0.1
 * at a free port. Point the app at it with {@code ApiConfig.apiHost = server.host()} and http
 * ({@code ApiConfig.INSTANCE.setUseHttp(true)}).
 *
 * <p>The shared work for every path: a JSON POST must carry {@code sign} = NetCrypto.generateSign
 * of its body bytes in the URL (else code {@link #SIGN_ERROR}) and the common parameters h_app and
 * h_ts (else {@link #PARAM_ERROR}); the endpoint's answer is wrapped in the envelope
 * {"code":0,"msg":"ok","data":...} ({"code":c,"msg":m} for an ApiError) and sent AES encrypted as
 * application/xcp, its protocol key in the X-Xc-Proto-Res header, as NetCrypto decodes it.
 * An unknown path answers HTTP 404; an endpoint failing otherwise, HTTP 500.
 */
public final class ApiServer {
    public static final int SIGN_ERROR = VerifyErrorException.CODE;
    public static final int PARAM_ERROR = -4;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ApiServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server with every endpoint set registered. */
    public static ApiServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        });
        ApiServer api = new ApiServer(http, executor);
        http.createContext("/", api::serve);
        http.setExecutor(executor);
        // the endpoint sets; add a new set here
        ChatEndpoints.register(api);
        UploadEndpoints.register(api);
        PushEndpoints.register(api);
        PushServer.register(api);
        LogEndpoints.register(api);
        http.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:port", the value for ApiConfig's host. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    /** Serves path (exact match, e.g. "/chat/say") with handler, replacing any earlier one. */
    public void route(String path, Endpoint handler) {
        routes.put(path, handler);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = routes.get(path);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (endpoint == null) {
                send(exchange, 404, "text/plain", null, ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Map<String, List<String>> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v));
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean json = contentType != null && contentType.contains("application/json");

            JSONObject envelope = new JSONObject();
            try {
                JSONObject params = new JSONObject();
                if (json) {
                    if (!NetCrypto.generateSign(body).equals(query.get("sign"))) {
                        throw new ApiError(SIGN_ERROR, "sign verify failed");
                    }
                    params = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
                    if (!params.has("h_app") || !params.has("h_ts")) {
                        throw new ApiError(PARAM_ERROR, "missing common params");
                    }
                }
                Object data = endpoint.handle(new ApiRequest(exchange.getRequestMethod(), path, query,
                        headers, contentType, body, params));
                envelope.put("code", 0).put("msg", "ok");
                if (data != null) {
                    envelope.put("data", data);
                }
            } catch (ApiError e) {
                envelope.put("code", e.code).put("msg", e.getMessage() == null ? "" : e.getMessage());
            }
            String protocol = newProtocolKey();
            send(exchange, 200, "application/xcp", protocol,
                    encrypt(protocol, envelope.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", null, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** A version-1 protocol key: "1-" and 62 random bytes in hex, 126 characters in all. */
    private String newProtocolKey() {
        byte[] bytes = new byte[62];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder("1-");
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** IV followed by AES/CBC of content, under SHA-256(app key + protocol key)'s first 16 bytes. */
    private byte[] encrypt(String protocol, byte[] content) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((NetCrypto.APP_KEY + protocol).getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(content);
        byte[] out = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return out;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String protocol, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (protocol != null) {
            exchange.getResponseHeaders().set("X-Xc-Proto-Res", protocol);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
