/*
 * Stand-in for the recorder library's listener (outside code that can't be had): state changes
 * and failures of a recording.
 */
package com.syvonix.mop.plugins.externallibs.recorderlib.recorder.listener;

import com.syvonix.mop.plugins.externallibs.recorderlib.recorder.AudioRecorder;

public interface RecordStateListener {
    void onStateChange(AudioRecorder.RecordState state);

    void onError(String error);
}
