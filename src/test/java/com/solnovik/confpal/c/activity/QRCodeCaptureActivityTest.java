/*
 * Feeds scanned codes into the app through the People helpers and checks where each kind of code
 * leads. Each test logs Alice in at Home on a fresh harness, builds a code with People.qr from a
 * small JSON body with a type, an id and a conference, and scans it. Results are checked on
 * screen, in the next started intent, in toasts or dialogs, and in the server's capturedData
 * store, where accepted scans are logged with a target type and id. The @After hook closes open
 * screens before stopping the server.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Scanning QR codes: people, exhibitors, sessions, the conference, anything else. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeCaptureActivityTest {

    private AppHarness h;

    @After
    public void stop() {
        h.closeAll();
        h.server.stop();
    }

    /**
     * Creates the harness as a side effect, so h is set only once a test calls this.
     */
    private HomeActivity home() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        return People.logInAtHome(h, "alice@example.com", "alice123");
    }

    /** The scans the server received, as "targetType:targetId". */
    private boolean captured(String target) {
        // Polls up to 10000 ms for a matching capture; optInt gives 0 for a missing field, so a
        // scan with no target id shows as 9:0.
        return h.pumpUntil(() -> h.server.getStore().list(1, "capturedData").stream()
                .anyMatch(c -> (c.optInt("tType") + ":" + c.optInt("tId")).equals(target)), 10000);
    }

    private static String dialogMessage() {
        // String.valueOf turns a null message into the text null instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aPersonsCodeOpensThemAndConnectsAtOnce() throws Exception {
        HomeActivity home = home();
        // Type 2 with id 3 is Carol's person code, yet the capture is logged as 8:3, so the stored
        // target type differs from the code's type.
        People.scan(h, home, People.qr(h, "{\"type\":2,\"id\":3,\"conf\":1}"));
        AttendeeDetailActivity carol = h.followTo(AttendeeDetailActivity.class, 10000);
        assertTrue(People.screen(carol).contains("Carol Diaz"));
        assertTrue(captured("8:3"));

        shadowOf(carol).clickMenuItem(R.id.action_connect_as_contact);
        // Connecting reports success in a dialog, and the contact row from user 1 to user 3
        // confirms the server side.
        assertTrue(h.pumpUntil(() -> dialogMessage().equals("You and Carol Diaz are now connected."), 10000));
        assertTrue(h.server.getStore().list(1, "contacts").stream()
                .anyMatch(c -> c.optInt("userId") == 1 && c.optInt("contactUserId") == 3));
    }

    @Test
    public void anExhibitorsCodeOpensTheExhibitor() throws Exception {
        HomeActivity home = home();
        People.scan(h, home, People.qr(h, "{\"type\":1,\"id\":1,\"conf\":1}"));
        // The exhibitor screen is checked through the started intent's component and extras rather
        // than by opening it.
        Intent next = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(ExhibitorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Acme Devices", ((Exhibitor) next.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor")).getName());
        // The directContacted extra is true for an exhibitor reached by scanning.
        assertTrue(next.getBooleanExtra("com.solnovik.confpal.c.activity.directContacted", false));
        assertTrue(captured("3:1"));
    }

    @Test
    public void aSessionsCheckInCodeChecksMeIn() throws Exception {
        HomeActivity home = home();
        People.scan(h, home, People.qr(h, "{\"type\":3,\"id\":2,\"conf\":1,\"function\":\"checkin\"}"));
        // The check-in toast shows at once; the server record and the capture are awaited after
        // it.
        assertEquals(AppHarness.app().getString(R.string.txt_CheckinRecorded), ShadowToast.getTextOfLatestToast());
        // Interests must equal 4 exactly here, the check-in bit alone, since Alice had no record
        // for this session.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "favoriteSessions").stream()
                .anyMatch(f -> f.optInt("userId") == 1 && f.optInt("sessionId") == 2 && f.optInt("interests") == 4), 10000));
        assertTrue(captured("1:2"));
    }

    @Test
    public void aSessionCodeNotInTheProgramSaysSo() throws Exception {
        HomeActivity home = home();
        People.scan(h, home, People.qr(h, "{\"type\":3,\"id\":99,\"conf\":1}"));
        // Session 99 is not in the program, so only a dialog appears.
        assertEquals(AppHarness.app().getString(R.string.txt_TIP_SESSION_NOT_FOUND), dialogMessage());
    }

    @Test
    public void theConferencesCheckInCodeChecksMeIn() throws Exception {
        HomeActivity home = home();
        People.scan(h, home, People.qr(h, "{\"type\":4,\"id\":1,\"conf\":1,\"function\":\"checkin\"}"));
        assertEquals(AppHarness.app().getString(R.string.txt_PrefChangeConfirmed), dialogMessage());
        // The check-in is recorded on Alice's attendee row as a directoryOptout value of exactly
        // 0x100.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "attendees").stream()
                .anyMatch(a -> a.optInt("userId") == 1 && a.optInt("directoryOptout") == 0x100), 10000));
        assertTrue(captured("4:1"));
    }

    @Test
    public void anyOtherCodeIsSavedAsScanned() throws Exception {
        HomeActivity home = home();
        // A string not built by People.qr counts as other content: the dialog title repeats it and
        // the capture has target type 9 with no id.
        People.scan(h, home, "WIFI:S:DevConf;T:WPA;P:secret;;");
        assertEquals("WIFI:S:DevConf;T:WPA;P:secret;;", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(captured("9:0"));
    }

    @Test
    public void anotherEventsCodeIsRefused() throws Exception {
        HomeActivity home = home();
        // Conference 2 is not the event Alice is logged into, so the code is refused.
        People.scan(h, home, People.qr(h, "{\"type\":2,\"id\":3,\"conf\":2}"));
        assertEquals(AppHarness.app().getString(R.string.txt_SCANNER_NOT_FOR_CONFERENCE), dialogMessage());
        // A one-second pump gives any late upload time to land before the store is checked to be
        // empty.
        h.pump(1000);
        assertTrue(h.server.getStore().list(1, "capturedData").isEmpty());
        assertEquals(null, shadowOf(AppHarness.app()).getNextStartedActivity());
    }
}
