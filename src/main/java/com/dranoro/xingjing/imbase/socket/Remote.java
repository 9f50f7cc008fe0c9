package com.dranoro.xingjing.imbase.socket;

import androidx.annotation.Keep;

import km.JvmField;

import org.jetbrains.annotations.Nullable;

import sf.SerializedName;

/**
 * Fields are bound by their serialized names. All of them arrive as strings, and Route parses
 * heart and port.
 */
@Keep
public final class Remote {
    @SerializedName("heart")
    @JvmField
    @Nullable
    public String heart;
    @SerializedName("ip")
    @JvmField
    @Nullable
    public String ip;
    @SerializedName("port")
    @JvmField
    @Nullable
    public String port;
}
