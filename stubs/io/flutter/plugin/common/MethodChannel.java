// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel: a named channel over a
// BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        // The call is sent on the calling thread without any check, whereas Flutter requires the
        // platform thread for this.
        messenger.send(name, new MethodCall(method, arguments), callback);
    }

    /** As in Flutter, an exception that the handler throws is answered as an "error" reply. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (call, reply) -> {
            try {
                handler.onMethodCall(call, reply);
            } catch (RuntimeException e) {
                reply.error("error", e.getMessage(), null);
            }
        });
    }
}
