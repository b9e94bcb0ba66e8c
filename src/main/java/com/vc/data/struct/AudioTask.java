/*
 * Immutable description of one sound to play: a resource id, the audio stream to play it on, and a
 * repeat count.
 */
package com.vc.data.struct;

public class AudioTask {
    private final int resId;
    private final int stream;
    private final int times;

    public AudioTask(int resId, int stream) {
        // The two-argument form passes times as 0.
        this(resId, stream, 0);
    }

    /**
     * times: how often the sound plays; 0 repeats it until the task is released.
     */
    public AudioTask(int resId, int stream, int times) {
        this.resId = resId;
        this.stream = stream;
        this.times = times;
    }

    public int getResId() {
        return resId;
    }

    public int getStream() {
        return stream;
    }

    public int getTimes() {
        return times;
    }
}
