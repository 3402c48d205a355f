/*
 * Opens an info desk from Home and checks its questions and answers, including the tip shown for a
 * desk with no questions. Desks appear as Home rows named after the desk, and the questions load
 * into InfoQnaListActivity's list.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The info desks' questions and answers. */
@RunWith(RobolectricTestRunner.class)
public class InfoQnaListActivityTest {

    /**
     * Assigned at the start of each test; teardown stops its server.
     */
    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void aDesksQuestionShowsItsAnswer() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        AppHarness.tapHomeRow(home, "Registration");
        InfoQnaListActivity desk = h.followTo(InfoQnaListActivity.class, 10000);
        assertTrue(AppHarness.visibleTexts(desk).contains("Registration"));
        ListView list = desk.findViewById(R.id.infoQnaListView);
        // The sample data gives the Registration desk two questions.
        assertEquals(2, list.getAdapter().getCount());
        // Clicks the second question at position 1, passing the adapter's view for that row; the
        // answer appears as the alert's message.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Ask at the registration desk; bring an ID.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aDeskWithoutQuestionsSaysSo() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // A new desk, id 3, with no questions, stored before startup so that Home lists it.
        h.server.getStore().put(1, "infoDesks", new JSONObject().put("id", 3).put("name", "Lost and found").put("weight", 3));
        HomeActivity home = h.startAtHome();
        AppHarness.tapHomeRow(home, "Lost and found");
        InfoQnaListActivity desk = h.followTo(InfoQnaListActivity.class, 10000);
        // With no questions, the empty-state tip view is shown.
        assertEquals(View.VISIBLE, desk.findViewById(R.id.tipTV).getVisibility());
    }
}
