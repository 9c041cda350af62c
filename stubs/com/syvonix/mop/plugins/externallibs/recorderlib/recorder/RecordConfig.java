/*
 * Stand-in for the recorder library's configuration (outside code that can't be had): the file
 * format, the sample rate and the MediaRecorder.AudioSource of one recording.
 */
package com.syvonix.mop.plugins.externallibs.recorderlib.recorder;

public class RecordConfig {
    public enum AudioFormat {
        MP3(".mp3"), WAV(".wav"), PCM(".pcm");

        private final String extension;

        AudioFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    private final AudioFormat format;
    private final int sampleRate;
    private final int audioSource;

    public RecordConfig(AudioFormat format, int sampleRate, int audioSource) {
        this.format = format;
        this.sampleRate = sampleRate;
        this.audioSource = audioSource;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getAudioSource() {
        return audioSource;
    }
}
