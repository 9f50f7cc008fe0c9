/*
 * Holds process-wide API settings in static fields: the API, image and stat hosts, an optional
 * host override and an http/https switch. It also fills the shared request parameters. Service
 * creation is handed to ApiClient.INSTANCE. setTestEnv and setUseHttp write their field and then
 * call ApiClient.INSTANCE.reset(), while setStatHost and setImageHost only store the value.
 * getHost and getScheme read the same fields at call time.
 */
package app.api;

import android.os.Build;
import android.text.TextUtils;

import cn.melsania.push.ROM;

import com.solvevio.network.receiver.NetworkMonitor;

import app.annotation.DefaultValue;
import app.annotation.PublicApi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import app.datastore.DeviceIdFactory;

import app.account.AppInfo;

public final class ApiConfig {
    @DefaultValue
    @NotNull
    public static String apiHost = "api.service.example";

    @NotNull
    public static String imageHost = "test-img.service.example";

    @NotNull
    public static String statHost = "stat.service.example";

    @NotNull
    public static final ApiConfig INSTANCE = new ApiConfig();
    public static final String APP_NAME = "xindong";

    @Nullable
    public static String hostOverride = null;

    public static boolean useHttp = false;

    @PublicApi
    public static final <I> I createService(@NotNull Class<I> serviceClass) {
        return ApiClient.INSTANCE.create(serviceClass);
    }

    @PublicApi
    public static final <I> I createServiceWithUrl(@NotNull Class<I> serviceClass, @NotNull String url) {
        return ApiClient.INSTANCE.createWithUrl(serviceClass, url);
    }

    /**
     * Puts the fixed h_ keys and the token into the given object, replacing any keys of the same
     * name. If a put throws JSONException, the remaining puts are skipped, so the object can be
     * left partly filled; the exception is only printed.
     */
    public final void addCommonParams(@NotNull JSONObject json) {
        try {
            json.put("h_dt", 0);
            json.put("h_mf", Build.MANUFACTURER);
            json.put("h_model", ROM.getModel());
            json.put("h_nt", NetworkMonitor.getNetworkType());
            json.put("h_os", Build.VERSION.SDK_INT);
            json.put("h_ts", System.currentTimeMillis());
            json.put("h_app", ApiConfig.APP_NAME);
            json.put("h_pkg", "us");
            json.put("h_lang", "en");
            json.put("h_m", AppInfo.INSTANCE.getMac());
            json.put("token", AppInfo.INSTANCE.getToken());
            String did = DeviceIdFactory.INSTANCE.getDidSync();
            // h_did is added only for a non-empty device id, so a receiver cannot rely on that key
            // being present.
            if (!TextUtils.isEmpty(did)) {
                json.put("h_did", did);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final boolean isTestEnv() {
        // Returns false whatever hostOverride holds, so it does not show a call to
        // setTestEnv(true); getHost does.
        return false;
    }

    public final void setTestEnv(boolean isTest) {
        // true sends getHost to the test host; false clears the override, so getHost falls back to
        // apiHost.
        hostOverride = isTest ? "test-api.service.example" : null;
        ApiClient.INSTANCE.reset();
    }

    public final void setUseHttp(boolean useHttpProtocol) {
        useHttp = useHttpProtocol;
        ApiClient.INSTANCE.reset();
    }

    @NotNull
    public final String getHost() {
        // With hostOverride null and apiHost unchanged, this returns "api.service.example"; after
        // setTestEnv(true) it returns "test-api.service.example".
        return hostOverride != null ? hostOverride : apiHost;
    }

    @NotNull
    public final String getStatHost() {
        return statHost;
    }

    public final void setStatHost(@NotNull String host) {
        statHost = host;
    }

    @NotNull
    public final String getImageHost() {
        return imageHost;
    }

    public final void setImageHost(@NotNull String host) {
        imageHost = host;
    }

    @NotNull
    public final String getScheme() {
        // false by default, so "https" is returned until setUseHttp(true) is called.
        return useHttp ? "http" : "https";
    }
}
