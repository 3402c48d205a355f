/*
 * Tests the session detail page and its menu actions against the sample data on a stub server.
 * openSession, also used by ProgramDetailPresentationWebActivityTest, starts at Home, optionally
 * logs in, then opens the Program tab, a list and a session in that order. Schedule and check-in
 * are confirmed by reading user 1's favoriteSessions record on the server and testing bit values
 * in its interests field. QR check-in sends a built scan result back to the scanner. Other tests
 * cover a session missing from the data, which closes its page, and an anonymous user, who is sent
 * to login with no record written.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A session's page: details, speakers, presentations, schedule, check-in. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Starts the app, logs in when a user is given, and opens the session from the Program tab. */
    static ProgramDetailActivity openSession(AppHarness h, String email, String password, String track, String session) {
        h.startAtHome();
        if (email != null) {
            h.logIn(email, password);
        }
        h.current().findViewById(R.id.radioProgram).performClick();
        h.followTo(ProgramActivity.class, 5000);
        h.tap(track);
        h.followTo(ProgramListActivity.class, 5000);
        h.tap(session);
        return h.followTo(ProgramDetailActivity.class, 5000);
    }

    @Test
    public void sessionShowsDetailsSpeakersAndPresentations() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        ProgramDetailActivity detail = openSession(h, null, null, "Mobile", "Opening keynote: Platforms that last");
        String when = ((TextView) detail.findViewById(R.id.programDetailDateTV)).getText().toString();
        // The regex " +" allows one or more spaces before a one-digit hour, and passing the text
        // as the message shows the actual value on failure.
        assertTrue(when, when.matches("Monday, September 16, 2030 +9:00am-10:00am\nMain hall"));
        // The description is loaded into a WebView as data, so it is read from the last
        // loadDataWithBaseURL call instead of visible text.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.programDetailContentWV)).getLastLoadDataWithBaseURL().data
                .contains("Why some platforms outlive their makers."));
        List<String> texts = AppHarness.visibleTexts(detail);
        // The presentation label pads a one-digit hour with a space inside the brackets, as in [
        // 9:00am-10:00am], and the tap below must use that exact text.
        assertTrue(texts.toString(), texts.containsAll(List.of("Dan Okafor (Keynote), CTO", "Fabrikam", "[ 9:00am-10:00am]\nPlatforms that last")));

        h.tap("Dan Okafor (Keynote), CTO");
        assertTrue(AppHarness.visibleTexts(h.followTo(AttendeeDetailActivity.class, 5000)).toString().contains("Okafor"));
        h.back();
        h.tap("[ 9:00am-10:00am]\nPlatforms that last");
        ProgramDetailPresentationWebActivity presentation = h.followTo(ProgramDetailPresentationWebActivity.class, 5000);
        assertTrue(shadowOf((WebView) presentation.findViewById(R.id.presentationAbstractWV)).getLastLoadDataWithBaseURL().data
                .contains("The keynote slides."));
        assertTrue(AppHarness.visibleTexts(presentation).contains("Dan Okafor (Keynote)"));
    }

    @Test
    public void addSessionToMyScheduleReachesServerAndSchedule() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        openSession(h, "alice@example.com", "alice123", "Backend", "Scaling the event backend");
        assertTrue(h.pick(R.id.action_schedule));
        // The save is asynchronous, so the test polls user 1's store until exactly one record
        // exists.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "favoriteSessions").size() == 1, 10000));
        JSONObject fav = h.server.getStore().list(1, "favoriteSessions").get(0);
        // Scaling the event backend is session 3 in the sample data; interests holds bit values,
        // and adding to the schedule sets the one with value 2.
        assertEquals(3, fav.getInt("sessionId"));
        assertEquals(2, fav.getInt("interests") & 2);
        assertEquals(1, fav.getInt("userId"));

        // Calendar permissions are granted only before viewing the schedule, so the add step above
        // ran without them.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        assertTrue(h.pick(R.id.action_view_schedule));
        MyScheduleActivity schedule = h.followTo(MyScheduleActivity.class, 5000);
        assertTrue(AppHarness.visibleTexts(schedule).contains("Scaling the event backend"));
    }

    @Test
    public void checkInByMenuReachesServerAndMySessions() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        openSession(h, "alice@example.com", "alice123", "Mobile", "Offline-first sync");
        assertTrue(h.pick(R.id.action_checkin));
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "favoriteSessions").size() == 1, 10000));
        // Check-in sets the bit with value 4, apart from the schedule bit.
        assertEquals(4, h.server.getStore().list(1, "favoriteSessions").get(0).getInt("interests") & 4);
        // The menu title switching to the checked-in text shows the page updated after the server
        // call.
        assertEquals(AppHarness.app().getString(R.string.action_checkedin),
                AppHarness.menu(h.current()).findItem(R.id.action_checkin).getTitle().toString());

        // Two backs return to Home, where the My rows are opened.
        h.back();
        h.back();
        MySessionActivity mine = h.openMyRow(R.string.txt_MyCheckedInSessions, MySessionActivity.class);
        assertTrue(AppHarness.visibleTexts(mine).contains("Offline-first sync"));
    }

    @Test
    public void checkInByScanningTheSessionCode() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // This config row turns on QR check-in, so the check-in menu below opens the scanner
        // instead of recording directly.
        h.server.getStore().put(1, "configs", new JSONObject("{id:90,key:checkinUsingQRCode,value:yes}"));
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.CAMERA);
        openSession(h, "alice@example.com", "alice123", "Mobile", "Offline-first sync");
        assertTrue(h.pick(R.id.action_checkin));
        // followNext returns the scanner screen; the camera intent it started is read next and
        // answered with a made-up scan.
        QRCodeCaptureActivity scanner = (QRCodeCaptureActivity) h.followNext();
        Intent camera = shadowOf(AppHarness.app()).getNextStartedActivity();
        // The scanned text is a server URL whose data parameter names session 2 (Offline-first
        // sync) in conference 1 with the checkin function.
        String code = h.server.getRootUrl() + "/wsqrcode.do?data={\"type\":3,\"id\":2,\"conf\":1,\"function\":\"checkin\"}&app=x";
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        // The toast is checked as soon as the result is delivered, before waiting for the server
        // write.
        assertEquals(AppHarness.app().getString(R.string.txt_CheckinRecorded), ShadowToast.getTextOfLatestToast());
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "favoriteSessions").size() == 1, 10000));
        JSONObject fav = h.server.getStore().list(1, "favoriteSessions").get(0);
        assertEquals(2, fav.getInt("sessionId"));
        assertEquals(4, fav.getInt("interests") & 4);
    }

    @Test
    public void aSessionNoLongerInTheDataClosesItsPage() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // Id 99 is not in the sample data, so the page cannot find the session.
        com.solnovik.confpal.c.model.Session gone = new com.solnovik.confpal.c.model.Session();
        gone.setId(99);
        // Launched directly with the session under the extra key the page reads, skipping the
        // Program tab.
        ProgramDetailActivity detail = h.launch(ProgramDetailActivity.class, new Intent(AppHarness.app(), ProgramDetailActivity.class)
                .putExtra("com.solnovik.confpal.c.activity.program", gone));
        h.pump(500);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anonymousUserIsAskedToLogInToSchedule() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        openSession(h, null, null, "Backend", "Scaling the event backend");
        assertTrue(h.pick(R.id.action_schedule));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppHarness.app().getString(R.string.txt_LoginToCreateSchedule), shadowOf(dialog).getMessage().toString());
        // The positive button leads to login, and the empty store afterwards shows no schedule
        // request was made.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(h.followTo(LoginActivity.class, 5000) != null);
        assertTrue(h.server.getStore().list(1, "favoriteSessions").isEmpty());
    }
}
