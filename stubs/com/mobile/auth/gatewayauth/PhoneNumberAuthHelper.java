// Stand-in for the phone-number auth SDK's PhoneNumberAuthHelper (one-tap sign-in with the number
// of the phone's SIM, com.mobile.auth.gatewayauth). The carrier's gateway can't be reached here, so
// the helper plays it: the phone can sign in when the app's secret is set, a SIM is ready, its
// operator is one of the three Chinese carriers and mobile data is on. The login page is not drawn:
// once its images are found, it counts as shown and its user as having agreed, and a fresh login
// token is issued. Answers go to the listeners on the main thread, as TokenRet JSON with the SDK's
// result codes.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.mobile.auth.gatewayauth.model.TokenRet;
import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static final String TAG = "PhoneNumberAuthHelper";
    private static final String[] PAGE_IMAGES = {"logoImgPath", "logBtnBackgroundPath", "checkedImgPath",
            "uncheckedImgPath", "privacyAlertBtnBackgroundImgPath", "webNavReturnImgPath"};
    private static PhoneNumberAuthHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private Context context;
    private volatile TokenResultListener listener;
    private volatile String secretInfo;
    private AuthUIConfig uiConfig;
    private boolean pageShown;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context.getApplicationContext();
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String secretInfo) {
        this.secretInfo = secretInfo;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** Checks the phone later and answers the listener: 600024 when it can sign in. */
    public void checkEnvAvailable(int serviceType) {
        // serviceType is ignored here, unlike the SDK, where it picks whether the auth or the
        // login service is checked.
        main.post(() -> {
            String failure = envFailure();
            if (failure == null) {
                success(new TokenRet(vendor(), "600024", "终端支持认证", null));
            } else {
                failed(new TokenRet(vendor(), failure, message(failure), null));
            }
        });
    }

    public boolean checkEnvAvailable() {
        return envFailure() == null;
    }

    /** Fetches the number ahead of the login page; the listener gets the carrier. */
    public void accelerateLoginPage(int timeout, PreLoginResultListener preLoginListener) {
        // The timeout is ignored here and in getLoginToken, while the SDK gives up on the carrier
        // after that many milliseconds.
        main.post(() -> {
            String failure = pageShown ? "600026" : envFailure();
            log("accelerateLoginPage: " + (failure == null ? "ok" : failure));
            if (failure == null) {
                preLoginListener.onTokenSuccess(vendor());
            } else {
                preLoginListener.onTokenFailed(vendor() == null ? "" : vendor(), new TokenRet(vendor(), failure, message(failure), null).toJsonString());
            }
        });
    }

    /** Shows the login page (600001), then answers with the login token (600000). */
    public void getLoginToken(Context context, int timeout) {
        main.post(() -> {
            String failure = envFailure();
            if (failure == null && !pageImagesFound(context)) {
                failure = "600002";
            }
            if (failure != null) {
                failed(new TokenRet(vendor(), failure, message(failure), null));
                return;
            }
            pageShown = true;
            success(new TokenRet(vendor(), "600001", message("600001"), null));
            success(new TokenRet(vendor(), "600000", message("600000"), UUID.randomUUID().toString().replace("-", "")));
        });
    }

    public void quitLoginPage() {
        pageShown = false;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    /**
     * This and the page options below are dropped in this stub, while the SDK applies them to its
     * login page.
     */
    public void closeAuthPageReturnBack(boolean value) {
    }

    public void expandAuthPageCheckedScope(boolean value) {
    }

    public void setAuthPageUseDayLight(boolean value) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
    }

    /** The result code that keeps the phone from signing in, or null when it can. */
    private String envFailure() {
        if (secretInfo == null || secretInfo.isEmpty()) {
            return "600017";
        }
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "600007";
        }
        if (vendor() == null) {
            return "600009";
        }
        if (!telephony.isDataEnabled()) {
            return "600008";
        }
        return null;
    }

    /** The carrier of the SIM by its operator code (MCC+MNC), or null for any other. */
    private String vendor() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        String operator = telephony == null ? null : telephony.getSimOperator();
        if (operator == null) {
            return null;
        }
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return null;
        }
    }

    /** The page's images are drawables of the app, named in the UI config. */
    private boolean pageImagesFound(Context host) {
        if (uiConfig == null) {
            return true;
        }
        for (String key : PAGE_IMAGES) {
            Object name = uiConfig.get(key);
            if (name instanceof String && host.getResources().getIdentifier((String) name, "drawable", host.getPackageName()) == 0) {
                log("login page image not found: " + name);
                return false;
            }
        }
        return true;
    }

    private static String message(String code) {
        switch (code) {
            case "600000": return "获取token成功";
            case "600001": return "唤起授权页成功";
            case "600002": return "唤起授权页失败";
            case "600007": return "未检测到sim卡";
            case "600008": return "蜂窝网络未开启";
            case "600009": return "无法判断运营商";
            case "600017": return "AppID、Appkey解析失败";
            case "600026": return "授权页已加载时不允许调用加速或预取号接口";
            default: return "";
        }
    }

    private void success(TokenRet ret) {
        log("onTokenSuccess " + ret.getCode());
        TokenResultListener current = listener;
        if (current != null) {
            current.onTokenSuccess(ret.toJsonString());
        }
    }

    private void failed(TokenRet ret) {
        log("onTokenFailed " + ret.getCode());
        TokenResultListener current = listener;
        if (current != null) {
            current.onTokenFailed(ret.toJsonString());
        }
    }

    private void log(String line) {
        if (reporter.loggerEnabled) {
            Log.d(TAG, line);
        }
    }
}
