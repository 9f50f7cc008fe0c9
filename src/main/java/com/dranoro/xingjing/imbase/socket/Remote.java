/*
 * Gson-mapped holder for a server-supplied socket endpoint, with heartbeat seconds, ip and port as
 * nullable strings, and @Keep keeps the fields for reflection.
 */
package com.dranoro.xingjing.imbase.socket;

import androidx.annotation.Keep;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.Nullable;

import com.google.gson.annotations.SerializedName;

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
