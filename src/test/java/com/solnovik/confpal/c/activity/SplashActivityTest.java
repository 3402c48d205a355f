/*
 * Checks the start-up path from Splash to Home: with the server up, the conference, its tracks and
 * Home's contents load; with it down, Splash shows the no-network dialog and its OK leads to Home,
 * both on a plain launch and on a tapped notification. The last test launches Splash as a tapped
 * notification would, with push data as extras, and checks which screen each notification type
 * opens.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start-up job: Splash loads the conference from the server and Home lists its contents. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void startLoadsTheConferenceAndHomeListsItsContents() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        assertEquals("DevConf 2030", Configuration.findCurrentConference().getName());
        assertTrue(AppHarness.visibleTexts(home).contains("Keynote speakers"));
        assertTrue(Configuration.loadTracks().size() > 0);
    }

    @Test
    public void serverDownTakesTheNoNetworkPathToHome() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.server.stop();
        h.launch(SplashActivity.class, new Intent(AppHarness.app(), SplashActivity.class));
        // Up to 60 s, leaving room for the app to give up on the stopped server.
        assertTrue(h.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppHarness.app().getString(R.string.txt_TIPS_NO_NETWORK),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must lead to Home and, after a short pump, leave no dialog showing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(h.followTo(HomeActivity.class, 5000));
        h.pump(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTappedNotificationWithTheServerDownTakesTheNoNetworkPathToHome() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // The conference loads first, so only the notification's start meets the stopped server.
        h.startAtHome();
        h.server.stop();
        h.launch(SplashActivity.class, new Intent(AppHarness.app(), SplashActivity.class)
                .putExtra("notificationType", "announcement").putExtra("confId", "1"));
        // The message is matched as well, so only the no-network dialog ends the wait.
        assertTrue(h.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && AppHarness.app().getString(R.string.txt_TIPS_NO_NETWORK).equals(AppHarness.dialogMessage()), 30000));
        AppHarness.okDialog();
        assertNotNull(h.followTo(HomeActivity.class, 5000));
    }

    /** Opens Splash as a tapped notification does, with the push's data as extras; returns the screen it opens. */
    private android.app.Activity tapNotification(String... keysAndValues) {
        Intent tap = new Intent(AppHarness.app(), SplashActivity.class);
        // Arguments are key, value pairs; an odd count makes keysAndValues[i + 1] run past the
        // end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            tap.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Cleared first so the peek below sees only what this launch starts.
        shadowOf(AppHarness.app()).clearNextStartedActivities();
        h.launch(SplashActivity.class, tap);
        // The result of this wait is ignored; each caller's instanceof or cast checks the screen
        // instead.
        h.pumpUntil(() -> shadowOf(AppHarness.app()).peekNextStartedActivity() != null, 30000);
        return h.followNext();
    }

    @Test
    public void aTappedNotificationRoutesToTheAnnouncementsThePersonOrTheChat() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        assertTrue(tapNotification("notificationType", "announcement", "confId", "1") instanceof AnnouncementActivity);
        AttendeeDetailActivity sender = (AttendeeDetailActivity) tapNotification(
                "notificationType", "connRequest", "confId", "1", "toUserId", "1", "fromUserId", "4");
        assertTrue(AppHarness.visibleTexts(sender).contains("Dan Okafor"));
        AttendeeDetailActivity accepter = (AttendeeDetailActivity) tapNotification(
                "notificationType", "connAccept", "confId", "1", "toUserId", "1", "fromUserId", "3");
        assertTrue(AppHarness.visibleTexts(accepter).contains("Carol Diaz"));
        ChatMsgActivity chat = (ChatMsgActivity) tapNotification("notificationType", "chat",
                "confId", "1", "toUserId", "1", "fromUserId", "2", "chatGroupId", "1", "messageBody", "Hi");
        // The chatGroupId string "1" must arrive as the int extra 1.
        assertEquals(1, chat.getIntent().getIntExtra("com.solnovik.confpal.c.activity.chat_group_id", 0));
    }
}
