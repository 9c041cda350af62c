/*
 * Drives RecordManagerPlugin's recorderManager API as an applet would, on a FinAppHomeActivity,
 * with Robolectric's ShadowAudioRecord as the microphone. Every answer to a call is kept in
 * answers, and events are read back as JSON from activity.subscribed. Recording runs off the test
 * thread, so tests sleep to let audio build up and poll for onStop before checking the file. The
 * cases cover mp3 and wav output, pause and resume, the duration limit with frames, onDestroy, and
 * every error answer.
 */
package com.syvonix.mop.plugins.apis.media

import android.Manifest
import android.content.Context
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.permission.appletsMayAskPermissions
import com.syvonix.mop.plugins.externallibs.recorderlib.recorder.AudioRecorder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class RecordManagerPluginTest {
    /**
     * Built once per test instance; the plugin sends its events through this activity.
     */
    private val activity = Robolectric.buildActivity(FinAppHomeActivity::class.java).setup().get()
    private val plugin = RecordManagerPlugin(activity)
    private val answers = mutableListOf<String>()
    /**
     * Failures with a result record only errMsg, so answers compares directly with the start:fail
     * messages.
     */
    private val callback = object : ICallback {
        override fun onSuccess(result: JSONObject) { answers.add("success") }
        override fun onFail() { answers.add("fail") }
        override fun onFail(result: JSONObject) { answers.add(result.getString("errMsg")) }
    }

    /**
     * Granted for every test; errorPathsAnswerTheCall denies it partway through.
     */
    init {
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /**
     * The recorder comes from getInstance() and appletsMayAskPermissions is a top-level var, so a
     * test that left them changed would affect the next one.
     */
    @After
    fun stopRecorder() {
        AudioRecorder.getInstance().stop()
        ShadowAudioRecord.clearSource()
        appletsMayAskPermissions = true
    }

    /** A microphone that gives 100 ms of audio every 10 ms. */
    private fun pacedMicrophone() = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        // The 10 ms sleep paces reads, and the i times 7 pattern keeps the audio from being
        // silent.
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(10)
            for (i in offsetInBytes until offsetInBytes + sizeInBytes) audioData[i] = (i * 7).toByte()
            return sizeInBytes
        }
    })

    /**
     * Wraps method and data the way the plugin reads them; a null data exercises the missing-data
     * case.
     */
    private fun call(method: String, data: JSONObject? = JSONObject()) =
        plugin.invoke("app1", "recorderManager", JSONObject().put("method", method).put("data", data), callback)

    /**
     * Each entry's second part is JSON text with a method and a data object.
     */
    private fun events() = activity.subscribed.map { JSONObject(it.second) }

    /**
     * Polls up to 500 times 10 ms, about 5 s, because onStop comes from the recorder's thread.
     */
    private fun stopEvent(): JSONObject {
        repeat(500) {
            events().firstOrNull { it.getString("method") == "onStop" }?.let { return it.getJSONObject("data") }
            Thread.sleep(10)
        }
        throw AssertionError("no onStop in ${events()}")
    }

    @Test
    fun startThenStopRecordsAnMp3AndSendsOnStop() {
        pacedMicrophone()
        call("start", JSONObject().put("sampleRate", 16000).put("audioSource", "mic").put("encodeBitRate", 64000))
        // Gives the recorder 300 ms of audio to encode before stop.
        Thread.sleep(300)
        call("stop")
        val stop = stopEvent()
        val file = File(stop.getString("tempFilePath"))
        // One success for start and one for stop.
        assertEquals(listOf("success", "success"), answers)
        assertEquals(listOf("onStart", "onStop"), events().map { it.getString("method") })
        assertTrue(file.path.startsWith(File(activity.cacheDir, "app1").path) && file.path.endsWith(".mp3"))
        // fileSize in the event must match the file on disk.
        assertEquals(file.length(), stop.getLong("fileSize"))
        val header = file.readBytes().take(4).map { it.toInt() and 0xFF }
        // Frame header: MPEG-2 layer III at 64 kbps and 16 kHz, joint stereo from the default two channels.
        assertEquals(listOf(0xFF, 0xF3, 0x88, 1), header.take(3) + (header[3] shr 6))
    }

    @Test
    fun pauseAndResumeAnswerThenSendEventsAndWavGetsItsHeader() {
        pacedMicrophone()
        // GrantedCallback matches the format name ignoring case, so wav selects WAV.
        call("start", JSONObject().put("format", "wav"))
        Thread.sleep(100)
        call("pause")
        call("resume")
        call("stop")
        val file = File(stopEvent().getString("tempFilePath"))
        assertEquals(listOf("success", "success", "success", "success"), answers)
        assertEquals(listOf("onStart", "onPause", "onResume", "onStop"), events().map { it.getString("method") })
        assertEquals("RIFF", String(file.readBytes().copyOf(4)))
        // In a WAV header byte 22 is the low byte of the channel count; 2 comes from the default
        // two channels.
        assertEquals(2.toByte(), file.readBytes()[22])
        // More than the 44-byte header, so audio was written.
        assertTrue(file.length() > 44)
    }

    @Test
    fun durationEndsTheRecordingAndFramesEndWithTheLastOne() {
        // No paced source here; frameSize 1 gives RecordManager frames of 1024 bytes, and it stops
        // the recorder once 1000 ms are recorded.
        call("start", JSONObject().put("duration", 1000).put("frameSize", 1))
        val stop = stopEvent()
        assertEquals(1000, stop.getLong("duration"))
        val frames = events().filter { it.getString("method") == "onFrameRecorded" }.map { it.getJSONObject("data") }
        // Every frame is false except the final one, which finish() sends with the remainder.
        assertEquals(List(frames.size - 1) { false } + true, frames.map { it.getBoolean("isLastFrame") })
        // Each non-last frame holds exactly 1024 bytes; the last may be shorter.
        assertTrue(frames.dropLast(1).all { Base64.getDecoder().decode(it.getString("frameBuffer")).size == 1024 })
        val audio = frames.flatMap { Base64.getDecoder().decode(it.getString("frameBuffer")).toList() }
        // The frames joined must equal the file byte for byte, so they carry the encoded output,
        // not raw samples.
        assertArrayEquals(File(stop.getString("tempFilePath")).readBytes(), audio.toByteArray())
    }

    @Test
    fun onDestroyEndsTheRecording() {
        pacedMicrophone()
        call("start")
        // onDestroy should end the recording so onStop arrives, and a later stop still answers
        // success.
        plugin.onDestroy()
        stopEvent()
        call("stop")
        assertEquals(listOf("success", "success"), answers)
    }

    @Test
    fun errorPathsAnswerTheCall() {
        // Expected answers in order: duration 0 gives record fail, 3000000000 exceeds the Int
        // range, null data and the unknown rewind give plain fail, a false scope gives auth deny,
        // a denied permission gives the DeniedCallback message, and no right to ask gives the
        // DisallowCallback message.
        call("start", JSONObject().put("duration", 0))
        call("start", JSONObject().put("frameSize", 3000000000L))
        call("start", null)
        call("rewind")
        activity.getSharedPreferences("applet_scope", Context.MODE_PRIVATE).edit().putBoolean("app1:scope.record", false).commit()
        call("start")
        activity.getSharedPreferences("applet_scope", Context.MODE_PRIVATE).edit().clear().commit()
        shadowOf(activity.application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        call("start")
        appletsMayAskPermissions = false
        call("start")
        assertEquals(listOf("start:fail record fail", "start:fail frameSize is greater than 2147483647", "fail", "fail",
            "start:fail auth deny", "start:fail system permission denied: android.permission.RECORD_AUDIO",
            "start:fail applet is not allowed to request permissions"), answers)
        // Across all these calls exactly one event, onError, is expected.
        assertEquals(listOf("onError"), events().map { it.getString("method") })
    }
}
