// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine: holds the Dart executor (its
// messenger) and the plugins, which get the engine's binding and, once one is attached, the
// activity.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngine {
    private final DartExecutor dartExecutor;
    private final Plugins plugins;
    private Activity activity;

    public FlutterEngine(Context context, BinaryMessenger messenger) {
        this.dartExecutor = new DartExecutor(messenger);
        this.plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Hands the activity to every ActivityAware plugin, now and when added later. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        for (FlutterPlugin plugin : plugins.all.values()) {
            plugins.attach(plugin);
        }
    }

    /**
     * This is always a full detach, whereas Flutter calls onDetachedFromActivityForConfigChanges
     * instead when the activity is recreated for a configuration change.
     */
    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins.all.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activity = null;
    }

    private final class Plugins implements PluginRegistry {
        final Map<Class<? extends FlutterPlugin>, FlutterPlugin> all = new LinkedHashMap<>();
        final FlutterPlugin.FlutterPluginBinding binding;

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        @Override
        public void add(FlutterPlugin plugin) {
            if (all.containsKey(plugin.getClass())) {
                return;
            }
            all.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(binding);
            attach(plugin);
        }

        void attach(FlutterPlugin plugin) {
            if (activity != null && plugin instanceof ActivityAware) {
                final Activity current = activity;
                ((ActivityAware) plugin).onAttachedToActivity(() -> current);
            }
        }
    }
}
