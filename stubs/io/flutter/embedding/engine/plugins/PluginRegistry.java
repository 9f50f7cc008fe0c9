// Stand-in for Flutter's io.flutter.embedding.engine.plugins.PluginRegistry: the engine's plugins.
package io.flutter.embedding.engine.plugins;

/**
 * Only add is offered here, while Flutter's registry also has get, has and remove.
 */
public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
