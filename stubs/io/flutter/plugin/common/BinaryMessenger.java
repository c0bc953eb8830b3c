/*
 * Stand-in for the Flutter engine's messenger (no Flutter engine is served by a registry): a plain
 * in-process router. Calls and replies are handed over as objects on the main looper; no codec.
 */
package io.flutter.plugin.common;

/** One end of the in-process link between the Android side and the (absent) Dart side. */
public interface BinaryMessenger {

    /** Delivers the call to the handler set for the channel on the other end. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** Sets (or, with null, clears) the handler of calls that the other end sends on the channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
