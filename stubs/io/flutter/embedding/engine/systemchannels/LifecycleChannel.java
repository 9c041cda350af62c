/*
 * Stand-in for Flutter's LifecycleChannel: sends the lifecycle state to Dart on flutter/lifecycle.
 */
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;

public class LifecycleChannel {
    private final BinaryMessenger messenger;

    public LifecycleChannel(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    public void appIsResumed() {
        messenger.send("flutter/lifecycle", "AppLifecycleState.resumed");
    }
}
