/*
 * Builds notifications on one low-importance channel and registers that channel first on every
 * call. NotificationChannel and this Builder constructor need API 26 or higher.
 */
package com.caldazo.library.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationUtils {
    private static final String CHANNEL = "monitor";

    public static Notification createNotification(Context context, String content, String title, PendingIntent intent,
                                                  Bitmap largeIcon, int smallIcon, boolean ongoing) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering an existing channel again leaves its importance alone but may update its
        // name, so the latest title becomes the channel name shown in settings.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, CHANNEL)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setLargeIcon(largeIcon)
                .setSmallIcon(smallIcon)
                .setOngoing(ongoing)
                .build();
    }
}
