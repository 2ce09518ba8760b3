/*
 * Robolectric tests of how an FCM data message is handled by FirebaseInstanceIDService. A handled
 * message is posted as a notification, stored under PUSH_MESSAGE and shown in the dashboard
 * banner. deliverAlarm builds a RemoteMessage and starts the service with it, as FCM would, and
 * postedText waits for the notification and checks its channel, title and text prefix. setUp
 * resets the server, the stored user, the dashboard page and the static alarm listener, because
 * each test depends on whether a user is logged in and whether a dashboard is open.
 */
package com.valtatec.prio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.preferences.PushPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

import stubs.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String TITLE = "■ PrioA100";
    /**
     * Only the start of the text is fixed; postedText checks it with startsWith and returns the
     * full text.
     */
    private static final String TEXT = "[A100001] Temperature 23.4°C is above the limit";

    @Before
    public void setUp() {
        AppDriver.freshServer();
        UserInfoItem.clear();
        A_Main.mPrevPosition = 0;
        // The listener is set through the class, so it is cleared here and no dashboard from an
        // earlier test stays registered.
        FirebaseInstanceIDService.setOnPrioAlarmListener(null);
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /** FCM delivers a data message for a high temperature at A100001 to the app's service. */
    private static void deliverAlarm() {
        // T_HIGH is the high-temperature event that the expected TEXT describes.
        deliverAlarm("T_HIGH");
    }

    private static void deliverAlarm(String event) {
        RemoteMessage message = new RemoteMessage(Map.of("EventCode", event, "NodeID", "A100001", "ProductName", "PrioA100"));
        // messageIntent wraps the message the way FCM delivers it. create and startCommand then
        // run the service's handling once, synchronously in the test.
        Robolectric.buildService(FirebaseInstanceIDService.class, FirebaseMessagingService.messageIntent(
                RuntimeEnvironment.getApplication(), FirebaseInstanceIDService.class, message)).create().startCommand(0, 1);
    }

    private static String postedText() {
        AppDriver.waitFor("the alarm notification", () -> notifications().size() > 0);
        Notification n = notifications().getNotification(0);
        // The notification must go to the prio_alarm channel, and that channel must exist with
        // high importance.
        assertEquals("prio_alarm", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager().getNotificationChannel("prio_alarm").getImportance());
        assertEquals(TITLE, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith(TEXT));
        return text;
    }

    private static void assertNothingPosted() {
        // Nothing posted gives no event to wait for, so the helper waits a full second of wall
        // time. It then checks that no notification was posted and nothing was stored.
        long end = System.currentTimeMillis() + 1000;
        AppDriver.waitFor("a second", () -> System.currentTimeMillis() > end);
        assertEquals(0, notifications().size());
        assertEquals("", PushPreferences.getPreferences().getString("PUSH_MESSAGE"));
    }

    private static boolean bannerShown(Activity main) {
        // The banner counts as shown only when the alarm layout is VISIBLE, not INVISIBLE or GONE.
        return main.findViewById(R.id.a_main_content_layout_alarm).getVisibility() == View.VISIBLE;
    }

    @Test
    public void alarmWhileDashboardOpenIsPostedStoredAndShownInBanner() {
        A_Main main = AppDriver.logIn("demo@prio.test", "demo1234");
        assertFalse(bannerShown(main));

        deliverAlarm();
        String text = postedText();
        // The stored message is the title and the text joined by a newline.
        assertEquals(TITLE + "\n" + text, PushPreferences.getPreferences().getString("PUSH_MESSAGE"));
        AppDriver.waitFor("the banner", () -> bannerShown(main));
        String shown = AppDriver.texts(main);
        // The dashboard shows the stored title-and-text message, then the text again, one after
        // the other.
        assertTrue(shown, shown.contains(TITLE + "\n" + text + "\n" + text + "\n"));
    }

    @Test
    public void tappingTheNotificationOfASecondAlarmOpensThatAlarm() {
        AppDriver.logIn("demo@prio.test", "demo1234");
        deliverAlarm();
        postedText();
        deliverAlarm("DOOR_OPEN");
        String door = "[A100001] The door was opened";
        // Once the door alarm arrives, the notification at index 0 shows its text. Its tap intent
        // must carry that text in AlarmMsg, not the first alarm's.
        AppDriver.waitFor("the second alarm", () -> notifications().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(door));
        Intent open = shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent();
        assertTrue(open.getStringExtra("AlarmMsg"), open.getStringExtra("AlarmMsg").contains(door));
    }

    @Test
    public void storedAlarmShowsOnceOnDashboardOpenedLater() {
        AppDriver.logIn("demo@prio.test", "demo1234").finishAffinity(); // the user leaves the app

        deliverAlarm();
        String text = postedText();

        // The first launch after the alarm shows the stored message in the banner.
        AppDriver.launch();
        A_Main main = AppDriver.follow(A_Main.class);
        assertTrue(bannerShown(main));
        assertTrue(AppDriver.texts(main).contains(TITLE + "\n" + text));

        AppDriver.launch();
        // A second launch shows no banner, so the stored message appears only once.
        assertFalse(bannerShown(AppDriver.follow(A_Main.class)));
    }

    @Test
    public void alarmIsDroppedWhenLoggedOutOrPushSwitchedOff() {
        // No user is logged in yet, so this alarm must be dropped.
        deliverAlarm();
        assertNothingPosted();

        AppDriver.logIn("demo@prio.test", "demo1234");
        // A fresh A_Setting shows the stored push setting, which is on after login.
        Switch push = Robolectric.buildActivity(A_Setting.class).setup().get().findViewById(R.id.a_setting_swh_push);
        assertTrue(push.isChecked());
        // Switching push off drops the next alarm; switching it back on lets the third alarm be
        // posted.
        push.performClick();
        deliverAlarm();
        assertNothingPosted();

        push.performClick();
        deliverAlarm();
        postedText();
    }
}
