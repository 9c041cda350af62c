/*
 * What one recording needs beside the recorder: the folder of the applet's recordings in the
 * activity's cache dir, the duration limit, which stops the recorder once that much audio is
 * recorded, and the encoded audio gathered into frames of frameSize KB. release() stops the
 * recorder and drops the limit and the frames.
 */
package com.syvonix.mop.plugins.apis.media

import android.app.Activity
import com.syvonix.mop.plugins.externallibs.recorderlib.recorder.AudioRecorder
import java.io.ByteArrayOutputStream
import java.io.File

class RecordManager(private val activity: Activity) {
    private var duration = 0L
    private var frameBytes = 0L
    private val frames = ByteArrayOutputStream()
    private var onFrame: ((ByteArray, Boolean) -> Unit)? = null

    fun recordDir(appId: String): String = File(activity.cacheDir, appId).path

    @Synchronized
    fun begin(duration: Int, frameSize: Long, onFrame: (ByteArray, Boolean) -> Unit) {
        this.duration = duration.toLong()
        frameBytes = frameSize * 1024
        frames.reset()
        this.onFrame = onFrame
    }

    @Synchronized
    fun onData(data: ByteArray, recordedMs: Long) {
        if (frameBytes > 0) {
            frames.write(data)
            while (frames.size() >= frameBytes) {
                val gathered = frames.toByteArray()
                frames.reset()
                frames.write(gathered, frameBytes.toInt(), gathered.size - frameBytes.toInt())
                onFrame?.invoke(gathered.copyOf(frameBytes.toInt()), false)
            }
        }
        if (duration in 1..recordedMs) {
            AudioRecorder.getInstance().stop()
        }
    }

    /**
     * At the end of the recording the rest of the audio is the last frame.
     */
    @Synchronized
    fun finish() {
        if (frameBytes > 0) {
            onFrame?.invoke(frames.toByteArray(), true)
        }
        frames.reset()
    }

    fun release() {
        AudioRecorder.getInstance().stop()
        synchronized(this) {
            duration = 0
            frameBytes = 0
            frames.reset()
            onFrame = null
        }
    }
}
