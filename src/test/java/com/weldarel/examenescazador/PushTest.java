/*
 * Checks how the messaging service turns an incoming Firebase message into a notification. Each
 * test builds a RemoteMessage from a Bundle shaped like Firebase's own and hands it to a freshly
 * created service. It then inspects what the shadow NotificationManager recorded. The cazadorId
 * data field decides whether anything is shown, and the other data fields travel into the intent a
 * tap starts.
 */
package com.weldarel.examenescazador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.weldarel.examenescazador.Managers.services.ExamenesCazadorFirebaseMessagingService;
import com.weldarel.examenescazador.UI.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: a push message from Firebase Messaging shows a notification whose tap opens Home. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        AppDriver.boot();
        app = RuntimeEnvironment.getApplication();
        // Granted here so that a missing notification means the service chose not to show one, not
        // that posting was refused.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageForEveryoneShowsANotificationThatOpensHome() throws Exception {
        // A message with cazadorId 0 is expected to be shown.
        receive(message("0"));

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The loc keys name string resources, so the title and body read as the app's own strings.
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.text_recommended_dialog_update), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());
        // The channel must exist as well as be named, because on Android a notification on a
        // missing channel is not posted.
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));

        // Sending the content intent stands in for a tap. The started intent carries the data
        // fields, with "12" and "3" converted from strings to int and long.
        shown.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("practicas", tap.getStringExtra("activityId"));
        assertEquals(12, tap.getIntExtra("notificacionId", 0));
        assertEquals(3L, tap.getLongExtra("entidadId", 0));
    }

    @Test
    public void messageForAnotherHunterShowsNone() throws Exception {
        // A message addressed to cazadorId 7 produces no notification.
        receive(message("7"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void messageWithAPlainTitleAndBodyShowsThem() throws Exception {
        Bundle bundle = bundle("0");
        // Swapping the loc keys for a literal title and body means those texts are shown as given.
        bundle.remove("gcm.n.title_loc_key");
        bundle.remove("gcm.n.body_loc_key");
        bundle.putString("gcm.n.title", "Nuevo examen");
        bundle.putString("gcm.n.body", "Ya puedes practicar el modelo 3.");
        receive(new RemoteMessage(bundle));

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Nuevo examen", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ya puedes practicar el modelo 3.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private static RemoteMessage message(String cazadorId) {
        return new RemoteMessage(bundle(cazadorId));
    }

    /** A message as Firebase Messaging hands it to the service: the notification part under gcm.n.*, the data beside it. */
    private static Bundle bundle(String cazadorId) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/examenes");
        bundle.putString("google.message_id", "0:1");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title_loc_key", "app_name");
        bundle.putString("gcm.n.body_loc_key", "text_recommended_dialog_update");
        bundle.putString("cazadorId", cazadorId);
        bundle.putString("notificacionId", "12");
        bundle.putString("entidadId", "3");
        bundle.putString("activityId", "practicas");
        return bundle;
    }

    private static void receive(RemoteMessage message) {
        // create() runs the service's onCreate; the message is then delivered directly on the test
        // thread.
        Robolectric.buildService(ExamenesCazadorFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }
}
