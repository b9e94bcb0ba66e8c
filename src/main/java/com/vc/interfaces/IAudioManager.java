/*
 * The audio operations that AudioTaskManager implements: microphone mute, tone tasks and ringer
 * mode.
 */
package com.vc.interfaces;

import com.vc.data.struct.AudioTask;

public interface IAudioManager {
    void muteRecorder(boolean isNeedMute);

    void runAudioTask(AudioTask task);

    void releaseAudioTask();

    int getRingerMode();
}
