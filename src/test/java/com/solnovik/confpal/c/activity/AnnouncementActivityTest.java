/*
 * Drives the announcement screen from Home against the harness's server and checks what tapping
 * each announcement does. The first test adds two announcements to conference 1 on top of the
 * sample data's. It then taps all four in turn, reads the intent each tap queues, and counts the
 * announcements still new after the first tap and after the last. The second test removes the
 * sample announcements and checks Home's dialog instead.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Announcements: read marks and the session, person and exhibitor they link to. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        // Each test assigns h first, so the server it started is stopped after the test, pass or
        // fail.
        h.server.stop();
    }

    /**
     * Builds an announcement record whose body repeats the subject. The hour of updateTime is "0"
     * followed by the id, so id 3 gives hour 03, and the hour has two digits only for ids 0 to 9.
     */
    private static JSONObject announcement(int id, String subject, int type, int objectId) throws Exception {
        return new JSONObject().put("id", id).put("subject", subject).put("body", subject).put("type", type)
                .put("objectId", objectId).put("status", 0).put("updateTime", "2030-09-16 0" + id + ":00:00");
    }

    /** Taps the announcement with this subject and returns the intent of the screen it opened. */
    private static Intent tap(AnnouncementActivity screen, String subject) {
        // Clicks every row whose subject matches, passing a freshly built row view; with no match
        // nothing is clicked. getNextStartedActivity then takes the next queued start from
        // Robolectric, or null if there is none.
        ListView list = screen.findViewById(R.id.announcementView);
        for (int i = 0; i < screen.datas.size(); i++) {
            if (subject.equals(((com.solnovik.confpal.c.model.Announcement) screen.datas.get(i)).getSubject())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return shadowOf(AppHarness.app()).getNextStartedActivity();
    }

    @Test
    public void anAnnouncementIsMarkedReadAndOpensWhatItLinksTo() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.server.getStore().put(1, "announcements", announcement(3, "Meet Bob", 2, 102));
        h.server.getStore().put(1, "announcements", announcement(4, "Visit Acme", 3, 1));
        HomeActivity home = h.startAtHome();
        AppHarness.tapHomeRow(home, "Announcements");
        AnnouncementActivity screen = h.followTo(AnnouncementActivity.class, 10000);
        ListView list = screen.findViewById(R.id.announcementView);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.listItemLeftIV).getVisibility());

        Intent session = tap(screen, "Room change");
        assertEquals("Offline-first sync", ((Session) session.getSerializableExtra("com.solnovik.confpal.c.activity.program")).getName());
        // The sample data's two announcements plus the two added make four new ones, and tapping
        // Room change leaves 3.
        assertEquals(3, Configuration.loadNewAnnouncements().size());
        Intent person = tap(screen, "Meet Bob");
        assertEquals("Bob", ((Attendee) person.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getFirstName());
        Intent exhibitor = tap(screen, "Visit Acme");
        assertEquals("Acme Devices", ((Exhibitor) exhibitor.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor")).getName());
        Intent page = tap(screen, "Welcome!");
        assertEquals(HomeDetailWebActivity.class.getName(), page.getComponent().getClassName());
        // After all four taps, no announcement is left new.
        assertEquals(0, Configuration.loadNewAnnouncements().size());
    }

    @Test
    public void withoutAnnouncementsHomeSaysThereAreNone() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Drops both sample announcements from the store, so the list Home fetches is empty.
        h.server.getStore().remove("announcements", 1, 1);
        h.server.getStore().remove("announcements", 1, 2);
        HomeActivity home = h.startAtHome();
        AppHarness.tapHomeRow(home, "Announcements");
        assertEquals(home.getString(R.string.txt_NoAnnouncements),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
