/*
 * Receives Firebase Cloud Messaging messages and turns notification messages into local
 * notifications that open HomeActivity. onCreate prepares the notification manager, creates the
 * default channel and fetches the Controlador singleton. onMessageReceived requires a cazadorId of
 * 0, a non-zero notificacionId and a non-empty activityId. It then resolves the title and body
 * from localization keys or plain text and posts a notification whose one-shot PendingIntent
 * carries the data fields as extras. A message with no cazadorId or a non-zero one is reported to
 * Crashlytics and not shown.
 */
package com.weldarel.examenescazador.Managers.services;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.Modelo.CustomExamenesCazadorException;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.HomeActivity;
import com.weldarel.examenescazador.UI.Utils.NotificacionUtil;

import java.util.Map;

public class ExamenesCazadorFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = ExamenesCazadorFirebaseMessagingService.class.getSimpleName();

    private LocalBroadcastManager updateManager;
    private NotificationManagerCompat notificationManager;

    private Controlador controlador;
    private DataManager dataManager;

    @Override
    public void onCreate() {
        updateManager = LocalBroadcastManager.getInstance(this);
        notificationManager = NotificationManagerCompat.from(this);
        NotificacionUtil.createNotificationChannel(this, getString(R.string.default_notification_channel_id));

        // dataManager stays null when Controlador.getInstance() returns null.
        controlador = Controlador.getInstance();
        if (controlador != null) {
            dataManager = controlador.getDataManager();
        }
    }

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // A notification payload takes priority, and the data map is examined on its own only when
        // there is no notification part. This method receives notification messages only while the
        // app is in the foreground; in the background the system shows them itself.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> mapData = remoteMessage.getData();

        if (notification != null) {
            if (mapData.containsKey("cazadorId")) {
                // Long.valueOf throws NumberFormatException for a non-numeric or null cazadorId,
                // and nothing here catches it.
                long cazadorId = Long.valueOf(mapData.get("cazadorId"));

                // Only cazadorId 0 leads to a notification. Example: cazadorId "0", notificacionId
                // "5" and activityId "home" post notification 5.
                if (cazadorId == 0) {
                    // A notificacionId of 0 means there is none and suppresses the notification.
                    // The same value serves as the notification id and the PendingIntent request
                    // code.
                    int notificacionId = 0;
                    if (mapData.containsKey("notificacionId")) {
                        notificacionId = mapData.containsKey("notificacionId") ? Integer.valueOf(mapData.get("notificacionId")) : 0;
                    }

                    if (notificacionId != 0) {
                        // -1 marks an entidadId or tipoNotificacionId that is missing from the
                        // data.
                        long entidadId = mapData.containsKey("entidadId") ? Long.valueOf(mapData.get("entidadId")) : -1;
                        long tipoNotificacionId = mapData.containsKey("tipoNotificacionId") ? Long.valueOf(mapData.get("tipoNotificacionId")) : -1;

                        String activityId = mapData.containsKey("activityId") ? mapData.get("activityId") : "";
                        String clase = mapData.containsKey("clase") ? mapData.get("clase") : "";

                        // With no activityId nothing is shown and nothing is reported.
                        if (!activityId.equals("")) {
                            Intent intent = new Intent(this, HomeActivity.class);
                            // NEW_TASK is required to start an activity from a service context.
                            // CLEAR_TOP brings an existing HomeActivity forward by clearing the
                            // activities above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("notificacionId", notificacionId);
                            intent.putExtra("entidadId", entidadId);
                            intent.putExtra("tipoNotificacionId", tipoNotificacionId);

                            intent.putExtra("activityId", activityId);
                            intent.putExtra("clase", clase);

                            String notificationTitle = "";
                            String notificationBody = "";

                            // Title and body come from app string resources named by the
                            // localization keys, and any args fill their format placeholders.
                            // Without a key the message's plain title or body is used.
                            // getIdentifier returns 0 for an unknown name, and getString(0) then
                            // throws Resources.NotFoundException.
                            if (notification.getTitleLocalizationKey() == null) {
                                notificationTitle = notification.getTitle();
                            } else if (notification.getTitleLocalizationArgs() != null) {
                                notificationTitle = getResources().getString(getResources().getIdentifier(notification.getTitleLocalizationKey(), "string", getPackageName()), notification.getTitleLocalizationArgs());
                            } else {
                                notificationTitle = getResources().getString(getResources().getIdentifier(notification.getTitleLocalizationKey(), "string", getPackageName()));
                            }

                            if (notification.getBodyLocalizationKey() == null) {
                                notificationBody = notification.getBody();
                            } else if (notification.getBodyLocalizationArgs() != null) {
                                notificationBody = getResources().getString(getResources().getIdentifier(notification.getBodyLocalizationKey(), "string", getPackageName()), notification.getBodyLocalizationArgs());
                            } else {
                                notificationBody = getResources().getString(getResources().getIdentifier(notification.getBodyLocalizationKey(), "string", getPackageName()));
                            }

                            // Different notificacionId values give separate PendingIntents, each
                            // with its own extras. FLAG_ONE_SHOT allows each to fire once, and an
                            // explicit mutability flag is required on Android 12 and later.
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificacionId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                                    .setSmallIcon(R.drawable.logo_notification)
                                    .setColor(getResources().getColor(R.color.my_main_color))
                                    .setContentTitle(notificationTitle)
                                    .setContentText(notificationBody)
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true);

                            // The notification is posted only when POST_NOTIFICATIONS is reported
                            // as granted; otherwise it is dropped without any log.
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                notificationManager.notify(notificacionId, builder.build());
                            }
                        }
                    }
                } else {
                    //La notificación lleva cazadorId y no coincide, por lo que no se mostrará la notificación
                    FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("El cazadorId no coincide"));
                }
            } else {
                FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("Se ha recibido una notificación sin cazadorId"));
            }
        } else if (mapData.size() > 0) {
            // Boolean.valueOf gives false for a missing value or any text other than "true" in any
            // letter case.
            boolean isNotificacionData = Boolean.valueOf(mapData.get("notificacionData"));

            if (isNotificacionData && mapData.containsKey("cazadorId")) {
                long cazadorId = Long.valueOf(mapData.get("cazadorId"));

                if (cazadorId == 0) {
                    if (mapData.containsKey("notificacionId")) {
                        int notificacionId = Integer.valueOf(mapData.get("notificacionId"));
                    }

                    if (mapData.containsKey("entidadId")) {
                        long entidadId = Long.valueOf(mapData.get("entidadId"));
                    }

                    if (mapData.containsKey("tipoNotificacionId")) {
                        long tipoNotificacionId = Long.valueOf(mapData.get("tipoNotificacionId"));
                    }
                }
            }
        } else {
            Log.e(TAG, "notification es null y mapData size es 0");
        }
    }

    @Override
    public void onMessageSent(@NonNull String msgId) {
    }

    @Override
    public void onSendError(@NonNull String msgId, @NonNull Exception e) {
    }
}
