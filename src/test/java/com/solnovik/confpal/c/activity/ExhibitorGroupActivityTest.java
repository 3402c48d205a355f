/*
 * Robolectric test that a guest who opens the Exhibitors tab gets exactly three group rows, in
 * order, with no favourites or meetings rows. Only the server is stopped afterwards.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The Exhibitors tab's rows (the lists they open are in ExhibitorListActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorGroupActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void anonymousUserGetsNoFavouritesOrMeetingsRows() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome().findViewById(R.id.radioExibitors).performClick();
        List<String> rows = new ArrayList<>();
        // Rows are read from the activity's datas list rather than from views.
        for (BaseModel bm : h.followTo(ExhibitorGroupActivity.class, 5000).datas) {
            rows.add(bm.getBmText());
        }
        assertEquals("[Featured Exhibitors, Products, Hardware]", rows.toString());
    }
}
