/*
 * Reports whether the system UiModeManager says the device is in television mode.
 */
package com.vc.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class ConfigurationHelper {
    public static boolean isAndroidTvMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
