/*
 * Stand-in for the recorder library's configuration (outside code that can't be had): the file
 * format, the sample rate, the channel count (1 is mono, any other stereo), the MP3 bit rate in
 * bits per second and the MediaRecorder.AudioSource of one recording.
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
    private final int numberOfChannels;
    private final int encodeBitRate;
    private final int audioSource;

    public RecordConfig(AudioFormat format, int sampleRate, int numberOfChannels, int encodeBitRate, int audioSource) {
        this.format = format;
        this.sampleRate = sampleRate;
        this.numberOfChannels = numberOfChannels;
        this.encodeBitRate = encodeBitRate;
        this.audioSource = audioSource;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }

    public int getEncodeBitRate() {
        return encodeBitRate;
    }

    public int getAudioSource() {
        return audioSource;
    }
}
