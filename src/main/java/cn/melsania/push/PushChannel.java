/*
 * Source-only string constants naming the push channels; the @StringDef lets lint check that
 * String values annotated with PushChannel are one of these.
 */
package cn.melsania.push;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        PushChannel.FCM,
        PushChannel.WM_PULL,
        PushChannel.Xiaomi,
        PushChannel.Huawei,
        PushChannel.Honor,
        PushChannel.Vivo,
        PushChannel.OPPO,
        PushChannel.Meizu,
        PushChannel.Getui,
        PushChannel.ZY,
        PushChannel.XmThrough})
@Retention(RetentionPolicy.SOURCE)
public @interface PushChannel {

    // These strings are matched against provider names and message channels in Push.
    String ZY = "zy";
    String WM_PULL = "work_pull";
    String FCM = "fcm";
    String Huawei = "hw";
    String Xiaomi = "mi";
    String OPPO = "op";
    String Vivo = "vivo";
    String Honor = "honor";
    String Meizu = "mz";
    String Getui = "gt";
    String XmThrough = "ma";// 小米透传通道
}
