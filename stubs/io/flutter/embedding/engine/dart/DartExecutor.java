/*
 * Stand-in for Flutter's DartExecutor and its BinaryMessenger. Messages are plain objects (no
 * codecs). Native handlers are kept by channel name, a later one replacing the earlier; the Dart
 * side is played by whoever calls the dart* methods.
 */
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** A message from native code to Dart; dropped when Dart has no handler for the channel. */
    @Override
    public void send(String channel, Object message) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        if (handler != null) handler.onMessage(message, reply -> { });
    }

    /** The Dart side sends a message to the native handler of the channel; no handler replies null. */
    public void dartSend(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler != null) handler.onMessage(message, reply);
        else reply.reply(null);
    }

    /** The Dart side handles what native code sends on the channel (null stops). */
    public void setDartHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) dartHandlers.remove(channel);
        else dartHandlers.put(channel, handler);
    }

    /** The Dart side listens to an event channel, as a stream subscription does. */
    public void dartListen(String channel, BinaryMessageHandler events) {
        setDartHandler(channel, events);
        dartSend(channel, new MethodCall("listen", null), reply -> { });
    }

    public void dartCancel(String channel) {
        setDartHandler(channel, null);
        dartSend(channel, new MethodCall("cancel", null), reply -> { });
    }
}
