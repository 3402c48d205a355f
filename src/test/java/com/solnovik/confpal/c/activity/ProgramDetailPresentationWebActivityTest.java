/*
 * Tests the presentation page for the Sync with timestamps talk, reached through
 * ProgramDetailActivityTest.openSession. Scheduling is checked in the server's favoriteSessions
 * store, where the record holds both the session and the presentation id, and then in My Schedule.
 * pdfViewerIntent is static and shared: it polls for the next started activity and asserts a PDF
 * view intent. Downloading is checked by reading the first bytes of the saved file, and an
 * anonymous user only gets a login prompt.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** A presentation's page: schedule it, download its slides. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailPresentationWebActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /**
     * The talk label must match the row text exactly, bracketed time included.
     */
    private void openSyncTalk(String email, String password) {
        ProgramDetailActivityTest.openSession(h, email, password, "Mobile", "Offline-first sync");
        h.tap("[10:30am-11:30am]\nSync with timestamps");
        h.followTo(ProgramDetailPresentationWebActivity.class, 5000);
    }

    /** Waits for the app to hand a PDF to a viewer and returns that intent. */
    static Intent pdfViewerIntent(AppHarness h) {
        Intent[] viewer = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local; getNextStartedActivity also removes it from the queue, so the first
        // started activity is the one checked.
        assertTrue(h.pumpUntil(() -> (viewer[0] = shadowOf(AppHarness.app()).getNextStartedActivity()) != null, 15000));
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        return viewer[0];
    }

    @Test
    public void addPresentationToMyScheduleReachesServerAndSchedule() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        openSyncTalk("alice@example.com", "alice123");
        assertTrue(h.pick(R.id.action_schedule));
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "favoriteSessions").size() == 1, 10000));
        JSONObject fav = h.server.getStore().list(1, "favoriteSessions").get(0);
        // Presentation 2 belongs to session 2, and the record keeps both ids.
        assertEquals(2, fav.getInt("sessionId"));
        assertEquals(2, fav.getInt("presentationId"));

        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        assertTrue(h.pick(R.id.action_view_schedule));
        assertTrue(AppHarness.visibleTexts(h.followTo(MyScheduleActivity.class, 5000)).contains("Sync with timestamps"));
    }

    @Test
    public void downloadSlidesOpensThemInAPdfViewer() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        openSyncTalk("alice@example.com", "alice123");
        assertTrue(h.pick(R.id.action_download));
        Intent viewer = pdfViewerIntent(h);
        byte[] head = new byte[4];
        // The file is looked up in DATA_ROOT_PATH/slides by the last path segment of the viewer
        // intent's URI, so the app must save it under that same name.
        try (InputStream in = new FileInputStream(new File(Configuration.DATA_ROOT_PATH, "slides/" + viewer.getData().getLastPathSegment()))) {
            // One read of four bytes is used; a short read leaves zero bytes and the compare below
            // fails.
            in.read(head);
        }
        // A PDF file starts with the ASCII marker %PDF.
        assertEquals("%PDF", new String(head, "US-ASCII"));
    }

    @Test
    public void anonymousUserIsAskedToLogInToDownload() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        openSyncTalk(null, null);
        assertTrue(h.pick(R.id.action_download));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppHarness.app().getString(R.string.txt_LoginToDownloadSlides), shadowOf(dialog).getMessage().toString());
        // No request carries a presentationid parameter, so no slides were fetched.
        assertTrue(h.server.getRequests().stream().noneMatch(r -> r.params.containsKey("presentationid")));
    }
}
