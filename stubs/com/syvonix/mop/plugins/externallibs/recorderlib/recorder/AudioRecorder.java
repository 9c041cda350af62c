/*
 * Stand-in for the recorder library (outside code that can't be had): a small working recorder.
 * It reads 16-bit mono or stereo PCM from android.media.AudioRecord on a thread of its own, 100 ms
 * at a time, and writes PCM as it is, WAV with its header, or MP3 encoded by jump3r at the bit
 * rate. Each encoded chunk and the end of the recording go to a RecordDataListener; failures go to
 * onError.
 */
package com.syvonix.mop.plugins.externallibs.recorderlib.recorder;

import android.media.AudioRecord;

import com.syvonix.mop.plugins.externallibs.recorderlib.recorder.listener.RecordStateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class AudioRecorder {
    public enum RecordState { IDLE, RECORDING, PAUSE, STOP, FINISH }

    public interface RecordDataListener {
        /** An encoded chunk, and how many ms of audio have been recorded so far. */
        void onData(byte[] data, long recordedMs);

        void onFinish(File file, long durationMs);
    }

    private static final AudioRecorder INSTANCE = new AudioRecorder();
    private volatile RecordState state = RecordState.IDLE;
    private Thread thread;
    private RecordStateListener stateListener;

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void start(String filePath, RecordConfig config, RecordStateListener stateListener,
                                   RecordDataListener dataListener) {
        if (state != RecordState.IDLE) {
            stateListener.onError("recorder is busy");
            return;
        }
        int rate = config.getSampleRate();
        int channelMask = config.getNumberOfChannels() == 1 ? android.media.AudioFormat.CHANNEL_IN_MONO
                : android.media.AudioFormat.CHANNEL_IN_STEREO;
        AudioRecord record;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(rate, channelMask, android.media.AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(config.getAudioSource(), rate, channelMask,
                    android.media.AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, rate / 5 * 4));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException("not initialized");
            record.startRecording();
        } catch (RuntimeException e) {
            stateListener.onError("AudioRecord can't start: " + e.getMessage());
            return;
        }
        this.stateListener = stateListener;
        setState(RecordState.RECORDING);
        thread = new Thread(() -> record(record, new File(filePath), config, dataListener), "AudioRecorder");
        thread.start();
    }

    public synchronized void pause() {
        if (state == RecordState.RECORDING) setState(RecordState.PAUSE);
    }

    public synchronized void resume() {
        if (state == RecordState.PAUSE) setState(RecordState.RECORDING);
    }

    /** Returns once the file is complete and its end reported; from the recording thread it only asks. */
    public void stop() {
        Thread recording;
        synchronized (this) {
            if (state == RecordState.IDLE) return;
            setState(RecordState.STOP);
            recording = thread;
        }
        if (recording != Thread.currentThread()) {
            try {
                recording.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void setState(RecordState newState) {
        if (state == newState) return;
        state = newState;
        stateListener.onStateChange(newState);
    }

    private void record(AudioRecord record, File file, RecordConfig config, RecordDataListener dataListener) {
        RecordConfig.AudioFormat format = config.getFormat();
        int rate = config.getSampleRate();
        int channels = record.getChannelCount();
        byte[] pcm = new byte[rate / 10 * 2 * channels];
        long pcmBytes = 0;
        LameEncoder lame = format != RecordConfig.AudioFormat.MP3 ? null : new LameEncoder(
                new javax.sound.sampled.AudioFormat(rate, 16, channels, true, false), config.getEncodeBitRate() / 1000,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        boolean complete = false;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            if (format == RecordConfig.AudioFormat.WAV) out.write(new byte[44]);
            while (state != RecordState.STOP) {
                if (state == RecordState.PAUSE) {
                    if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
                    Thread.sleep(10);
                    continue;
                }
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) record.startRecording();
                int read = record.read(pcm, 0, pcm.length);
                if (read < 0) throw new IllegalStateException("AudioRecord read " + read);
                pcmBytes += read;
                byte[] data = lame == null ? Arrays.copyOf(pcm, read) : encode(lame, pcm, read);
                out.write(data);
                dataListener.onData(data, pcmBytes * 500 / rate / channels);
            }
            if (lame != null) {
                byte[] mp3 = new byte[lame.getMP3BufferSize()];
                byte[] tail = Arrays.copyOf(mp3, lame.encodeFinish(mp3));
                out.write(tail);
                dataListener.onData(tail, pcmBytes * 500 / rate / channels);
            }
            if (format == RecordConfig.AudioFormat.WAV) {
                out.seek(0);
                out.write(wavHeader(pcmBytes, rate, channels));
            }
            complete = true;
        } catch (Exception e) {
            stateListener.onError(e.toString());
        } finally {
            record.stop();
            record.release();
            if (lame != null) lame.close();
        }
        if (complete) {
            stateListener.onStateChange(RecordState.FINISH);
            dataListener.onFinish(file, pcmBytes * 500 / rate / channels);
        }
        synchronized (this) {
            state = RecordState.IDLE;
        }
    }

    private static byte[] encode(LameEncoder lame, byte[] pcm, int length) {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        byte[] mp3 = new byte[lame.getMP3BufferSize()];
        for (int offset = 0; offset < length; offset += lame.getPCMBufferSize()) {
            int size = lame.encodeBuffer(pcm, offset, Math.min(lame.getPCMBufferSize(), length - offset), mp3);
            encoded.write(mp3, 0, size);
        }
        return encoded.toByteArray();
    }

    private static byte[] wavHeader(long dataBytes, int rate, int channels) {
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataBytes))
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * 2 * channels)
                .putShort((short) (2 * channels)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataBytes).array();
    }
}
