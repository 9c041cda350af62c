/*
 * Stand-in for Flutter's MethodChannel: the handler is set on the messenger under the channel's
 * name, and a MethodCall from Dart is answered through Result to the Dart side's reply.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) ->
                handler.onMethodCall((MethodCall) message, reply::reply));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        /** Dart gets a null reply, as from a channel with no handler. */
        default void notImplemented() {
            success(null);
        }
    }
}
