/*
 * Wraps one notification builder and one notification id for a compression job. The progress and
 * result methods reconfigure the shared builder, then either post it under that id or return it
 * for the caller to post, for example through startForeground. Because the builder is reused, each
 * method resets title, text, progress and alert settings so values from an earlier call don't leak
 * through. The channel is created in the constructor, before anything is posted.
 */
package com.oblavan.audiocompressor_paid.compress;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.oblavan.android_util.NotificationUtil;

public class CompressNotification {
    private Context context;
    private int notificationId;
    private String channelId;
    /**
     * Shared by all four builder methods, which overwrite the fields they show instead of starting
     * a fresh builder.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManagerCompat notificationManagerCompat;

    public CompressNotification(Context context, String channelId, int notificationId, int smallIcon) {
        this.context = context;
        this.notificationId = notificationId;

        mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        notificationManagerCompat = NotificationManagerCompat.from(context);

        this.channelId = channelId;

        NotificationUtil.createNotificationChannel(context, channelId, NotificationManagerCompat.IMPORTANCE_LOW);
    }

    public void notifyProgress(String title, String text, int progress, boolean indeterminate, Intent intent) {
        mBuilder
                .setContentTitle(title)
                .setContentIntent(getPendingIntent(intent))
                .setOnlyAlertOnce(true)
                .setOngoing(false);

        // A value of exactly 100 removes the bar (max 0), so a finished file shows no full bar.
        // Any other value draws a 0..100 bar; for example, 42 shows 42%.
        if (progress == 100) {
            mBuilder.setProgress(0, 0, false);
        } else {
            mBuilder.setProgress(100, progress, indeterminate);
        }

        // From Android N on, the status line goes in the subtext and the content text is cleared.
        // Older versions show it as content text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setSubText(text);
            mBuilder.setContentText(null);
        } else {
            mBuilder.setContentText(text);
            mBuilder.setSubText(null);
        }

        notificationManagerCompat.notify(notificationId, mBuilder.build());
    }

    /**
     * Posts a final result. Unlike progress updates, it clears the bar and sets onlyAlertOnce to
     * false, so this update can alert the user again.
     */
    public void notify(String title, String text, String subText, Intent intent) {
        mBuilder
                .setContentTitle(title)
                .setOngoing(false)
                .setContentText(text)
                .setSubText(subText)
                .setContentIntent(getPendingIntent(intent))
                .setProgress(0, 0, false)
                .setOnlyAlertOnce(false);

        notificationManagerCompat.notify(notificationId, mBuilder.build());
    }

    /**
     * Like notifyProgress, but returns the built notification without posting it and keeps the bar
     * even at 100.
     */
    public Notification notificationProgress(String title, String text, int progress, boolean indeterminate, Intent intent) {
        mBuilder
                .setContentTitle(title)
                .setContentIntent(getPendingIntent(intent))
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setProgress(100, progress, indeterminate);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setSubText(text);
            mBuilder.setContentText(null);
        } else {
            mBuilder.setContentText(text);
            mBuilder.setSubText(null);
        }

        return mBuilder.build();
    }

    public Notification notification(String title, String text, String subText, Intent intent) {
        mBuilder
                .setContentTitle(title)
                .setOngoing(false)
                .setContentText(text)
                .setSubText(subText)
                .setContentIntent(getPendingIntent(intent))
                .setProgress(0, 0, false)
                .setOnlyAlertOnce(false);

        return mBuilder.build();
    }

    private PendingIntent getPendingIntent(Intent intent) {
        if (intent != null) {
            // Uses the notification id as the request code with FLAG_UPDATE_CURRENT, so repeated
            // calls update one shared PendingIntent's extras rather than adding new ones. A null
            // intent leaves the notification with no tap action.
            return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return null;
        }
    }

    public void cancel() {
        notificationManagerCompat.cancel(notificationId);
    }
}
