package com.weldarel.examenescazador.UI.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.weldarel.examenescazador.R;

/**
 * Notification channels. From Android O on a notification is only shown on an existing channel.
 */
public class NotificacionUtil {

    /**
     * Creates the channel channelId (again creating an existing one only updates its name) and
     * returns the NotificationManager to post on it.
     */
    public static NotificationManager createNotificationChannel(Context context, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            // The exams download channel has its own name; any other channel is named by its id.
            CharSequence nombre = channelId;
            if (channelId.equals(context.getString(R.string.channel_id_notifications_examenes))) {
                nombre = context.getString(R.string.channel_name_notifications_examenes);
            }
            NotificationChannel channel = new NotificationChannel(channelId, nombre, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        return notificationManager;
    }
}
