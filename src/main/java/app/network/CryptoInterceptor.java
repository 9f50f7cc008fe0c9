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

import lo.l_2;
import lo.n_2;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import wn.c0_2;
import wn.d0_2;
import wn.e0_2;
import wn.f0_2;
import wn.w_2;
import wn.x_2;

/**
 * 请求数据加解密
 */
public final class CryptoInterceptor implements w_2 {
    public static final int VERSION = 2;
    public static final long MAX_BODY_SIZE = 10000000L;

    @NotNull
    public static final HeaderUpdater updater = new HeaderUpdater();
    /**
     * Shared by all instances; applyKey keeps appending to header, so it grows with every call.
     */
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
    public e0_2 intercept(@NotNull w_2.a_2 chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");

        String protocol;

        c0_2 request = chain.I();
        String url = request.k().toString();
        c0_2.a_2 requestBuilder = request.h();

        // Only POST bodies that are untyped, text/plain or JSON are rewritten; everything else is
        // sent from an unchanged copy of the original request.
        if (StringsKt.equals(request.g(), "post", true)) {
            d0_2 body = request.a();
            if (body != null) {
                x_2 contentType = body.contentType();
                // A body without a content type is re-encoded as well
                if (contentType == null || StringsKt.contains(contentType.toString(), "text/plain", false) || StringsKt.contains(contentType.toString(), "application/json", false)) {
                    l_2 sink = new l_2();
                    body.writeTo(sink);
                    String json = sink.B2();
                    sink.close();
                    try {
                        JSONObject jsonObject;
                        // An empty body becomes an empty JSON object, so common params are always
                        // added to a JSON object.
                        if (TextUtils.isEmpty(json)) {
                            jsonObject = new JSONObject();
                        } else {
                            jsonObject = new JSONObject(json);
                        }
                        ApiConfig.INSTANCE.addCommonParams(jsonObject);
                        json = jsonObject.toString();

                        // The URL is signed over these exact UTF-8 bytes, and the same array is
                        // sent as the body, so the two must stay identical.
                        byte[] realContent = json.getBytes(Charset.forName("UTF-8"));
                        String realUrl = NetCrypto.signUrlV1(url.toString(), realContent);
                        protocol = realUrl;

                        requestBuilder.q(realUrl);
                        requestBuilder.l(d0_2.create(x_2.d("application/json; charset=utf-8"), realContent));
                        requestBuilder.a("Request-Type", "text/json");


                        // Here protocol holds the signed URL; URLs containing stat/action are not
                        // logged.
                        if (protocol != null && !StringsKt.contains(protocol, "stat/action", false)) {
                            XlogLogger.error("request url=", protocol);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        e0_2 response = chain.h(requestBuilder.b());


        f0_2 responseBody = response.a();
        if (responseBody != null) {
            x_2 contentType = responseBody.contentType();
            // Only text/plain, JSON or application/xcp responses are read and rebuilt; others are
            // returned untouched.
            if (contentType != null && (StringsKt.contains(contentType.toString(), "text/plain", false) || StringsKt.contains(contentType.toString(), "application/json", false) || StringsKt.contains(contentType.toString(), "application/xcp", false))) {

                n_2 source = responseBody.source();
                // At most MAX_BODY_SIZE (10,000,000 bytes) is requested. Copying from a clone
                // leaves the buffer intact for the plain-text path below.
                source.request(MAX_BODY_SIZE);  //Buffer the entire body.
                l_2 buffer = source.r();

                byte[] bodyBytes = buffer.clone().T0();


                protocol = response.h("X-Xc-Proto-Res");
                String resContent;
                // With an X-Xc-Proto-Res header the body is decoded; without it the buffered text
                // is used as is.
                if (!TextUtils.isEmpty(protocol)) {
                    if (protocol.startsWith("1-") && protocol.length() != 126) {
                        HeaderUpdater.refreshKey(updater, key);
                    }
                    NetCrypto.setProtocolKey(protocol);
                    // decodeAES gets true only for application/xcp.
                    if (StringsKt.contains(contentType.toString(), "application/xcp", false)) {
                        resContent = new String(NetCrypto.decodeAES(bodyBytes, true), Charsets.UTF_8);
                    } else {
                        resContent = new String(NetCrypto.decodeAES(bodyBytes, false), Charsets.UTF_8);
                    }
                } else {
                    resContent = buffer.V1(Paladin.CharsetUTF8);
                }

                // The source is passed to b_2.a on both paths, together with the error when
                // rebuilding fails.
                e0_2 newResponse;
                try {
                    newResponse = response.p()
                            .b(f0_2.create(responseBody.contentType(), resContent))
                            .c();
                } catch (Throwable e) {
                    CloseableKt.closeFinally(source, e);
                    throw e;
                }
                CloseableKt.closeFinally(source, null);
                return newResponse;
            }
        }

        return response;
    }

    public static final class HeaderUpdater {
        public final synchronized void applyKey(String mKey) {
            setKey(mKey);
            // The new key is appended to the current header rather than replacing it.
            setHeader(an.e0_2.v("\n        " + getHeader() + mKey + "\n        \n        "));
        }

        public static final void refreshKey(HeaderUpdater instance, String mKey) {
            instance.applyKey(mKey);
        }
    }
}
