/*
 * Forwards the recorder's error text to the applet as an onError event through plugin.sendEvent.
 * This is the same event shape startRecording uses for a bad duration. State changes are dropped.
 */
package com.syvonix.mop.plugins.apis.media

import com.syvonix.mop.plugins.externallibs.recorderlib.recorder.AudioRecorder
import com.syvonix.mop.plugins.externallibs.recorderlib.recorder.listener.RecordStateListener
import com.google.gson.JsonObject

class RecorderErrorListener(private val plugin: RecordManagerPlugin) : RecordStateListener {
    override fun onError(error: String?) {
        val json = JsonObject().apply {
            addProperty("errMsg", error)
        }
        plugin.sendEvent("onError", json)
    }

    override fun onStateChange(state: AudioRecorder.RecordState?) {
        // State changes are not forwarded to the applet
    }
}
