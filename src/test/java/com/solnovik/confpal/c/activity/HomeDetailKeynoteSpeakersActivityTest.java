/*
 * Opens the keynote speakers list and badge-group lists from Home rows, and checks which people
 * each one shows. Each test builds a harness from sample data, may add a toc row for conference 1,
 * starts at Home, taps a row and follows to HomeDetailKeynoteSpeakersActivity.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keynote speakers and badge groups from Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailKeynoteSpeakersActivityTest {

    /**
     * Assigned at the start of each test; teardown stops its server.
     */
    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void keynoteSpeakersAndABadgeGroupListTheirPeople() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        AppHarness.tapHomeRow(home, "Keynote speakers");
        HomeDetailKeynoteSpeakersActivity speakers = h.followTo(HomeDetailKeynoteSpeakersActivity.class, 10000);
        assertTrue(AppHarness.visibleTexts(speakers).contains("Dan Okafor"));

        // The earlier Home reference is still held, so its row can be tapped again without
        // navigating back.
        AppHarness.tapHomeRow(home, "Staff");
        HomeDetailKeynoteSpeakersActivity staff = h.followTo(HomeDetailKeynoteSpeakersActivity.class, 10000);
        assertTrue(AppHarness.visibleTexts(staff).contains("Staff"));
        ViewGroup table = staff.findViewById(R.id.homeKeynoteSpeakersView);
        // The sample data gives the Staff group exactly one holder, so the table has one row.
        assertEquals(1, table.getChildCount());
        table.getChildAt(0).performClick();
        // Tapping the row starts a screen whose Attendee extra must be Carol.
        Intent next = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals("Carol", ((Attendee) next.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getFirstName());
    }

    @Test
    public void aBadgeGroupNobodyHoldsIsEmpty() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // A badge-group row of type 7, with description "volunteer" and objectId 4, that no sample
        // attendee matches.
        h.server.getStore().put(1, "tocs", new JSONObject().put("id", 30).put("title", "Volunteers").put("type", 7)
                .put("description", "volunteer").put("objectId", 4).put("weight", 30));
        HomeActivity home = h.startAtHome();
        AppHarness.tapHomeRow(home, "Volunteers");
        HomeDetailKeynoteSpeakersActivity group = h.followTo(HomeDetailKeynoteSpeakersActivity.class, 10000);
        // The empty case is checked as zero child views in the table.
        assertEquals(0, ((ViewGroup) group.findViewById(R.id.homeKeynoteSpeakersView)).getChildCount());
    }
}
