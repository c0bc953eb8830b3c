/*
 * Stand-in for Flutter's MethodChannel (no Flutter engine is served by a registry): a named
 * channel on a BinaryMessenger. The same class serves the Android side and the Dart side's part,
 * played by a start example or a test through DartExecutor.getDartMessenger().
 */
package io.flutter.plugin.common;

public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private static final Result NO_REPLY = new Result() {
        @Override public void success(Object result) { }
        @Override public void error(String errorCode, String errorMessage, Object errorDetails) { }
        @Override public void notImplemented() { }
    };

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? NO_REPLY : callback);
    }
}
