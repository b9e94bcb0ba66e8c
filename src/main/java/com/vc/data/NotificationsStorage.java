/*
 * Posts system notifications through NotificationManager on the single channel CHANNEL_ID, using
 * the context given at construction.
 */
package com.vc.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationsStorage {
    private static final String CHANNEL_ID = "call_history";

    public enum NotifyType {
        CALL_HISTORY
    }

    private final Context context;

    public NotificationsStorage(Context context) {
        this.context = context;
    }

    /**
     * One notification per type and peer id; a newer one replaces it.
     */
    public void createNotify(NotifyType type, String title, String text, String ticker, String id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs before every notify, because from API 26 a notification needs an existing channel.
        // Creating a channel whose id already exists adds no second channel. The channel's visible
        // name is the enum name.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, type.name(), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_missed_call)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setAutoCancel(true)
                .build();
        // The tag is the type name followed by the id, and the notify id is always 0. For example,
        // CALL_HISTORY with peer42 gives the tag CALL_HISTORYpeer42, and a later call with the
        // same tag replaces that notification.
        manager.notify(type.name() + id, 0, notification);
    }
}
