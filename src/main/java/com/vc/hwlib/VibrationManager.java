/*
 * Runs the ringing vibration through the system Vibrator service, which is fetched from the
 * context on every use.
 */
package com.vc.hwlib;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.vc.interfaces.IVibrationManager;

public class VibrationManager implements IVibrationManager {
    /**
     * Waveform timings in milliseconds: no delay, vibrate 1000, pause 1000.
     */
    private static final long[] RING_PATTERN = new long[]{0, 1000, 1000};
    private final Context context;

    public VibrationManager(Context context) {
        this.context = context;
    }

    @Override
    public void vibrate(VibrationType type) {
        // A repeat index of 0 loops the whole pattern from its start until stopVibrate cancels it.
        getVibrator().vibrate(VibrationEffect.createWaveform(RING_PATTERN, 0));
    }

    @Override
    public void stopVibrate() {
        getVibrator().cancel();
    }

    private Vibrator getVibrator() {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
