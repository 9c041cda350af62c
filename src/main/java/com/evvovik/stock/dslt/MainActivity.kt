/*
 * Hosts the Flutter screen and captures an offline push payload from the launch intent. onCreate
 * registers an event channel, extracts the payload and stores it in the FlutterSharedPreferences
 * file under the key prefix that the shared_preferences plugin uses, then finishes launches that
 * are not the task root. configureFlutterEngine wires up the method channel.
 */
package com.evvovik.stock.dslt

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import org.json.JSONException
import org.json.JSONObject

class MainActivity : FlutterActivity() {
    private var eventSink: EventChannel.EventSink? = null

    private var channelName: String = "plugins.flutter.io/FlutterEventPlugin"

    override fun onResume() {
        super.onResume()
        flutterEngine!!.lifecycleChannel.appIsResumed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onInitEventChannel()
        flutterEngine?.plugins?.add(FlutterEventPlugin())
        // The payload is stored before the isTaskRoot check, so a launch that is finished at once
        // still keeps its payload; commit writes synchronously.
        val offonlinedata = getOffOnlinePushData()
        if (!TextUtils.isEmpty(offonlinedata)) {
            val spf = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            val edit = spf.edit()
            edit.putString("flutter.offline_jpush_data", offonlinedata)
            edit.commit()
        }
        // A launch into an existing task closes itself instead of adding another Flutter screen on
        // top.
        if (!isTaskRoot) {
            finish()
            return
        }
    }



    private fun onInitEventChannel() {
        val messenger = flutterEngine?.dartExecutor?.binaryMessenger
        val eventChannel = EventChannel(messenger, channelName)
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eventSink = events
            }


            override fun onCancel(arguments: Any?) {
                Log.w("android","eventchannel--cancle")
            }
        })
    }

    private fun getOffOnlinePushData(): String {
        var offOnline = ""
        val uri = intent!!.data
        var tmpOffOnline = uri?.toString()
        val bundle = intent!!.extras
        if (TextUtils.isEmpty(tmpOffOnline) && bundle != null) {
            tmpOffOnline = bundle.getString("JMessageExtra")
        }
        //获取离线消息,以dsltapp或https开头的不做处理,其余按json解析
        if (!TextUtils.isEmpty(tmpOffOnline) &&
            !tmpOffOnline!!.startsWith("dsltapp") &&
            !tmpOffOnline.startsWith("https")
        ) {
            // The text goes through JSONObject and back to a string; input that isn't valid JSON is
            // skipped. Example: extra {"a":1} returns {"a":1}; when nothing usable is found the
            // result is "".
            try {
                val jsonObject = JSONObject(tmpOffOnline)
                offOnline = jsonObject.toString()
            } catch (e: JSONException) {
            }
        }
        return offOnline
    }

    private fun showMessage(str: String?) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val binaryMessenger: BinaryMessenger = flutterEngine.dartExecutor.binaryMessenger
        // The constructor registers the object as the handler on the messenger, which keeps it
        // reachable.
        MethodChannel(binaryMessenger, getContext())
    }
}
