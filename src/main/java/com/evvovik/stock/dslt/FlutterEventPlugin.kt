/*
 * Bridges native code to Dart over an event channel. Attaching to the engine registers the channel
 * and keeps the application context, Dart subscribing hands over a sink, and sendContent then
 * shows a toast and pushes the string into that sink. All of this state lives in the companion, so
 * every instance shares one channel, one sink and one context.
 */
package com.evvovik.stock.dslt

import android.content.Context
import android.widget.Toast
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel

class FlutterEventPlugin : FlutterPlugin, EventChannel.StreamHandler {
    private var channelName = "plugins.flutter.io/FlutterEventPlugin"
    companion object {
        private var eventChannel: EventChannel? = null
        private var eventSink: EventChannel.EventSink? = null
        private var context: Context? = null
        /**
         * With no Dart listener, the string is only shown as a toast and nothing is sent.
         */
        fun sendContent(content: String) {
            showMessage(content)
            if(eventSink != null){
                eventSink?.success(content)
            }
        }

        fun showMessage(str: String) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
        FlutterEventPlugin.eventSink = eventSink
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, channelName)
        eventChannel?.setStreamHandler(this)
        FlutterEventPlugin.context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        eventChannel?.setStreamHandler(null)
        eventChannel = null
    }
}
