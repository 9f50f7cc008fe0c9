/*
 * OkHttp interceptor that re-encodes outgoing POST bodies and decrypts incoming response bodies. A
 * POST whose body is JSON, plain text or untyped is parsed, extended with common parameters, and
 * sent as UTF-8 JSON to a URL signed over those exact bytes. After the chain returns, a JSON,
 * plain-text or application/xcp response is buffered. If it carries an X-Xc-Proto-Res header,
 * NetCrypto receives that value and decrypts the bytes; otherwise they are read as text. The
 * static key and header are shared by every instance and rewritten through HeaderUpdater.
 */
package app.network;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.text.TextUtils;

import app.api.ApiConfig;
import app.logging.XlogLogger;

import com.dranoro.xingjing.imbase.socket.Paladin;
import com.solvevio.network.NetCrypto;

import kotlin.io.CloseableKt;

import java.io.IOException;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.BufferedSource;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 请求数据加解密
 */
public final class CryptoInterceptor implements Interceptor {
    public static final int VERSION = 2;
    /**
     * Upper bound, in bytes, passed to the response source before reading: 10,000,000 bytes, about
     * 10 MB.
     */
    public static final long MAX_BODY_SIZE = 10000000L;

    @NotNull
    public static final HeaderUpdater updater = new HeaderUpdater();
    @NotNull
    public static String key = "";
    @NotNull
    public static String header = "";

    public static @NotNull String getHeader() {
        return header;
    }

    public static void setHeader(@NotNull String header) {
        CryptoInterceptor.header = header;
    }

    public static void setKey(@NotNull String key) {
        CryptoInterceptor.key = key;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");

        String protocol;

        Request request = chain.request();
        String url = request.url().toString();
        Request.Builder requestBuilder = request.newBuilder();

        // The method check ignores case, while the content-type checks below are case-sensitive.
        if (StringsKt.equals(request.method(), "post", true)) {
            RequestBody body = request.body();
            if (body != null) {
                MediaType contentType = body.contentType();
                // A body without a content type is re-encoded as well
                if (contentType == null || StringsKt.contains(contentType.toString(), "text/plain", false) || StringsKt.contains(contentType.toString(), "application/json", false)) {
                    Buffer sink = new Buffer();
                    body.writeTo(sink);
                    String json = sink.readUtf8();
                    sink.close();
                    try {
                        JSONObject jsonObject;
                        // An empty body becomes an empty object, so the common parameters are
                        // still sent.
                        if (TextUtils.isEmpty(json)) {
                            jsonObject = new JSONObject();
                        } else {
                            jsonObject = new JSONObject(json);
                        }
                        ApiConfig.INSTANCE.addCommonParams(jsonObject);
                        json = jsonObject.toString();

                        byte[] realContent = json.getBytes(Charset.forName("UTF-8"));
                        // The URL is signed over realContent, the same bytes posted two lines
                        // below.
                        String realUrl = NetCrypto.signUrlV1(url, realContent);

                        requestBuilder.url(realUrl);
                        requestBuilder.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), realContent));
                        // addHeader appends, so any Request-Type header already on the request
                        // stays alongside this one.
                        requestBuilder.addHeader("Request-Type", "text/json");


                        // URLs containing stat/action are not logged.
                        if (realUrl != null && !StringsKt.contains(realUrl, "stat/action", false)) {
                            XlogLogger.error("request url=", realUrl);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // For non-POST or non-matching requests, the builder still equals the original request.
        Response response = chain.proceed(requestBuilder.build());


        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            MediaType contentType = responseBody.contentType();
            if (contentType != null && (StringsKt.contains(contentType.toString(), "text/plain", false) || StringsKt.contains(contentType.toString(), "application/json", false) || StringsKt.contains(contentType.toString(), "application/xcp", false))) {

                BufferedSource source = responseBody.source();
                // Buffering stops once at least this many bytes are held or the body ends, so
                // shorter bodies are held in full.
                source.request(MAX_BODY_SIZE);  //Buffer the entire body.
                Buffer buffer = source.buffer();

                // A clone is read so the original buffer stays intact for the plain-text path
                // below.
                byte[] bodyBytes = buffer.clone().readByteArray();


                protocol = response.header("X-Xc-Proto-Res");
                String resContent;
                // isEmpty also covers a missing header, where protocol is null.
                if (!TextUtils.isEmpty(protocol)) {
                    // Example: a value starting with "1-" whose length is anything but 126
                    // triggers applyKey with the current key; other prefixes skip it.
                    if (protocol.startsWith("1-") && protocol.length() != 126) {
                        updater.applyKey(key);
                    }
                    // The protocol value is set before either decodeAES call, so decoding runs
                    // with it.
                    NetCrypto.setProtocolKey(protocol);
                    // application/xcp bodies decode with the flag true; JSON and plain text decode
                    // with false.
                    if (StringsKt.contains(contentType.toString(), "application/xcp", false)) {
                        resContent = new String(NetCrypto.decodeAES(bodyBytes, true), Charsets.UTF_8);
                    } else {
                        resContent = new String(NetCrypto.decodeAES(bodyBytes, false), Charsets.UTF_8);
                    }
                } else {
                    resContent = buffer.readString(Paladin.CharsetUTF8);
                }

                // The source is passed to closeFinally on both paths, together with the error when
                // rebuilding fails.
                Response newResponse;
                try {
                    newResponse = response.newBuilder()
                            .body(ResponseBody.create(responseBody.contentType(), resContent))
                            .build();
                } catch (Throwable e) {
                    // Closes the source with e attached, then rethrows so the failure still
                    // reaches the caller.
                    CloseableKt.closeFinally(source, e);
                    throw e;
                }
                CloseableKt.closeFinally(source, null);
                return newResponse;
            }
        }

        // Untyped or other content types return the response untouched.
        return response;
    }

    public static final class HeaderUpdater {
        /**
         * Synchronized on the shared updater, so calls through it do not interleave their key and
         * header writes.
         */
        public final synchronized void applyKey(String mKey) {
            setKey(mKey);
            // trimIndent drops the blank first and last lines and the common indent; for header
            // "H" and key "K" this gives "HK" followed by one newline.
            setHeader(StringsKt.trimIndent("\n        " + getHeader() + mKey + "\n        \n        "));
        }
    }
}
