/*
 * Handles Dart calls on the named method channel. The constructor registers the object as the
 * handler, so creating it is enough to start receiving calls. Only setHuaweiPushAuto is acted on,
 * and it switches HMS push auto-initialisation on or off from the isAuto argument and answers
 * null; any other method is answered as not implemented.
 */
package com.evvovik.stock.dslt

import android.content.Context
import android.os.Build
import com.huawei.hms.push.HmsMessaging
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import java.util.Locale

class MethodChannel: io.flutter.plugin.common.MethodChannel.MethodCallHandler {
    private var channel: io.flutter.plugin.common.MethodChannel
    private var context: Context
    constructor(messenger: BinaryMessenger, context: Context) {
        this.channel = io.flutter.plugin.common.MethodChannel(messenger, "com.evvovik.stock.dslt.flutter.io/MethodChannel")
        channel.setMethodCallHandler(this)
        this.context = context
    }
    override fun onMethodCall(call: MethodCall, result: io.flutter.plugin.common.MethodChannel.Result) {
        if(call.method == "setHuaweiPushAuto"){
            // Uppercasing with Locale.ROOT makes the brand match independent of the device locale
            // and of letter case.
            val brand = Build.BRAND.uppercase(Locale.ROOT)
            //只处理华为手机
            if(brand.contains("HUAWEI")){
                val auto = call.argument<Boolean>("isAuto")
                // A missing isAuto argument leaves the setting unchanged.
                if (auto != null) {
                    HmsMessaging.getInstance(context).setAutoInitEnabled(auto)
                }
            }
            result.success(null)
        } else {
            result.notImplemented()
        }

    }

}
