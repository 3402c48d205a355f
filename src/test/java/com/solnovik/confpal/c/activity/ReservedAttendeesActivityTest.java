/*
 * Checks the staff side of bookings by walking a staff user from Home's My tab to the team's
 * meetings and into the single booked slot, whose screen lists the reservations on it. The tests
 * mark the booking complete, check that a completion failing on a stopped server keeps the row,
 * and that a list load failing leaves no adapter with the screen still open.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** The staff's view: My tab → Meetings with my team → a booked slot → ReservedAttendeesActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReservedAttendeesActivityTest {

    private AppHarness h;

    @Before
    public void start() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
    }

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Carol, Acme's staff, opens her team's meetings: only the booked slot, Bob's, is listed. */
    private MyMeetingActivity openTeamMeetings() {
        HomeActivity home = h.startAtHome();
        h.logIn("carol@example.com", "carol123");
        home.findViewById(R.id.radioMy).performClick();
        MyActivity my = h.followTo(MyActivity.class, 5000);
        // The loop has no bound on i, so it relies on the My list having a row with this label.
        int i = 0;
        while (!"Meetings with My Team".equals(my.datas.get(i).getBmText())) {
            i++;
        }
        shadowOf((ListView) my.findViewById(R.id.myStuffLV)).performItemClick(i);
        MyMeetingActivity m = h.followTo(MyMeetingActivity.class, 5000);
        View slot = MyMeetingActivityTest.row(h, m, 0);
        // The label 1/1 > confirms the slot carries its booking before any test taps it.
        assertEquals("1/1 >", ((TextView) slot.findViewById(R.id.mymeetingItemNumRightTV)).getText().toString());
        return m;
    }

    private ReservedAttendeesActivity tapSlot(MyMeetingActivity m) {
        shadowOf((ListView) m.findViewById(R.id.myMeetingListLV)).performItemClick(0);
        return h.followTo(ReservedAttendeesActivity.class, 5000);
    }

    @Test
    public void staffSeeTheBookingAndMarkItComplete() {
        ReservedAttendeesActivity r = tapSlot(openTeamMeetings());
        ListView lv = r.findViewById(R.id.reservedAttendeesLV);
        // The adapter is still null after a failed load, so null is checked before the count.
        assertTrue(h.pumpUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 10000));
        View bob = lv.getAdapter().getView(0, null, lv);
        assertTrue(((TextView) bob.findViewById(R.id.reservedItemInfoTV)).getText().toString().contains("Bob Chen"));
        bob.findViewById(R.id.reservedItemCompleteBtn).performClick();
        // Status 2 on the first stored reservation is what completing the booking is expected to
        // write.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "reservations").get(0).optInt("status") == 2, 10000));
        // The row stays listed after completion; only its complete button becomes GONE.
        assertTrue(h.pumpUntil(() -> lv.getAdapter().getCount() == 1
                && lv.getAdapter().getView(0, null, lv).findViewById(R.id.reservedItemCompleteBtn).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void aFailedCompletionKeepsTheBookingListed() {
        ReservedAttendeesActivity r = tapSlot(openTeamMeetings());
        ListView lv = r.findViewById(R.id.reservedAttendeesLV);
        assertTrue(h.pumpUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 10000));
        h.server.stop();
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.reservedItemCompleteBtn).performClick();
        // A fixed pump rather than a poll, since a failed completion changes nothing to wait for;
        // the row must still be there afterwards.
        h.pump(3000);
        View bob = lv.getAdapter().getView(0, null, lv);
        assertTrue(((TextView) bob.findViewById(R.id.reservedItemInfoTV)).getText().toString().contains("Bob Chen"));
    }

    @Test
    public void serverDownLeavesTheListEmpty() {
        MyMeetingActivity m = openTeamMeetings();
        h.server.stop();
        ReservedAttendeesActivity r = tapSlot(m);
        // The server stopped before the slot was tapped, so the load fails and no adapter is ever
        // set; the screen stays open instead of finishing.
        h.pump(3000);
        assertEquals(null, ((ListView) r.findViewById(R.id.reservedAttendeesLV)).getAdapter());
        assertFalse(r.isFinishing());
    }
}
