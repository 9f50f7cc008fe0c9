/*
 * Turns a Remote into typed connection settings: heartbeat becomes milliseconds, port becomes an
 * int and ip is copied as it is. Timeout constants in milliseconds are offered for connection
 * code. Setters let any value be changed after construction.
 */
package com.dranoro.xingjing.imbase.socket;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a network route configuration.
 * Contains connection details such as ip, port, heartbeat and timeout values.
 */
public final class Route {

    /**
     * In milliseconds these are 30 s connect, 20 s heartbeat, 10 s response and 5 min read.
     */
    public static final int CONNECT_TIMEOUT = 30 * 1000;
    public static final int HEARTBEAT_TIMEOUT = 20 * 1000;
    public static final int RESPONSE_TIMEOUT = 10 * 1000;
    public static final int READ_TIMEOUT = 5 * 60 * 1000;

    private int port;
    @Nullable
    private String ip;
    private long heartbeat;

    /**
     * Used, in seconds, when heart is empty, so 180 becomes 180000 ms.
     */
    private static final int DEFAULT_HEARTBEAT_INTERVAL = 180;

    @NotNull
    public static final Companion Companion = new Companion(null);

    public Route(@NotNull Remote remote) {
        Intrinsics.checkNotNullParameter(remote, "remote");

        // A non-numeric heart or port makes Integer.parseInt throw NumberFormatException out of
        // the constructor. For example, heart "60" gives a heartbeat of 60000 ms.
        int heartbeatValue = TextUtils.isEmpty(remote.heart)
                ? DEFAULT_HEARTBEAT_INTERVAL
                : Integer.parseInt(remote.heart);

        this.heartbeat = TimeUnit.SECONDS.toMillis(heartbeatValue);
        this.ip = remote.ip;

        String portString = remote.port;
        // An empty port leaves port at its default of 0.
        if (!TextUtils.isEmpty(portString)) {
            this.port = Integer.parseInt(portString);
        }
    }

    public static final class Companion {
        private Companion() {}
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final long getHeartbeat() {
        return this.heartbeat;
    }

    @Nullable
    public final String getIp() {
        return this.ip;
    }

    public final int getPort() {
        return this.port;
    }

    public final void setHeartbeat(long heartbeat) {
        this.heartbeat = heartbeat;
    }

    public final void setIp(@Nullable String ip) {
        this.ip = ip;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    @Override
    @NotNull
    public String toString() {
        return "Route{heartbeat=" + this.heartbeat + ", ip=" + this.ip + ", port=" + this.port + "}";
    }
}
