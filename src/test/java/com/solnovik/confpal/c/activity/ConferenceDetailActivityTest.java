/*
 * Robolectric test that the event detail screen's load button reports a lost network. The harness
 * starts at Home, then the detail screen is launched directly with the first other event from the
 * configuration, and the stub server is stopped before the tap. Only the server is stopped
 * afterwards; no activities are closed here.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The event's details and its switch button. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceDetailActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void switchingWithTheServerDownSaysNoNetwork() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        Conference other = Configuration.loadOtherConferences().get(0);
        ConferenceDetailActivity detail = h.launch(ConferenceDetailActivity.class, new Intent(AppHarness.app(),
                ConferenceDetailActivity.class).putExtra("com.solnovik.confpal.c.activity.conference", other));
        // Stopped only after the screen is open, so launching still works and only the load
        // request has nothing to reach.
        h.server.stop();
        detail.findViewById(R.id.conferenceDetailLoadBtn).performClick();
        // Waits up to 30 s for an alert whose message is the no-network text; the null check is
        // needed because no dialog exists yet during the first pumps.
        assertTrue(h.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && detail.getString(R.string.txt_TIPS_NO_NETWORK).equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 30000));
    }
}
