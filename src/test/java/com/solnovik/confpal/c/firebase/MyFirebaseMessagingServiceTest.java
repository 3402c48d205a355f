/*
 * Drives the app's push message service directly. Each test builds a data payload and hands it to
 * a freshly created service through FirebaseMessaging.deliverMessage, which calls
 * onMessageReceived. It then waits for a notification with a given id and reads the intent saved
 * in that notification's content PendingIntent, which is the screen a tap would open. Records the
 * push refers to are put into the server's store beforehand, so whatever the service loads in
 * reply is there. One test delivers a new token instead and waits for it to appear in the server's
 * pushTokens records.
 */
package com.solnovik.confpal.c.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.activity.AnnouncementActivity;
import com.solnovik.confpal.c.activity.ChatMsgActivity;
import com.solnovik.confpal.c.model.Attendee;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Push notices through the push stand-in: the notification posted and where tapping it leads. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /**
     * Pairs consecutive arguments as key and value: push("a", "1", "b", "2") gives {a=1, b=2}. An
     * odd count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps
     * its last value.
     */
    private static Map<String, String> push(String... keysAndValues) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** Delivers the push and waits for the notification with that id; returns the screen its tap opens. */
    private Intent deliver(Map<String, String> data, int noticeId) {
        // Tests that expect a notice use this 30000 ms wait. The other-event test passes a shorter
        // wait because it expects no notice and must always wait to the end.
        return deliver(data, noticeId, 30000);
    }

    private Intent deliver(Map<String, String> data, int noticeId, long waitMillis) {
        // Each delivery gets a new service instance, so no instance state carries over between two
        // pushes in one test.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        FirebaseMessaging.deliverMessage(service, new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The boolean that pumpUntil returns is ignored here, so a timeout is not a failure in
        // itself; a missing notice shows up as the null return below.
        h.pumpUntil(() -> shadowOf(nm).getNotification(noticeId) != null, waitMillis);
        Notification n = shadowOf(nm).getNotification(noticeId);
        // The screen a tap opens is the Intent saved inside the notification's contentIntent. Null
        // means no notification with that id was posted within the wait.
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void anAnnouncementPushLoadsItAndItsNotificationOpensTheAnnouncements() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // Stores, for conference 1, the announcement that the push names, so the screen opened
        // from the notification has it to show.
        h.server.getStore().put(1, "announcements", new JSONObject().put("id", 3).put("subject", "Lunch moved")
                .put("body", "Lunch is at 13:00.").put("type", 0).put("updateTime", "2030-09-16 11:00:00"));
        Intent tap = deliver(push("notificationType", "announcement", "confId", "1",
                "messageTitle", "Lunch moved", "messageBody", "Lunch is at 13:00."), 101);
        // The tap must target AnnouncementActivity. Launching the intent below also checks that
        // the screen really shows the stored subject, not only that the intent names the right
        // class.
        assertEquals(AnnouncementActivity.class.getName(), tap.getComponent().getClassName());
        AnnouncementActivity screen = h.launch(AnnouncementActivity.class, tap);
        assertTrue(AppHarness.visibleTexts(screen).toString().contains("Lunch moved"));
    }

    /**
     * Builds a connection request record with empty decline, withdraw and read times. An empty
     * acceptTime leaves the request pending, and a time marks it accepted.
     */
    private static JSONObject request(int id, int from, int to, String acceptTime) throws Exception {
        return new JSONObject().put("id", id).put("fromUserId", from).put("toUserId", to).put("personalMsg", "Hi")
                .put("requestTime", "2030-09-16 12:00:00").put("acceptTime", acceptTime).put("declineTime", "")
                .put("withdrawTime", "").put("readTime", "").put("sendCount", 1);
    }

    @Test
    public void connectionRequestAndAcceptancePushesOpenTheSender() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        // A request from user 2 to user 1, still pending because its acceptTime is empty.
        h.server.getStore().put(1, "connRequests", request(2, 2, 1, ""));
        Intent tap = deliver(push("notificationType", "connRequest", "confId", "1", "fromUserId", "2", "toUserId", "1",
                "messageBody", "Hi"), 100);
        // The tap intent carries the sender as a serialized Attendee under this extra key, and the
        // first name checked is that of user 2 in the sample data.
        assertEquals("Bob", ((Attendee) tap.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getFirstName());
        assertEquals(2, Configuration.loadConnectionRequestsForUser(1).size());
        // An accepted request from user 1 to user 3, which the acceptance push below refers to.
        h.server.getStore().put(1, "connRequests", request(3, 1, 3, "2030-09-16 12:05:00"));
        // An acceptance is expected under notification id 102, separate from id 100 used for the
        // request.
        Intent accepted = deliver(push("notificationType", "connAccept", "confId", "1", "fromUserId", "3", "toUserId", "1"), 102);
        assertEquals("Carol", ((Attendee) accepted.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getFirstName());
    }

    @Test
    public void aChatPushOpensTheGroupsChat() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        // createTimeSecs is in epoch seconds, hence the division of the current milliseconds by
        // 1000.
        h.server.getStore().put(1, "msgs", new JSONObject().put("id", 3).put("msgboardId", 1).put("userId", 2).put("subject", "")
                .put("body", "Starting now!").put("createTimeSecs", System.currentTimeMillis() / 1000).put("status", 1));
        Intent tap = deliver(push("notificationType", "chat", "confId", "1", "fromUserId", "2", "toUserId", "1",
                "chatGroupId", "1", "messageBody", "Starting now!"), 103);
        assertEquals(ChatMsgActivity.class.getName(), tap.getComponent().getClassName());
        // The group id travels as an int extra. The default of 0 is returned when the extra is
        // absent, so a missing extra fails the check against 1.
        assertEquals(1, tap.getIntExtra("com.solnovik.confpal.c.activity.chat_group_id", 0));
    }

    @Test
    public void aPushForAnotherEventPostsNothing() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // The push names conference 2 rather than 1, and null is expected, meaning no notification
        // 101 was posted within the shorter 5000 ms wait.
        assertNull(deliver(push("notificationType", "announcement", "confId", "2", "messageTitle", "Hi", "messageBody", "Hi"), 101, 5000));
    }

    @Test
    public void aNewTokenIsSentToTheServer() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        // deliverNewToken calls onNewToken directly on the new service instance.
        FirebaseMessaging.deliverNewToken(Robolectric.setupService(MyFirebaseMessagingService.class), "token-42");
        // Passes once the token text appears anywhere in conference 1's pushTokens records within
        // 30000 ms.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "pushTokens").toString().contains("token-42"), 30000));
    }
}
