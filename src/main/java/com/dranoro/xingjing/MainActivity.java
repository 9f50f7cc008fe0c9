/*
 * Hosts the Flutter UI and wires native plugins into its engine. One XcImPlugin lives in a static
 * field, so every MainActivity instance attaches the same object, reachable through
 * getChannelPlugin() or Companion.getPlugin(). Each activity builds its own plugin list and
 * attaches each entry once the engine is configured. onCreate and onNewIntent both pass their
 * intent to postClickedPush, which reports a tapped push message to Push.
 */
package com.dranoro.xingjing;

import android.content.Intent;
import android.os.Bundle;

import cn.melsania.push.Push;
import cn.melsania.push.PushMessage;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.collections.CollectionsKt;

import app.flutterplugin.PluginBase;
import app.flutterplugin.NativeServicePlugin;
import app.flutterplugin.XcImPlugin;

public final class MainActivity extends FlutterActivity {
    @NotNull
    public static final XcImPlugin channelPlugin = new XcImPlugin();

    @NotNull
    public static final Companion Companion = new Companion();

    /**
     * Built per instance: a new NativeServicePlugin each time plus the shared channel plugin,
     * attached in this order.
     */
    @NotNull
    public final ArrayList<PluginBase> plugins = CollectionsKt.arrayListOf(new PluginBase[]{new NativeServicePlugin(), MainActivity.channelPlugin});

    public static final class Companion {
        public Companion() {
        }

        @NotNull
        public final XcImPlugin getPlugin() {
            return MainActivity.getChannelPlugin();
        }
    }

    @NotNull
    public static final XcImPlugin getChannelPlugin() {
        return channelPlugin;
    }

    // Hands the engine to every registered plugin after the default setup.
    @Override
    public void configureFlutterEngine(@NotNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        Iterator<PluginBase> iterator = this.plugins.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAttachedToEngine(flutterEngine);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        postClickedPush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers intents delivered to an activity that already exists, which do not pass through
        // onCreate again.
        postClickedPush(intent);
    }

    // From Android 12 a notification tap opens this activity with the push under "p_m_extra_data".
    private void postClickedPush(@Nullable Intent intent) {
        PushMessage message = intent == null ? null : intent.getParcelableExtra("p_m_extra_data");
        if (message != null) {
            // With the extra removed, a later call with the same Intent object finds no message
            // and posts nothing.
            intent.removeExtra("p_m_extra_data");
            message.clickTime = System.currentTimeMillis();
            Push.getInstance().post(3, message.channel, message);
        }
    }
}
