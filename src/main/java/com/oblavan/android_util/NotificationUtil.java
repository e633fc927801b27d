/*
 * Registers a notification channel on API 26 and later, and does nothing on older releases, which
 * have no channels.
 */
package com.oblavan.android_util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtil {

    /**
     * Channels exist from API 26; the channel id is also its name.
     */
    public static void createNotificationChannel(Context context, String channelId, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists updates its name but not its importance,
            // so the call is safe to repeat.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, importance));
        }
    }
}
