/*
 * Contract for plugins attached by hand: a name, then a hook that receives the running engine.
 */
package app.flutterplugin

import io.flutter.embedding.engine.FlutterEngine

/**
 * A channel plugin that MainActivity attaches to the engine itself, after the generated ones.
 */
interface PluginBase {
    fun getPluginName(): String

    fun onAttachedToEngine(flutterEngine: FlutterEngine)
}
