/*
 * Stand-in for Flutter's BinaryMessenger: messages are plain objects, with no codecs.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, Object message);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
