/*
 * Plays one resource tone at a time for an AudioTask and mutes the microphone both in the engine
 * and in the system. runAudioTask builds a fresh MediaPlayer for each task after releasing the one
 * before it. The player's completion listener, onPlayed, counts plays until the task's count is
 * reached. player, currentTask and timesPlayed are shared state guarded by the object's lock,
 * which runAudioTask, onPlayed, releaseAudioTask and getCurrentTask all take.
 */
package com.vc.hwlib.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.vc.app.App;
import com.vc.data.struct.AudioTask;
import com.vc.interfaces.IAudioManager;

import java.io.IOException;

/**
 * Plays the tones of audio tasks, one at a time, and mutes the microphone.
 */
public class AudioTaskManager implements IAudioManager {
    private final Context context;
    private MediaPlayer player;
    private AudioTask currentTask;
    private int timesPlayed;

    public AudioTaskManager(Context context) {
        this.context = context;
    }

    @Override
    public void muteRecorder(boolean isNeedMute) {
        App.getManagers().getAppLogic().getJniManager().MuteMicrophone(isNeedMute);
        getAudioManager().setMicrophoneMute(isNeedMute);
    }

    /**
     * Replaces the task that plays.
     */
    @Override
    public synchronized void runAudioTask(AudioTask task) {
        releaseAudioTask();
        currentTask = task;
        timesPlayed = 0;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(task.getStream()).build());
        // A count of 0 loops until the task is released; otherwise onPlayed restarts the tone.
        // With times 3, the first two completions raise timesPlayed to 1 and 2 and restart it, and
        // the third releases the player.
        player.setLooping(task.getTimes() == 0);
        player.setOnCompletionListener(this::onPlayed);
        try {
            player.setDataSource(context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + task.getResId()));
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A source that fails to load leaves no player and no current task.
            releaseAudioTask();
        }
    }

    private synchronized void onPlayed(MediaPlayer mediaPlayer) {
        // A completion from a player that has since been replaced or released is ignored.
        if (mediaPlayer != player) return;
        if (++timesPlayed < currentTask.getTimes()) {
            mediaPlayer.start();
        } else {
            releaseAudioTask();
        }
    }

    @Override
    public synchronized void releaseAudioTask() {
        if (null != player) {
            player.release();
            player = null;
        }
        currentTask = null;
    }

    /**
     * The task that plays now, or null.
     */
    public synchronized AudioTask getCurrentTask() {
        return currentTask;
    }

    @Override
    public int getRingerMode() {
        return getAudioManager().getRingerMode();
    }

    private AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
