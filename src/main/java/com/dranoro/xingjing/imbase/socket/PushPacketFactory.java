/*
 * Builds protobuf Push.Packet messages for the socket: an ACK with a message id and business type,
 * a HEART packet with only its type, and a SYN handshake. The SYN carries the install id, app id,
 * client version and client type android, plus auth and member id only when an auth token exists.
 * The public methods pass straight to private builders and keep no state between calls.
 */
package com.dranoro.xingjing.imbase.socket;

import android.text.TextUtils;

import com.dranoro.xingjing.imbase.socket.proto.Push;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.account.AppInfo;

import app.datastore.DeviceIdFactory;

public final class PushPacketFactory {

    @NotNull
    public static final PushPacketFactory INSTANCE = new PushPacketFactory();

    @NotNull
    private static final String APP_ID = "YOUR_APP_ID";

    @NotNull
    private static final String CLIENT = "android";

    @NotNull
    private static final String APP_VERSION;

    private PushPacketFactory() {
    }

    static {
        APP_VERSION = "1.4.1";
    }

    private final Push.Packet createAck(long msgId, int bizType) {
        Push.Packet.Builder builder = Push.Packet.newBuilder()
                .setType(Push.Packet.PacketType.ACK)
                .setAckMsgId(msgId)
                .setBizType(bizType);
        Push.Packet build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    private final Push.Packet createHeartBeat() {
        Push.Packet.Builder builder = Push.Packet.newBuilder()
                .setType(Push.Packet.PacketType.HEART);
        Push.Packet build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    /**
     * Returns null while no device id is available, so callers of sync must handle a missing
     * packet. Whether memId is sent depends only on auth being non-empty, not on the member id's
     * value.
     */
    private final Push.Packet createSync() {
        String didSync = DeviceIdFactory.INSTANCE.getDidSync();
        if (TextUtils.isEmpty(didSync)) {
            return null;
        }
        Push.Packet.Builder builder = Push.Packet.newBuilder()
                .setType(Push.Packet.PacketType.SYN)
                .setInstallId(didSync)
                .setAppId(APP_ID)
                .setClientVer(APP_VERSION)
                .setClientType(CLIENT);
        AppInfo appInfo = AppInfo.INSTANCE;
        String auth = appInfo.getAuth();
        if (!TextUtils.isEmpty(auth)) {
            builder.setAuth(auth);
            builder.setMemId(appInfo.getMemId());
        }
        return builder.build();
    }

    @NotNull
    public final Push.Packet ack(long msgId, int bizType) {
        return createAck(msgId, bizType);
    }

    @NotNull
    public final Push.Packet heart() {
        return createHeartBeat();
    }

    @Nullable
    public final Push.Packet sync() {
        return createSync();
    }
}
