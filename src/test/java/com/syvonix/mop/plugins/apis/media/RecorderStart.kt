/*
 * Runs the recorderManager plug-in once through start, pause, resume and stop, with a microphone
 * that gives a 440 Hz sine in real time and every recording option taken from -D properties. It
 * prints each call's answer, each event, and the size and first 16 bytes of the recorded file,
 * asserting nothing.
 */
package com.syvonix.mop.plugins.apis.media

import android.Manifest
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.FinAppHomeActivity
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import kotlin.math.sin

/** Start of the recorderManager plug-in: plays the applet runtime, a microphone gives a 440 Hz tone in real time. */
@RunWith(RobolectricTestRunner::class)
class RecorderStart {
    private fun arg(name: String, default: String): String = System.getProperty(name, default)

    @Test
    fun start() {
        val sampleRate = arg("sampleRate", "8000").toInt()
        // Any value but "1" gives two channels, matching what the microphone interleaves.
        val channels = if (arg("numberOfChannels", "2") == "1") 1 else 2
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var sample = 0L
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Sleeps as long as the bytes last: at 8000 Hz stereo, 3200 bytes are 3200 / 2 / 2
                // = 800 frames, and 800 * 1000 / 8000 = 100 ms.
                Thread.sleep(sizeInBytes / 2 / channels * 1000L / sampleRate)
                // Each step writes one 16-bit little-endian sample with amplitude 8000; dividing
                // the running count by channels gives both samples of a frame the same value.
                for (i in offsetInBytes until offsetInBytes + sizeInBytes step 2) {
                    val value = (8000 * sin(2 * Math.PI * 440 * (sample++ / channels) / sampleRate)).toInt()
                    audioData[i] = value.toByte()
                    audioData[i + 1] = (value shr 8).toByte()
                }
                return sizeInBytes
            }
        })
        val activity = Robolectric.buildActivity(FinAppHomeActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val plugin = RecordManagerPlugin(activity)
        // The defaults give mp3 for 60000 ms, no frames since frameSize 0 turns them off in
        // RecordManager, and audioSource auto, which GrantedCallback maps to the default source.
        val data = JSONObject().put("duration", arg("duration", "60000").toInt()).put("sampleRate", sampleRate)
            .put("format", arg("format", "mp3")).put("frameSize", arg("frameSize", "0").toLong())
            .put("audioSource", arg("audioSource", "auto")).put("numberOfChannels", arg("numberOfChannels", "2").toInt())
            .put("encodeBitRate", arg("encodeBitRate", "48000").toInt())
        // Each call waits -Dwait ms, so with the defaults stop comes about 3 s after start, long
        // before the duration limit.
        for (method in listOf("start", "pause", "resume", "stop")) {
            plugin.invoke("demo-applet", "recorderManager", JSONObject().put("method", method).put("data", data), object : ICallback {
                override fun onSuccess(result: JSONObject) = println("$method answered success $result")
                override fun onFail() = println("$method answered fail")
                override fun onFail(result: JSONObject) = println("$method answered fail $result")
            })
            Thread.sleep(arg("wait", "1000").toLong())
        }
        var stop: JSONObject? = null
        // If more than one onStop is found, the last one is kept.
        for (event in activity.subscribed) {
            // Trimmed to 160 characters because frame events carry Base64 audio.
            println("event ${event.first}: ${event.second.take(160)}")
            JSONObject(event.second).takeIf { it.getString("method") == "onStop" }?.let { stop = it.getJSONObject("data") }
        }
        stop?.let {
            val bytes = File(it.getString("tempFilePath")).readBytes()
            println("file size ${bytes.size}, first bytes ${bytes.take(16).joinToString(" ") { b -> "%02x".format(b) }}")
        }
        // Removes the sine source so later tests in the same run start without it.
        ShadowAudioRecord.clearSource()
    }
}
