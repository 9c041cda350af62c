/*
 * Exposes one "recorderManager" API to applets and dispatches its "method" field to start, pause,
 * resume or stop. Start first asks the applet scope manager for "scope.record", then
 * startRecording parses the "data" options and requests the Android RECORD_AUDIO permission,
 * passing the parsed options to GrantedCallback. Pause, resume and stop act on the AudioRecorder
 * from getInstance. Events for the applet are wrapped by sendEvent. The RecordManager built with
 * the activity is released both on stop and in onDestroy.
 */
package com.syvonix.mop.plugins.apis.media

import android.Manifest
import android.app.Activity
import android.content.Context
import android.util.Log
import com.syvonix.lib.applet.api.AppletApi
import com.syvonix.lib.applet.api.authDeny
import com.syvonix.lib.applet.api.fail
import com.syvonix.lib.applet.api.invalidScope
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletScopeRequestCallback
import com.syvonix.lib.applet.modules.permission.askForPermissions
import com.syvonix.mop.plugins.externallibs.recorderlib.recorder.AudioRecorder
import com.syvonix.mop.plugins.externallibs.recorderlib.recorder.RecordConfig
import com.syvonix.mop.plugins.util.io.file.FileUtils
import com.google.gson.JsonObject
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class RecordManagerPlugin(activity: Activity) : AppletApi(activity) {

    /**
     * Builds the plugin from a Context, which must be an Activity, or the cast throws.
     */
    constructor(context: Context) : this(context as Activity)

    override fun apis(): Array<String> {
        return arrayOf("recorderManager")
    }

    /**
     * The host must be a FinAppHomeActivity, because it is the permission request target and the
     * event channel that sendEvent uses.
     */
    internal val homeActivity = context as FinAppHomeActivity

    internal val recordManager =
        RecordManager(
            homeActivity
        )

    override fun invoke(appId: String, event: String, param: JSONObject, callback: ICallback) {
        val method = param.optString("method")
        val data = param.optJSONObject("data")
        // An unknown or missing method value falls through to onFail.
        when (method) {
            "start" -> {
                // Recording starts only after the scope request reports success. A refusal is
                // answered with authDeny naming the method.
                val scopeRequestCallback = object : AppletScopeRequestCallback {
                    override fun allow(success: Boolean) {
                        if (success)
                            startRecording(appId, data, callback)
                        else
                            authDeny(callback, method)
                    }
                }
                val manager = AppletScopeManager(context, appId)
                val scopeKey = "scope.record"
                val scopeBean = AppletScopeBean.getBean(context, scopeKey)

                // If no scope definition exists for the key, the call is rejected as an invalid
                // scope and the user is not prompted.
                if (scopeBean != null) {
                    manager.requestScope(scopeBean, scopeRequestCallback)
                } else {
                    invalidScope(callback, event)
                }
            }
            "pause" -> {
                pause(callback)
            }
            "resume" -> {
                resume(callback)
            }
            "stop" -> {
                stop(callback)
            }
            else -> {
                callback.onFail()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        recordManager.release()
    }

    /**
     * 停止录音
     */
    private fun stop(
        callback: ICallback
    ) {
        // The recorder is stopped before recordManager is released, and success is reported only
        // after both.
        AudioRecorder.getInstance().stop()
        recordManager.release()
        callback.onSuccess(JSONObject())
    }

    /**
     * 继续录音
     */
    private fun resume(
        callback: ICallback
    ) {
        AudioRecorder.getInstance().resume()
        callback.onSuccess(JSONObject())
        // The onResume event is sent after the call's own success callback, so the applet gets the
        // reply first. pause keeps the same order.
        sendEvent("onResume", JsonObject())
    }

    /**
     * 暂停录音
     */
    private fun pause(
        callback: ICallback
    ) {
        AudioRecorder.getInstance().pause()
        callback.onSuccess(JSONObject())
        sendEvent("onPause", JsonObject())
    }

    private fun startRecording(
        appId: String, data: JSONObject?,
        callback: ICallback
    ) {
        // A call with no data object gets a plain onFail. With data, each missing key takes the
        // default below, so no duration means 60000.
        if (data != null) {
            val duration = data.optInt("duration", 60000)
            // A duration of 0 or less is reported twice: as an onError event to listeners and as a
            // failure of this call.
            if (duration <= 0) {
                val json = JsonObject().apply {
                    addProperty("errMsg", "start:fail record fail")
                }
                sendEvent("onError", json)
                fail(
                    callback, "start:fail record fail"
                )
                return
            }

            val sampleRate = data.optInt("sampleRate", 8000)

            val numberOfChannels = data.optInt("numberOfChannels", 2)

            val encodeBitRate = data.optInt("encodeBitRate", 48000)

            val format = data.optString("format", "mp3")

            val frameSize = data.optLong("frameSize", 0L)

            // frameSize is read as a Long so that values past the Int range can be caught. For
            // example, 3000000000 fails here.
            if (frameSize > Int.MAX_VALUE) {
                fail(callback, "start:fail frameSize is greater than 2147483647")
                return
            }

            val audioSource = data.optString("audioSource", "auto")

            // The permission outcome is split over three callbacks. Only the granted one gets the
            // plugin, the appId and the parsed options. The denied and applet-disallowed callbacks get only
            // the call's callback.
            askForPermissions(homeActivity, Manifest.permission.RECORD_AUDIO)
                .onGranted(GrantedCallback(this, appId, sampleRate, numberOfChannels, encodeBitRate, audioSource,
                    format, duration, frameSize, callback))
                .onDenied(DeniedCallback(callback))
                .onDisallowByApplet(DisallowCallback(callback))
                .go()

            return
        }
        callback.onFail()
    }

    /**
     * Builds a relative path with appId as the directory, or returns null if that directory can't
     * be created or found. The name is tmp_record_ plus the current time as yyyyMMdd_HH_mm_ss,
     * then the format's extension. Two recordings for the same appId and format that start in the
     * same second therefore get the same path.
     */
    internal fun createRecordPath(
        appId: String,
        format: RecordConfig.AudioFormat
    ): String? {
        if (!FileUtils.createOrExistsDir(appId)) {
            Log.w("RecordManagerPlugin", "文件夹创建失败：$appId")
            return null
        }
        val formatter = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE)
        val fileName = String.format(
            Locale.getDefault(),
            "tmp_record_%s",
            FileUtils.getNowString(formatter)
        )
        return String.format(
            Locale.getDefault(),
            "%s/%s%s",
            appId,
            fileName,
            format.getExtension()
        )
    }

    /**
     * Wraps the payload as {method: eventName, data: payload} and posts it as a string on the home
     * activity's onRecorderManager subscription.
     */
    internal fun sendEvent(eventName: String, data: JsonObject) {
        val json = JsonObject().apply {
            addProperty("method", eventName)
            add("data", data)
        }
        homeActivity.serviceSubscribeCallbackHandler("onRecorderManager", json.toString(), 0, null)
    }
}
