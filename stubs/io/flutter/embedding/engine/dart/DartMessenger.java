// Stand-in for the Flutter engine's messenger: joins the native channels to the Dart side, which
// the example (or a test) plays. Dart's calls go to the handler set for their channel; native
// calls go to the Dart side, and are dropped while none is set.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.ConcurrentHashMap;

public class DartMessenger implements BinaryMessenger {
    /** The Dart side: gets every call that native code makes on any channel. */
    public interface DartSide {
        void onNativeCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    private final ConcurrentHashMap<String, Handler> handlers = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /** Dart calls native code on `channel`; an unhandled channel answers not implemented. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result reply) {
        Handler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            // The handler runs at once on the caller's thread, whereas Flutter runs incoming
            // messages on the platform (main) thread.
            handler.onMessage(call, reply);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        DartSide side = dartSide;
        if (side != null) {
            side.onNativeCall(channel, call, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, Handler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
