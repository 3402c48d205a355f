/*
 * Opens the sponsors list, grouped by level, and a vendor category list from Home. It checks their
 * order, what a tap opens, and the empty-level tip. Toc rows of type 1 and type 5 select the level
 * or the category through their description.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Sponsors by level and vendors of a category, from Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailSponsorsActivityTest {

    /**
     * Assigned at the start of each test; teardown stops its server.
     */
    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void sponsorsByLevelAndVendorsOfACategoryOpenTheirExhibitor() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // A toc row of type 5 whose description "Hardware" picks the vendor category to list.
        h.server.getStore().put(1, "tocs", new JSONObject().put("id", 30).put("title", "Hardware vendors").put("type", 5)
                .put("description", "Hardware").put("weight", 30));
        HomeActivity home = h.startAtHome();
        AppHarness.tapHomeRow(home, "Sponsors");
        HomeDetailSponsorsActivity sponsors = h.followTo(HomeDetailSponsorsActivity.class, 10000);
        List<String> texts = AppHarness.visibleTexts(sponsors);
        // Each level header must come before its sponsors, and Gold before Silver; on failure the
        // message prints every visible text.
        assertTrue(texts.toString(), texts.indexOf("Gold") < texts.indexOf("Acme Devices")
                && texts.indexOf("Acme Devices") < texts.indexOf("Silver") && texts.indexOf("Silver") < texts.indexOf("Initech"));
        ExpandableListView list = sponsors.findViewById(R.id.homeSponsorsList);
        // The packed position (group 1, child 0) is the first sponsor of the second level,
        // converted to the flat row index that performItemClick needs.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent next = shadowOf(AppHarness.app()).getNextStartedActivity();
        // With the Silver level in group 1, its first sponsor is Initech.
        assertEquals("Initech", ((Exhibitor) next.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor")).getName());

        AppHarness.tapHomeRow(home, "Hardware vendors");
        // A second HomeDetailSponsorsActivity is followed; both sample exhibitors belong to the
        // Hardware category.
        List<String> vendors = AppHarness.visibleTexts(h.followTo(HomeDetailSponsorsActivity.class, 10000));
        assertTrue(vendors.toString(), vendors.contains("Acme Devices") && vendors.contains("Initech"));
    }

    @Test
    public void aLevelWithoutSponsorsSaysSo() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // A Bronze level, id 3, which no sample exhibitor belongs to; the toc row below opens it
        // by the name in its description.
        h.server.getStore().put(1, "sponsorLevels", new JSONObject().put("id", 3).put("name", "Bronze").put("level", 3));
        h.server.getStore().put(1, "tocs", new JSONObject().put("id", 30).put("title", "Bronze sponsors").put("type", 1)
                .put("description", "Bronze").put("weight", 30));
        HomeActivity home = h.startAtHome();
        AppHarness.tapHomeRow(home, "Bronze sponsors");
        HomeDetailSponsorsActivity sponsors = h.followTo(HomeDetailSponsorsActivity.class, 10000);
        // With no sponsors, the empty-state tip view is shown.
        assertEquals(View.VISIBLE, sponsors.findViewById(R.id.tipTV).getVisibility());
    }
}
