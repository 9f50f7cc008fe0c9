// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger: carries method calls between
// the native side and the Dart side, which the example plays.
package io.flutter.plugin.common;

/**
 * This passes MethodCall objects, whereas Flutter's messenger sends encoded ByteBuffers.
 */
public interface BinaryMessenger {
    /** Receives what Dart sends on one channel. */
    interface Handler {
        void onMessage(MethodCall call, MethodChannel.Result reply);
    }

    /** Native code calls Dart: `reply` gets Dart's answer, or nothing when it is null. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    void setMessageHandler(String channel, Handler handler);
}
