/*
 * Stand-in for Flutter's DartExecutor (no Flutter engine is served by a registry). No Dart code
 * runs: the executor links two in-process ends, the Android side (this object, as the engine's
 * BinaryMessenger) and the Dart side (getDartMessenger()), which a start example or a test plays.
 * Each call is delivered on the main looper to the handler the other end set for its channel; a
 * channel with no handler there answers notImplemented, and a handler that throws answers
 * error("error", message, null), as the engine does.
 */
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    private static final class End implements BinaryMessenger {
        private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private End peer;

        @Override
        public void send(String channel, MethodCall call, MethodChannel.Result reply) {
            mainHandler.post(() -> {
                MethodChannel.MethodCallHandler handler = peer.handlers.get(channel);
                if (handler == null) {
                    reply.notImplemented();
                    return;
                }
                try {
                    handler.onMethodCall(call, reply);
                } catch (RuntimeException e) {
                    reply.error("error", e.getMessage(), null);
                }
            });
        }

        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    private final End androidSide = new End();
    private final End dartSide = new End();

    public DartExecutor() {
        androidSide.peer = dartSide;
        dartSide.peer = androidSide;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The Dart side's end: its channels call the Android handlers and receive their calls. */
    public BinaryMessenger getDartMessenger() {
        return dartSide;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        androidSide.send(channel, call, reply);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        androidSide.setMessageHandler(channel, handler);
    }
}
