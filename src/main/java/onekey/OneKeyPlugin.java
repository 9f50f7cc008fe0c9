/*
 * Connects a Flutter method channel named "one_key_plugin" to the phone number auth SDK's
 * PhoneNumberAuthHelper. Dart first calls init with an app key, which creates the helper once and
 * installs a token listener. It can then call checkAvailable, accelerateLogin, or getLoginToken,
 * which builds the auth page UI from an options map and opens it. The login outcome arrives later
 * through the token listener, which sends "onAuthEvent" back over the channel on the UI thread and
 * closes the page. The engine callbacks set context and channel, and the activity callbacks set
 * activity; checkAvailable, accelerateLogin and getLoginToken need both init and an attached
 * activity.
 */
package onekey;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PnsReporter;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlin.TuplesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.MapsKt;

import kotlin.ranges.RangesKt;

/**
 * One instance is the plugin, the method handler and the activity hook, so the engine and activity
 * callbacks fill the fields that the handlers read.
 */
public final class OneKeyPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Application context, set in onAttachedToEngine and cleared in onDetachedFromEngine; init
     * fails without it, and configureAuthUi and loadDrawable fall back on it.
     */
    @Nullable
    public Context context;
    /**
     * Created in onAttachedToEngine; the token listener uses it to push "onAuthEvent" to Dart.
     */
    public MethodChannel channel;

    /**
     * Created once by the first init that finds a context, and never reset here; while it is null,
     * checkPreconditions rejects calls and most other steps quietly skip their SDK call.
     */
    @Nullable
    public PhoneNumberAuthHelper authHelper;
    /**
     * Replaced with a new listener on each setupTokenListener call; the first one is handed to
     * getInstance.
     */
    @Nullable
    public TokenResultListener tokenListener;

    public OneKeyPlugin() {
    }

    @Override
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // Each handled case replies and returns. A null or unrecognised value falls through to
        // result.notImplemented(), so every call gets exactly one reply.
        Log.d(TAG, "onMethodCall: " + call.method);
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "getLoginToken":
                    getLoginToken(call, result);
                    return;
                case "accelerateLogin":
                    accelerateLogin(call, result);
                    return;
                case "loggerEnabled":
                    setLoggerEnabled(call, result);
                    return;
                case "init":
                    init(call, result);
                    return;
                case "getPlatformVersion":
                    result.success("Android " + Build.VERSION.RELEASE);
                    return;
                case "checkAvailable":
                    checkAvailable(call, result);
                    return;
                default:
                    break;
            }
        }

        result.notImplemented();
    }

    /**
     * Sends the error reply itself when it returns false, so a caller must return at once and not
     * reply a second time.
     */
    public final boolean checkPreconditions(MethodCall call, MethodChannel.Result result) {
        PhoneNumberAuthHelper helper = authHelper;
        boolean ready;
        if (helper == null) {
            result.error("UNAVAILABLE", "Plugin not initialized, call init first", null);
            ready = false;
        } else if (activity == null) {
            result.error("UNAVAILABLE", "Activity not attached", null);
            ready = false;
        } else {
            ready = true;
        }

        return ready;
    }

    /**
     * The helper is created before the app key is checked, so a call with a missing key still
     * leaves an initialised helper behind and only then replies INVALID_ARGUMENT.
     */
    public final void init(MethodCall call, final MethodChannel.Result result) {
        Context ctx = context;
        if (ctx == null) {
            result.error("UNAVAILABLE", "Context not attached", null);
        } else {
            // The listener is built first so that getInstance below receives it on the first call;
            // on later calls this same step swaps a fresh listener into the existing helper.
            this.setupTokenListener();
            if (authHelper == null) {
                Context appContext = context;
                Intrinsics.checkNotNull(appContext);
                authHelper = PhoneNumberAuthHelper.getInstance(appContext, tokenListener);
                PhoneNumberAuthHelper helper = authHelper;
                if (helper != null) {
                    // Runs only when the helper is first created; the boolean it returns is not
                    // used here.
                    helper.checkEnvAvailable(2);
                }
            }

            Object argument = call.arguments;
            // A non-String argument is treated like a missing one and leads to the
            // INVALID_ARGUMENT reply.
            if (!(argument instanceof String)) {
                argument = null;
            }

            String appKey = (String) argument;
            // Both null and "" are rejected.
            if (appKey != null && appKey.length() != 0) {

                PhoneNumberAuthHelper helper = authHelper;
                if (helper != null) {

                    helper.setAuthSDKInfo(appKey);
                }
                result.success(null);
            } else {
                result.error("INVALID_ARGUMENT", "appKey required", null);
            }
        }
    }

    public final void checkAvailable(MethodCall call, final MethodChannel.Result result) {
        if (!this.checkPreconditions(call, result)) {
            return;
        }

        PhoneNumberAuthHelper helper = authHelper;
        // Replies with the SDK's boolean; after checkPreconditions the helper is non-null, so the
        // false branch does not come up in practice.
        result.success(helper != null ? helper.checkEnvAvailable() : false);
    }

    /**
     * Does not reply at once: the reply is sent later from one of the two pre-login callbacks, so
     * the Dart future waits for the SDK.
     */
    public final void accelerateLogin(final MethodCall call, final MethodChannel.Result result) {
        if (!this.checkPreconditions(call, result)) {
            return;
        }

        PhoneNumberAuthHelper helper = authHelper;
        if (helper != null) {
            // Both callbacks may arrive off the UI thread. Replies go through runOnMainThread,
            // which puts them on the UI thread.
            helper.accelerateLoginPage(3, new PreLoginResultListener() {

                @Override
                public void onTokenFailed(String vendor, String code) {
                    Intrinsics.checkNotNullParameter(vendor, "vendor");
                    Intrinsics.checkNotNullParameter(code, "ret");
                    Log.d(TAG, "accelerateLogin => onTokenFailed: " + vendor + " " + code);
                    OneKeyPlugin.this.runOnMainThread(new Runnable() {

                        @Override
                        public final void run() {
                            // call.method is reused as the error code, and the SDK failure code travels
                            // as the details.
                            result.error(call.method, "accelerateLogin => onTokenFailed failed", code);
                        }
                    });
                }

                @Override
                public void onTokenSuccess(String vendor) {
                    Intrinsics.checkNotNullParameter(vendor, "vendor");
                    Log.d(TAG, "accelerateLogin => onTokenSuccess: " + vendor);
                    OneKeyPlugin.this.runOnMainThread(new Runnable() {

                        @Override
                        public final void run() {
                            result.success(vendor);
                        }
                    });
                }
            });
        }

    }

    /**
     * Replies success as soon as the SDK is asked to show the page; the actual login result
     * reaches Dart later as an "onAuthEvent" call, not as this reply.
     */
    public final void getLoginToken(MethodCall call, final MethodChannel.Result result) {
        if (!this.checkPreconditions(call, result)) {
            return;
        }

        Activity act = activity;
        if (act == null) {
            result.error("UNAVAILABLE", "Activity not attached", null);
        } else {
            Object argument = call.arguments;
            if (!(argument instanceof Map)) {
                argument = null;
            }

            // Null when Dart sent no map, and then configureAuthUi uses every default.
            Map map = (Map) argument;
            this.configureAuthUi(map);
            // Needed before every attempt because a failure callback detaches the listener from
            // the helper; without this, an attempt made after a failure would send no events.
            this.setupTokenListener();
            PhoneNumberAuthHelper helper = authHelper;
            if (helper != null) {

                helper.getLoginToken(act, 3000);
            }

            result.success(null);
        }
    }

    /**
     * Always replies success, even when the argument is not a Boolean or init has not run, in
     * which case nothing changes.
     */
    public final void setLoggerEnabled(MethodCall call, final MethodChannel.Result result) {
        Object argument = call.arguments;
        if (!(argument instanceof Boolean)) {
            argument = null;
        }

        Boolean enable = (Boolean) argument;
        if (enable != null) {
            PhoneNumberAuthHelper helper = authHelper;
            if (helper != null) {

                PnsReporter reporter = helper.getReporter();
                if (reporter != null) {

                    reporter.setLoggerEnable(enable);
                }
            }
        }

        result.success(null);
    }

    /**
     * Builds the listener that turns SDK token callbacks into "onAuthEvent" calls and attaches it
     * to the helper if one exists.
     */
    public final void setupTokenListener() {
        TokenResultListener listener = new TokenResultListener() {
            @Override
            public void onTokenFailed(String json) {
                Log.d(TAG, "onTokenFailed: " + json);

                try {

                    // Parsing errors are caught below and only logged, so Dart then gets no event
                    // for this failure.
                    TokenRet ret = TokenRet.fromJson(json);
                    // Failure events carry only code and msg, with no token key.
                    Map map = MapsKt.mapOf(TuplesKt.to("code", ret.getCode()), TuplesKt.to("msg", ret.getMsg()));
                    OneKeyPlugin.this.runOnMainThread(new Runnable() {

                        @Override
                        public final void run() {
                            MethodChannel ch = channel;
                            if (ch == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("channel");
                                ch = null;
                            }

                            ch.invokeMethod("onAuthEvent", map);

                            // Runs after the event is sent, in the same UI-thread task.
                            OneKeyPlugin.this.quitLoginPage();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "onTokenFailed error: ", e);
                }

                // Outside the try, so the listener is detached after every failure, even when
                // parsing failed; getLoginToken installs a new one.
                PhoneNumberAuthHelper helper = authHelper;
                if (helper != null) {

                    helper.setAuthListener(null);
                }
            }

            @Override
            public void onTokenSuccess(String json) {
                Log.d(TAG, "onTokenSuccess: " + json);

                try {
                    TokenRet ret = TokenRet.fromJson(json);
                    String code = ret.getCode();
                    if (code != null) {
                        // Only "600000" sends an event, with code, msg and token, and closes the
                        // page; "600001", "600024", any other code and a null code do nothing.
                        switch (code) {
                            case "600001":
                            case "600024":
                                // nothing to do for these codes
                                break;
                            case "600000":
                                Map map = MapsKt.mapOf(TuplesKt.to("code", ret.getCode()), TuplesKt.to("msg", ret.getMsg()), TuplesKt.to("token", ret.getToken()));
                                OneKeyPlugin.this.runOnMainThread(new Runnable() {

                                    @Override
                                    public final void run() {
                                        MethodChannel ch = channel;
                                        if (ch == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("channel");
                                            ch = null;
                                        }

                                        ch.invokeMethod("onAuthEvent", map);

                                        OneKeyPlugin.this.quitLoginPage();
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onTokenSuccess error: ", e);
                }

            }
        };
        tokenListener = listener;
        PhoneNumberAuthHelper helper = authHelper;
        if (helper != null) {

            // While the helper is null, as on the first init, nothing is attached here and the
            // listener reaches the SDK through getInstance instead.
            helper.setAuthListener(listener);
        }
    }

    /**
     * Reads six optional String entries; a missing map, a missing key or a non-String value all
     * fall back to the default, which is the fixed label for the two button texts and an empty
     * string for the privacy names and URLs.
     */
    public final void configureAuthUi(Map<String, ? extends Object> options) {
        Object loginBtnValue = options != null ? options.get("loginBtnText") : null;
        if (!(loginBtnValue instanceof String)) {
            loginBtnValue = null;
        }

        String loginBtnText = (String) loginBtnValue;
        if (loginBtnText == null) {
            loginBtnText = "本机号码一键登录";
        }

        Object changeBtnValue = options != null ? options.get("changeBtnText") : null;
        if (!(changeBtnValue instanceof String)) {
            changeBtnValue = null;
        }

        String changeBtnText = (String) changeBtnValue;
        if (changeBtnText == null) {
            changeBtnText = "其他手机号登录";
        }

        Object privacyOneNameValue = options != null ? options.get("privacyOneName") : null;
        if (!(privacyOneNameValue instanceof String)) {
            privacyOneNameValue = null;
        }

        String privacyOneName = (String) privacyOneNameValue;
        if (privacyOneName == null) {
            privacyOneName = "";
        }

        Object privacyOneUrlValue = options != null ? options.get("privacyOneUrl") : null;
        if (!(privacyOneUrlValue instanceof String)) {
            privacyOneUrlValue = null;
        }

        String privacyOneUrl = (String) privacyOneUrlValue;
        if (privacyOneUrl == null) {
            privacyOneUrl = "";
        }

        Object privacyTwoNameValue = options != null ? options.get("privacyTwoName") : null;
        if (!(privacyTwoNameValue instanceof String)) {
            privacyTwoNameValue = null;
        }

        String privacyTwoName = (String) privacyTwoNameValue;
        if (privacyTwoName == null) {
            privacyTwoName = "";
        }

        Object privacyTwoUrlValue = options != null ? options.get("privacyTwoUrl") : null;
        if (!(privacyTwoUrlValue instanceof String)) {
            privacyTwoUrlValue = null;
        }

        String privacyTwoUrl = (String) privacyTwoUrlValue;
        if (privacyTwoUrl == null) {
            privacyTwoUrl = "";
        }

        DisplayMetrics metrics = null;
        Context ctx = context;
        if (ctx != null) {
            Resources resources = ctx.getResources();
            if (resources != null) {
                metrics = resources.getDisplayMetrics();
            }
        }

        // Without display metrics, density becomes 1 and width 0, so screenWidthDp is 0 and the
        // alert button width below is 0 as well.
        float screenDensity = metrics != null ? metrics.density : 1.0F;
        int widthPixels = metrics != null ? metrics.widthPixels : 0;
        // screen width in dp
        int screenWidthDp = RangesKt.coerceAtLeast((int) (widthPixels / screenDensity), 0);
        // Loaded as a 20 dp square bitmap; when loading fails, the builder gets the resource name
        // as a path instead.
        Drawable navReturnDrawable = this.loadDrawable("nav_close", 20);
        // Single spaces used as the two connector texts between the privacy links.
        String privacyTextOne = " ";
        String privacyTextTwo = " ";
        AuthUIConfig.Builder builder = (new AuthUIConfig.Builder()).setStatusBarColor(Color.TRANSPARENT).setStatusBarHidden(false).setLightColor(true).setLogBtnToastHidden(true).setStatusBarUIFlag(1024).setWebNavColor(Color.WHITE).setWebNavTextColor(Color.BLACK).setNavColor(Color.TRANSPARENT).setNavText("").setNavReturnHidden(true);
        if (navReturnDrawable != null) {
            builder.setWebNavReturnImgDrawable(navReturnDrawable);
        } else {
            builder.setWebNavReturnImgPath("nav_close");
        }

        // The alert button width is the screen width in dp minus 70, which is the two 35 dp
        // horizontal margins, so 360 dp gives 290.
        builder.setNavHidden(false).setBottomNavColor(Color.TRANSPARENT).setLogoWidth(58).setLogoHeight(58).setLogoOffsetY(100).setLogoImgPath("logo_login").setSloganHidden(false).setSloganText("示例").setSloganOffsetY(165).setSloganTextColor(Color.BLACK).setSloganTextSizeDp(20).setNumberColor(Color.BLACK).setNumberSizeDp(26).setNumberTypeface(Typeface.DEFAULT_BOLD).setNumFieldOffsetY(261).setLogBtnText(loginBtnText).setLogBtnTextSizeDp(16).setLogBtnTextColor(Color.WHITE).setLogBtnOffsetY(357).setLogBtnMarginLeftAndRight(20).setLogBtnHeight(52).setLogBtnBackgroundPath("login_btn_bg").setSwitchAccText(changeBtnText).setSwitchAccTextColor(-6710887).setSwitchAccTextSizeDp(16).setSwitchOffsetY(420).setCheckBoxWidth(14).setCheckBoxHeight(14).setCheckedImgPath("login_check_box_hl").setUncheckedImgPath("login_check_box").setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").setAppPrivacyOne(privacyOneName, privacyOneUrl).setAppPrivacyTwo(privacyTwoName, privacyTwoUrl).setPrivacyConectTexts(new String[]{privacyTextOne, privacyTextTwo}).setPrivacyBefore("我已阅读并同意").setAppPrivacyColor(-6710887, -13679120).setPrivacyOffsetY_B(44).setLogBtnToastHidden(false).setPrivacyAlertIsNeedShow(true).setPrivacyAlertIsNeedAutoLogin(true).setPrivacyAlertMaskIsNeedShow(true).setPrivacyAlertAlignment(Gravity.BOTTOM).setPrivacyAlertHeight(228).setPrivacyAlertWidth(screenWidthDp).setPrivacyAlertCornerRadiusArray(new int[]{8, 8, 0, 0}).setPrivacyAlertCloseBtnShow(false).setPrivacyAlertBefore("根据国家相关规定，需要同意以下条款").setPrivacyAlertEnd("才能注册").setPrivacyAlertTitleContent("提示").setPrivacyAlertTitleTextSize(20).setPrivacyAlertTitleTypeface(Typeface.DEFAULT_BOLD).setPrivacyAlertTitleColor(Color.BLACK).setPrivacyAlertTitleOffsetY(20).setPrivacyAlertContentHorizontalMargin(40).setPrivacyAlertContentMarginTop(20).setPrivacyAlertContentAlignment(1).setPrivacyAlertContentTextSize(15).setPrivacyAlertContentBaseColor(-10066330).setPrivacyAlertContentColor(-13679120).setPrivacyAlertBtnContent("同意并继续").setPrivacyAlertBtnBackgroundImgPath("login_btn_bg").setPrivacyAlertBtnOffsetY(120).setPrivacyAlertBtnHorizontalMargin(35).setPrivacyAlertBtnWidth(RangesKt.coerceAtLeast(screenWidthDp - 70, 0)).setPrivacyAlertBtnHeigth(44).setPrivacyAlertBtnTextColor(Color.WHITE);
        // The config and the three page switches below are applied one after another, and each is
        // skipped when init has not run.
        PhoneNumberAuthHelper helper = authHelper;
        if (helper != null) {

            helper.setAuthUIConfig(builder.create());
        }

        helper = authHelper;
        if (helper != null) {

            helper.closeAuthPageReturnBack(true);
        }

        helper = authHelper;
        if (helper != null) {

            helper.expandAuthPageCheckedScope(true);
        }

        helper = authHelper;
        if (helper != null) {

            helper.setAuthPageUseDayLight(false);
        }

        Activity hostActivity;
        Context host;
        // Prefers the activity as the host for the extra view, falls back to the application
        // context, and returns without adding the view if neither exists.
        hostActivity = activity;
        if (hostActivity != null) {

            host = hostActivity;
        } else {

            host = context;
            if (context == null) {
                return;
            }
        }

        helper = this.authHelper;
        if (helper != null) {

            // Clears custom views registered by an earlier call before this call adds its own.
            helper.removeAuthRegisterViewConfig();
        }

        float density = host.getResources().getDisplayMetrics().density;
        // Converts 301 dp to pixels by truncation; at density 2.75 that is 827.75, stored as 827.
        int extraMarginTop = (int) (301 * density);
        TextView extraTextView = new TextView(host);
        extraTextView.setText("登录体验完整功能，新手机号将自动注册");
        extraTextView.setTextColor(-6710887);
        extraTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        extraTextView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = extraMarginTop;
        extraTextView.setLayoutParams(params);
        helper = this.authHelper;
        if (helper != null) {

            // The view goes into root view 0 under the key "number_desc", with
            // handleCustomInterface as its callback.
            AuthRegisterViewConfig config = (new AuthRegisterViewConfig.Builder()).setView(extraTextView).setRootViewId(0).setCustomInterface(OneKeyPlugin::handleCustomInterface).build();
            helper.addAuthRegistViewConfig("number_desc", config);
        }
    }

    /**
     * Returns null when there is no context, no drawable with that name (identifier 0), or the
     * decode fails; otherwise it returns a square drawable of dpSize dp.
     */
    public final Drawable loadDrawable(String name, int dpSize) {
        Context ctx = context;
        if (ctx == null) {
            return null;
        } else {
            Resources resources = ctx.getResources();
            int identifier = resources.getIdentifier(name, "drawable", ctx.getPackageName());
            if (identifier == 0) {
                return null;
            } else {
                // 20 dp at density 3.0 gives 60 px; the floor of 1 keeps the size valid at tiny
                // densities.
                int pixelSize = RangesKt.coerceAtLeast((int) (dpSize * resources.getDisplayMetrics().density), 1);
                Bitmap bitmap = BitmapFactory.decodeResource(resources, identifier);
                if (bitmap == null) {
                    return null;
                } else {
                    // Scales only when either side differs from the target, so a bitmap that
                    // already has the right size is used as decoded.
                    if (bitmap.getWidth() != pixelSize || bitmap.getHeight() != pixelSize) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, pixelSize, pixelSize, true);
                        Intrinsics.checkNotNull(bitmap);
                    }

                    return new BitmapDrawable(resources, bitmap);
                }
            }
        }
    }

    /**
     * Callback for the extra text view registered in configureAuthUi; its body is empty, so the
     * callback does nothing.
     */
    public static final void handleCustomInterface(Context context) {
    }

    /**
     * Closes the SDK's login page; before init it does nothing.
     */
    public final void quitLoginPage() {
        PhoneNumberAuthHelper helper = authHelper;
        if (helper != null) {

            helper.quitLoginPage();
        }
    }

    // runs on the UI thread: through the activity when one is attached, otherwise posted to the
    // main looper
    public final void runOnMainThread(Runnable action) {
        Activity target = activity;
        if (target != null) {

            target.runOnUiThread(action);
        } else {

            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    /**
     * Log tag for every Log call in this class.
     */
    @NotNull
    public static final String TAG = "OneKeyPlugin";

    /**
     * Static Companion instance with no members.
     */
    @NotNull
    public static final Companion Companion = new Companion();

    @Override
    public void onAttachedToEngine(@NotNull FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // The Dart side must use this same channel name, or its calls never reach onMethodCall.
        channel = new MethodChannel(binding.getBinaryMessenger(), "one_key_plugin");
        channel.setMethodCallHandler(this);
        // The application context, not an activity, so it remains valid for as long as the engine
        // is attached.
        context = binding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NotNull FlutterPluginBinding binding) {
        // Unregisters the handler, takes the token listener off the SDK's helper and drops the
        // context. authHelper is left as it is; init and getLoginToken set a listener again.
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel ch = channel;
        if (ch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            ch = null;
        }

        ch.setMethodCallHandler(null);
        PhoneNumberAuthHelper helper = authHelper;
        if (helper != null) {
            helper.setAuthListener(null);
        }
        context = null;
    }

    /**
     * Current Flutter activity, used to launch the login page and to reach the UI thread; null
     * while detached.
     */
    @Nullable
    public Activity activity;

    @Override
    public void onAttachedToActivity(@NotNull ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        activity = binding.getActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NotNull ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Replaces the activity that onDetachedFromActivityForConfigChanges left in place.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onDetachedFromActivity() {
        // Clears the activity, so later calls fail checkPreconditions and results are posted to
        // the main looper.
        activity = null;
    }

    /**
     * Holds no members.
     */
    public static final class Companion {

        public Companion() {
        }

    }
}
