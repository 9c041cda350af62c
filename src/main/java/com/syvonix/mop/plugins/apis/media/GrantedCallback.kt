/*
 * Starts the recording once RECORD_AUDIO is granted: the format name picks the file format, the
 * file goes to a folder of the applet's in the cache dir, and the recorder's errors reach the
 * applet through RecorderErrorListener. It answers the call and sends onStart, then
 * onFrameRecorded for each frame and onStop when the recording ends, by stop or by its duration.
 */
package com.syvonix.mop.plugins.apis.media

import android.media.MediaRecorder
import com.google.gson.JsonObject
import com.syvonix.lib.applet.api.fail
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.mop.plugins.externallibs.recorderlib.recorder.AudioRecorder
import com.syvonix.mop.plugins.externallibs.recorderlib.recorder.RecordConfig
import org.json.JSONObject
import java.io.File
import java.util.Base64

class GrantedCallback(
    private val plugin: RecordManagerPlugin,
    private val appId: String,
    private val sampleRate: Int,
    private val numberOfChannels: Int,
    private val encodeBitRate: Int,
    private val audioSource: String,
    private val format: String,
    private val duration: Int,
    private val frameSize: Long,
    private val callback: ICallback
) : () -> Unit {

    override fun invoke() {
        val audioFormat = RecordConfig.AudioFormat.values().firstOrNull { it.name.equals(format, true) }
            ?: RecordConfig.AudioFormat.MP3
        val recordManager = plugin.recordManager
        val path = plugin.createRecordPath(recordManager.recordDir(appId), audioFormat)
        if (path == null) {
            fail(callback, "start:fail record fail")
            return
        }
        recordManager.begin(duration, frameSize) { frame, isLastFrame ->
            plugin.sendEvent("onFrameRecorded", JsonObject().apply {
                addProperty("frameBuffer", Base64.getEncoder().encodeToString(frame))
                addProperty("isLastFrame", isLastFrame)
            })
        }
        callback.onSuccess(JSONObject())
        plugin.sendEvent("onStart", JsonObject())
        val config = RecordConfig(audioFormat, sampleRate, numberOfChannels, encodeBitRate, audioSourceOf(audioSource))
        AudioRecorder.getInstance().start(path, config, RecorderErrorListener(plugin),
            object : AudioRecorder.RecordDataListener {
                override fun onData(data: ByteArray, recordedMs: Long) = recordManager.onData(data, recordedMs)

                override fun onFinish(file: File, durationMs: Long) {
                    recordManager.finish()
                    plugin.sendEvent("onStop", JsonObject().apply {
                        addProperty("tempFilePath", file.absolutePath)
                        addProperty("duration", durationMs)
                        addProperty("fileSize", file.length())
                    })
                }
            })
    }

    private fun audioSourceOf(name: String): Int = when (name) {
        "mic", "buildInMic", "headsetMic" -> MediaRecorder.AudioSource.MIC
        "camcorder" -> MediaRecorder.AudioSource.CAMCORDER
        "voice_communication" -> MediaRecorder.AudioSource.VOICE_COMMUNICATION
        "voice_recognition" -> MediaRecorder.AudioSource.VOICE_RECOGNITION
        else -> MediaRecorder.AudioSource.DEFAULT
    }
}
