/*
 * A Handler on the main looper, so posted work runs on the main thread whichever thread made the
 * handler.
 */
package com.vc.security;

import android.os.Handler;
import android.os.Looper;

public class LightHandler extends Handler {
    public LightHandler() {
        super(Looper.getMainLooper());
    }
}
