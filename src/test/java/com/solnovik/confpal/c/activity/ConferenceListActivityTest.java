/*
 * Robolectric test of switching events from end to end. It goes from Home's switch row to the
 * event list, opens the first event's detail, taps its load button, confirms the dialog and lands
 * on a fresh Home. It then checks that the current conference is id 2, that Home shows the new
 * event's name, and that the logged-in user id has dropped to 0.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Switching to another event from Home's "Other Events". */
@RunWith(RobolectricTestRunner.class)
public class ConferenceListActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void switchingToAnotherEventLoadsItsData() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        HomeActivity home = (HomeActivity) h.current();
        // The row label is read from Home itself, so the tap follows whatever text Home shows.
        AppHarness.tapHomeRow(home, home.getSwitchConfLabel());
        ConferenceListActivity list = h.followTo(ConferenceListActivity.class, 10000);
        ListView lv = list.findViewById(R.id.conferenceListView);
        assertTrue(AppHarness.visibleTexts(list).contains("Design Week 2025"));
        // performItemClick needs a view, so one is built from the adapter for position 0, the
        // first event listed.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        ConferenceDetailActivity detail = h.followTo(ConferenceDetailActivity.class, 10000);
        detail.findViewById(R.id.conferenceDetailLoadBtn).performClick();
        // The confirmation names the event being loaded; the 30 s limit covers downloading its
        // data.
        assertTrue(h.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Design Week 2025"), 30000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeActivity newHome = h.followTo(HomeActivity.class, 10000);
        assertEquals(2, Configuration.findCurrentConference().getId());
        assertTrue(AppHarness.visibleTexts(newHome).contains("Design Week 2025"));
        // The login made in the old event does not carry over: the shared user's id is 0 after the
        // switch.
        assertEquals(0, BaseActivity.user.getId());
    }
}
