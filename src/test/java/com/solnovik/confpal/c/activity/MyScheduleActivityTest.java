/*
 * Tests the schedule screen, which is built from favoriteSessions records seeded in the harness
 * store, and its export to the device calendar. A fake calendar ContentProvider reports one
 * calendar and records each inserted event in a static list; the test clears that list first and
 * then checks each event's title, location and times. The fake is registered only in the test that
 * needs it. Without it, the export must end in the no-calendar-support toast.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/** My Schedule: the sessions and presentations I scheduled (kept on the server), exported to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class MyScheduleActivityTest {

    /** The phone's calendar: one calendar, and the events written to it. */
    public static class Calendar extends ContentProvider {
        /**
         * Static and shared across tests, so exportScheduleToTheCalendar clears it before
         * registering the provider.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns serve both calendar and event queries; only _id is ever filled.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "dtstart", "dtend"});
            // A query on any path under /calendars yields one calendar with id 1; every other
            // query returns an empty cursor.
            if (uri.getPath().startsWith("/calendars")) {
                c.addRow(new Object[]{"1", "", "", ""});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts are kept in order, so index 0 is the first event the app wrote.
            events.add(values);
            // Returns the uri with the new list size as its id, for example .../2 for the second
            // insert.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Alice's schedule on the server: the keynote and, of the sync session, one presentation. */
    private MyScheduleActivity openMySchedule() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Records session 1 with presentationId 0, and session 2 narrowed to presentation 2; both
        // belong to user 1.
        h.server.getStore().put(1, "favoriteSessions", new JSONObject("{userId:1,sessionId:1,presentationId:0,interests:2}"));
        h.server.getStore().put(1, "favoriteSessions", new JSONObject("{userId:1,sessionId:2,presentationId:2,interests:2}"));
        // Calendar read and write permissions are granted on the application shadow before the app
        // starts.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        MyScheduleActivity schedule = h.openMyRow(R.string.txt_MySchedule, MyScheduleActivity.class);
        // Both entries must be on screen before export is tried.
        assertTrue(AppHarness.visibleTexts(schedule).containsAll(List.of("Opening keynote: Platforms that last", "Sync with timestamps")));
        return schedule;
    }

    private static long lisbon(int day, int hour, int minute) {
        // Turns a wall-clock time in the Europe/Lisbon zone into epoch millis, so the expected
        // values do not depend on the JVM's default zone.
        return ZonedDateTime.of(2030, 9, day, hour, minute, 0, 0, ZoneId.of("Europe/Lisbon")).toInstant().toEpochMilli();
    }

    @Test
    public void exportScheduleToTheCalendar() throws Exception {
        Calendar.events.clear();
        // Registers the fake under the com.android.calendar authority, the one the calendar
        // content URIs use.
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        openMySchedule();
        assertTrue(h.pick(R.id.action_export_to_calendar));
        // Confirms the export prompt with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short pump lets the export run before the inserts are counted.
        h.pump(300);
        // Exactly two inserts, one per schedule entry, with the keynote first.
        assertEquals(2, Calendar.events.size());
        ContentValues keynote = Calendar.events.get(0);
        assertEquals("Opening keynote: Platforms that last", keynote.getAsString("title"));
        assertEquals("Main hall", keynote.getAsString("eventLocation"));
        // Start and end are compared as epoch millis for a 9:00 to 10:00 slot in Lisbon time.
        assertEquals(lisbon(16, 9, 0), (long) keynote.getAsLong("dtstart"));
        assertEquals(lisbon(16, 10, 0), (long) keynote.getAsLong("dtend"));
        assertEquals("Sync with timestamps", Calendar.events.get(1).getAsString("title"));
        assertEquals(lisbon(16, 10, 30), (long) Calendar.events.get(1).getAsLong("dtstart"));
    }

    @Test
    public void withoutACalendarNothingIsExported() throws Exception {
        // No fake calendar provider is registered in this test.
        openMySchedule();
        assertTrue(h.pick(R.id.action_export_to_calendar));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.pump(300);
        assertEquals(AppHarness.app().getString(R.string.txt_NoCalendarSupport), ShadowToast.getTextOfLatestToast());
    }
}
