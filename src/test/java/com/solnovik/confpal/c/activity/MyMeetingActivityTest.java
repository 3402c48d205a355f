/*
 * Drives the exhibitor meeting screen under Robolectric against the harness's in-process server.
 * It checks booking and cancelling a slot, a failed booking, the e-mail fallback when there are no
 * slots, the per-user meetings list and the redirect to login. Each test gets a fresh AppHarness
 * built from the sample data and stops its server afterwards, so store changes do not carry over.
 * Slots load and bookings post asynchronously, so most checks poll with pumpUntil and read the
 * server store directly to see what a click sent.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exhibitor meetings: book, cancel, ask by e-mail (ExhibitorDetail → MyMeetingActivity), my meetings. */
@RunWith(RobolectricTestRunner.class)
public class MyMeetingActivityTest {

    /**
     * Recreated before each test; its server field is what the tests change and inspect.
     */
    private AppHarness h;

    @Before
    public void start() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
    }

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Row i of the meeting list as the list shows it, once the slots have come. */
    static View row(AppHarness h, MyMeetingActivity m, int i) {
        ListView lv = m.findViewById(R.id.myMeetingListLV);
        // Waits up to 10000 ms for the adapter to exist and hold more than i rows, so row(h, m, 0)
        // needs at least one loaded slot; a timeout fails the assertion instead of returning a
        // missing row.
        assertTrue(h.pumpUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > i, 10000));
        // Builds a fresh view with no recycled view, so a second call after a booking reflects the
        // adapter's current data rather than an earlier snapshot.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Alice logs in and opens Acme's meeting slots from its detail page. */
    private MyMeetingActivity openAcmeMeetingsAsAlice() {
        HomeActivity home = h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        ExhibitorDetailActivity d = ExhibitorDetailActivityTest.openAcme(h, home);
        // The meeting-request menu item on the detail page is what opens the slot list.
        ExhibitorDetailActivityTest.menu(d, R.id.action_meeting_request);
        return h.followTo(MyMeetingActivity.class, 5000);
    }

    private boolean aliceHolds(int slotId) {
        // Scans the store's reservations under key 1 for a record pairing user 1 with the slot, so
        // checks see what the server holds rather than what the screen shows.
        return h.server.getStore().list(1, "reservations").stream()
                .anyMatch(r -> r.optInt("userId") == 1 && r.optInt("slotId") == slotId);
    }

    @Test
    public void bookASlotThenCancelIt() throws Exception {
        MyMeetingActivity m = openAcmeMeetingsAsAlice();
        View slot1 = row(h, m, 0);
        assertEquals(View.VISIBLE, slot1.findViewById(R.id.myMeetingBookBtn).getVisibility());
        slot1.findViewById(R.id.myMeetingBookBtn).performClick();
        // The booking is confirmed through the server store, not the UI; slot id 1 is expected to
        // be the first row.
        assertTrue(h.pumpUntil(() -> aliceHolds(1), 10000));
        // The extra pump lets the list refresh, so the row built next shows the booked state with
        // its cancel button.
        h.pump(500);
        View booked = row(h, m, 0);
        assertEquals(View.VISIBLE, booked.findViewById(R.id.myMeetingCancelBtn).getVisibility());
        booked.findViewById(R.id.myMeetingCancelBtn).performClick();
        assertTrue(h.pumpUntil(() -> !aliceHolds(1), 10000));
    }

    @Test
    public void aFailedBookingKeepsTheSlotsListed() throws Exception {
        MyMeetingActivity m = openAcmeMeetingsAsAlice();
        // Stopping the server before the click makes the booking request fail.
        h.server.stop();
        row(h, m, 0).findViewById(R.id.myMeetingBookBtn).performClick();
        // A fixed 3000 ms wait gives the failed request time to finish and its handling time to
        // run before the list is checked.
        h.pump(3000);
        // The first row must still offer booking, so the list was neither cleared nor switched to
        // a booked state.
        assertEquals(View.VISIBLE, row(h, m, 0).findViewById(R.id.myMeetingBookBtn).getVisibility());
    }

    @Test
    public void noSlotsOffersAMeetingRequestByEmail() throws Exception {
        // Removing both slots (ids 1 and 2 under key 1) leaves the exhibitor with none, which is
        // what makes the request button appear.
        h.server.getStore().remove("slots", 1, 1);
        h.server.getStore().remove("slots", 1, 2);
        MyMeetingActivity m = openAcmeMeetingsAsAlice();
        View request = m.findViewById(R.id.myMeetingRequestBtn);
        assertTrue(h.pumpUntil(() -> request.getVisibility() == View.VISIBLE, 10000));
        request.performClick();
        // The started activity's intent carries the mail intent under EXTRA_INTENT; it is
        // unwrapped to check the recipient and body.
        Intent mail = shadowOf(AppHarness.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("carol@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Acme Devices"));
    }

    @Test
    public void myMeetingsListsOnlyMyBookings() throws Exception {
        HomeActivity home = h.startAtHome();
        h.logIn("bob@example.com", "bob123");
        home.findViewById(R.id.radioExibitors).performClick();
        ExhibitorGroupActivity g = h.followTo(ExhibitorGroupActivity.class, 5000);
        int i = 0;
        // Finds the group row by its label because its position is not fixed; a missing label runs
        // past the list and throws.
        while (!"My Meetings".equals(g.datas.get(i).getBmText())) {
            i++;
        }
        shadowOf((ListView) g.findViewById(R.id.exhibitorGroupView)).performItemClick(i);
        MyMeetingActivity m = h.followTo(MyMeetingActivity.class, 5000);
        // The second user has a single booking in the sample data, so the first row is that
        // booking, with its time and a cancel button.
        View mine = row(h, m, 0);
        assertTrue(AppHarness.visibleTexts(m).contains("Total meeting reservations: 1"));
        assertTrue(((TextView) mine.findViewById(R.id.mymeetingItemInfoLeftTV)).getText().toString().contains("10:30am"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.myMeetingCancelBtn).getVisibility());
    }

    @Test
    public void anonymousUserIsSentToLogIn() {
        HomeActivity home = h.startAtHome();
        ExhibitorListActivity list = ExhibitorListActivityTest.openGroup(h, home, "Featured Exhibitors");
        // The my-meetings menu item is triggered from the exhibitor list with no one logged in.
        ExhibitorDetailActivityTest.menu(list, R.id.action_my_exhibitor_meetings);
        assertNotNull(h.followTo(LoginActivity.class, 5000));
        // No /wsslot.do request may be recorded, which shows the redirect happens before any slot
        // fetch.
        assertTrue(h.server.getRequests().stream().noneMatch(r -> r.path.equals("/wsslot.do")));
    }
}
