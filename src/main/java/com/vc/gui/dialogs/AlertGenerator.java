/*
 * Shows short toasts with the application context from App, so no activity is needed, but
 * App.AppContext must be set first.
 */
package com.vc.gui.dialogs;

import android.widget.Toast;

import com.vc.app.App;

public class AlertGenerator {
    public static void showToast(int resId) {
        showToast(App.getAppContext().getString(resId));
    }

    public static void showToast(String text) {
        Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
