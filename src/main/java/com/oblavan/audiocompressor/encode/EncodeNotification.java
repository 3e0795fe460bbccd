/*
 * Shows a single notification under one fixed ID and updates it through one shared
 * NotificationCompat.Builder. Each call changes only the fields it sets and keeps the rest from
 * earlier calls. getForegroundNotification returns a built notification without posting it; the
 * notify methods post updates under the same ID; cancel removes it. Tapping the notification opens
 * MainActivity.
 */
package com.oblavan.audiocompressor.encode;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.oblavan.audiocompressor.activity.MainActivity;
import com.oblavan.utils.NotificationUtils;

public class EncodeNotification {

    /**
     * The same ID serves as the notification ID and the PendingIntent request code, so every
     * update replaces the one notification.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = -1;

    private NotificationCompat.Builder mBuilder;
    private NotificationManagerCompat notificationManagerCompat;
    private Context context;

    public EncodeNotification(Context context, String channelId, int smallIconRes){
        this.context = context;
        // setOnlyAlertOnce keeps the frequent progress updates from sounding or vibrating again
        // after the first post.
        mBuilder = new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIconRes)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationManagerCompat = NotificationManagerCompat.from(context);

        // The channel is created with high importance on every construction. The builder's default
        // priority applies only on devices that predate channels.
        NotificationUtils.createNotificationChannel(context, channelId, NotificationManager.IMPORTANCE_HIGH);
    }

    public Notification getForegroundNotification(String title, String text){
        // setProgress(0, 0, false) removes any progress bar left over from earlier updates on the
        // shared builder.
        mBuilder.setContentTitle(title)
                .setOngoing(false)
                .setContentIntent(getPendingIntent(context, FOREGROUND_NOTIFICATION_ID, getNotificationIntent()))
                .setProgress(0,0,false);
        // From API 24 the text goes into the sub text and the content text is cleared; on older
        // versions it is the other way round. The other two text-setting methods repeat this so
        // the text never appears twice.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setSubText(text);
            mBuilder.setContentText(null);
        }else{
            mBuilder.setContentText(text);
            mBuilder.setSubText(null);
        }
        return mBuilder.build();
    }

    /**
     * Progress is out of 100. Title and text stay as set by the last call that changed them.
     */
    public void notifyProgress(int progress, boolean indeterminate){
        mBuilder.setProgress(100, progress, indeterminate);
        notificationManagerCompat.notify(FOREGROUND_NOTIFICATION_ID, mBuilder.build());
    }

    public void notifyProgress(String title, String text, int progress, boolean indeterminate){
        mBuilder.setContentTitle(title)
                .setProgress(100, progress, indeterminate);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setSubText(text);
            mBuilder.setContentText(null);
        }else{
            mBuilder.setContentText(text);
            mBuilder.setSubText(null);
        }
        notificationManagerCompat.notify(FOREGROUND_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * This shows a plain message, clearing the progress bar so a finished or failed state does not
     * keep showing a bar.
     */
    public void notify(String title, String text){
        mBuilder.setContentTitle(title)
                .setProgress(0, 0, false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setSubText(text);
            mBuilder.setContentText(null);
        }else{
            mBuilder.setContentText(text);
            mBuilder.setSubText(null);
        }
        notificationManagerCompat.notify(FOREGROUND_NOTIFICATION_ID, mBuilder.build());
    }

    private static PendingIntent getPendingIntent(Context context, int notificationId, Intent notificationIntent) {
        if (notificationIntent != null) {
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE is added from API 23. FLAG_UPDATE_CURRENT makes a repeated call reuse
            // the existing PendingIntent with the new intent's extras.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(context, notificationId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else {
                pendingIntent = PendingIntent.getActivity(context, notificationId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            return pendingIntent;
        }
        // This is reached only for a null intent, which getNotificationIntent never returns.
        return null;
    }


    public void cancel(){
        notificationManagerCompat.cancel(FOREGROUND_NOTIFICATION_ID);
    }

    private Intent getNotificationIntent(){
        return new Intent(context, MainActivity.class);
    }


}
