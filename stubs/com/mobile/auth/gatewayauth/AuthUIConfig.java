// Stand-in for the phone-number auth SDK's AuthUIConfig: the look of the login page, built by its
// Builder. The stand-in keeps every setting by name; the helper reads the images it names.
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import java.util.HashMap;
import java.util.Map;

public class AuthUIConfig {
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    /** A setting by its setter's name less "set", e.g. "logoImgPath"; null when not set. */
    public Object get(String name) {
        // The SDK's AuthUIConfig has a typed getter for each setting instead; this lookup by name
        // exists only in this stub.
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }

        public Builder setAppPrivacyColor(int baseColor, int color) { return put("appPrivacyColor", new int[]{baseColor, color}); }
        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", new String[]{name, url}); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("appPrivacyTwo", new String[]{name, url}); }
        public Builder setBottomNavColor(int value) { return put("bottomNavColor", value); }
        public Builder setCheckBoxHeight(int value) { return put("checkBoxHeight", value); }
        public Builder setCheckBoxWidth(int value) { return put("checkBoxWidth", value); }
        public Builder setCheckedImgPath(String value) { return put("checkedImgPath", value); }
        public Builder setLightColor(boolean value) { return put("lightColor", value); }
        public Builder setLogBtnBackgroundPath(String value) { return put("logBtnBackgroundPath", value); }
        public Builder setLogBtnHeight(int value) { return put("logBtnHeight", value); }
        public Builder setLogBtnMarginLeftAndRight(int value) { return put("logBtnMarginLeftAndRight", value); }
        public Builder setLogBtnOffsetY(int value) { return put("logBtnOffsetY", value); }
        public Builder setLogBtnText(String value) { return put("logBtnText", value); }
        public Builder setLogBtnTextColor(int value) { return put("logBtnTextColor", value); }
        public Builder setLogBtnTextSizeDp(int value) { return put("logBtnTextSizeDp", value); }
        public Builder setLogBtnToastHidden(boolean value) { return put("logBtnToastHidden", value); }
        public Builder setLogoHeight(int value) { return put("logoHeight", value); }
        public Builder setLogoImgPath(String value) { return put("logoImgPath", value); }
        public Builder setLogoOffsetY(int value) { return put("logoOffsetY", value); }
        public Builder setLogoWidth(int value) { return put("logoWidth", value); }
        public Builder setNavColor(int value) { return put("navColor", value); }
        public Builder setNavHidden(boolean value) { return put("navHidden", value); }
        public Builder setNavReturnHidden(boolean value) { return put("navReturnHidden", value); }
        public Builder setNavText(String value) { return put("navText", value); }
        public Builder setNumFieldOffsetY(int value) { return put("numFieldOffsetY", value); }
        public Builder setNumberColor(int value) { return put("numberColor", value); }
        public Builder setNumberSizeDp(int value) { return put("numberSizeDp", value); }
        public Builder setNumberTypeface(Typeface value) { return put("numberTypeface", value); }
        public Builder setPrivacyAlertAlignment(int value) { return put("privacyAlertAlignment", value); }
        public Builder setPrivacyAlertBefore(String value) { return put("privacyAlertBefore", value); }
        public Builder setPrivacyAlertBtnBackgroundImgPath(String value) { return put("privacyAlertBtnBackgroundImgPath", value); }
        public Builder setPrivacyAlertBtnContent(String value) { return put("privacyAlertBtnContent", value); }
        public Builder setPrivacyAlertBtnHeigth(int value) { return put("privacyAlertBtnHeigth", value); }
        public Builder setPrivacyAlertBtnHorizontalMargin(int value) { return put("privacyAlertBtnHorizontalMargin", value); }
        public Builder setPrivacyAlertBtnOffsetY(int value) { return put("privacyAlertBtnOffsetY", value); }
        public Builder setPrivacyAlertBtnTextColor(int value) { return put("privacyAlertBtnTextColor", value); }
        public Builder setPrivacyAlertBtnWidth(int value) { return put("privacyAlertBtnWidth", value); }
        public Builder setPrivacyAlertCloseBtnShow(boolean value) { return put("privacyAlertCloseBtnShow", value); }
        public Builder setPrivacyAlertContentAlignment(int value) { return put("privacyAlertContentAlignment", value); }
        public Builder setPrivacyAlertContentBaseColor(int value) { return put("privacyAlertContentBaseColor", value); }
        public Builder setPrivacyAlertContentColor(int value) { return put("privacyAlertContentColor", value); }
        public Builder setPrivacyAlertContentHorizontalMargin(int value) { return put("privacyAlertContentHorizontalMargin", value); }
        public Builder setPrivacyAlertContentMarginTop(int value) { return put("privacyAlertContentMarginTop", value); }
        public Builder setPrivacyAlertContentTextSize(int value) { return put("privacyAlertContentTextSize", value); }
        public Builder setPrivacyAlertCornerRadiusArray(int[] value) { return put("privacyAlertCornerRadiusArray", value); }
        public Builder setPrivacyAlertEnd(String value) { return put("privacyAlertEnd", value); }
        public Builder setPrivacyAlertHeight(int value) { return put("privacyAlertHeight", value); }
        public Builder setPrivacyAlertIsNeedAutoLogin(boolean value) { return put("privacyAlertIsNeedAutoLogin", value); }
        public Builder setPrivacyAlertIsNeedShow(boolean value) { return put("privacyAlertIsNeedShow", value); }
        public Builder setPrivacyAlertMaskIsNeedShow(boolean value) { return put("privacyAlertMaskIsNeedShow", value); }
        public Builder setPrivacyAlertTitleColor(int value) { return put("privacyAlertTitleColor", value); }
        public Builder setPrivacyAlertTitleContent(String value) { return put("privacyAlertTitleContent", value); }
        public Builder setPrivacyAlertTitleOffsetY(int value) { return put("privacyAlertTitleOffsetY", value); }
        public Builder setPrivacyAlertTitleTextSize(int value) { return put("privacyAlertTitleTextSize", value); }
        public Builder setPrivacyAlertTitleTypeface(Typeface value) { return put("privacyAlertTitleTypeface", value); }
        public Builder setPrivacyAlertWidth(int value) { return put("privacyAlertWidth", value); }
        public Builder setPrivacyBefore(String value) { return put("privacyBefore", value); }
        public Builder setPrivacyConectTexts(String[] value) { return put("privacyConectTexts", value); }
        public Builder setPrivacyOffsetY_B(int value) { return put("privacyOffsetY_B", value); }
        public Builder setSloganHidden(boolean value) { return put("sloganHidden", value); }
        public Builder setSloganOffsetY(int value) { return put("sloganOffsetY", value); }
        public Builder setSloganText(String value) { return put("sloganText", value); }
        public Builder setSloganTextColor(int value) { return put("sloganTextColor", value); }
        public Builder setSloganTextSizeDp(int value) { return put("sloganTextSizeDp", value); }
        public Builder setStatusBarColor(int value) { return put("statusBarColor", value); }
        public Builder setStatusBarHidden(boolean value) { return put("statusBarHidden", value); }
        public Builder setStatusBarUIFlag(int value) { return put("statusBarUIFlag", value); }
        public Builder setSwitchAccText(String value) { return put("switchAccText", value); }
        public Builder setSwitchAccTextColor(int value) { return put("switchAccTextColor", value); }
        public Builder setSwitchAccTextSizeDp(int value) { return put("switchAccTextSizeDp", value); }
        public Builder setSwitchOffsetY(int value) { return put("switchOffsetY", value); }
        public Builder setUncheckedImgPath(String value) { return put("uncheckedImgPath", value); }
        public Builder setVendorPrivacyPrefix(String value) { return put("vendorPrivacyPrefix", value); }
        public Builder setVendorPrivacySuffix(String value) { return put("vendorPrivacySuffix", value); }
        public Builder setWebNavColor(int value) { return put("webNavColor", value); }
        public Builder setWebNavReturnImgDrawable(Drawable value) { return put("webNavReturnImgDrawable", value); }
        public Builder setWebNavReturnImgPath(String value) { return put("webNavReturnImgPath", value); }
        public Builder setWebNavTextColor(int value) { return put("webNavTextColor", value); }
    }
}
