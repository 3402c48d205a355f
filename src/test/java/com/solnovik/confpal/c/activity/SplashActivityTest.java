package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start-up job: Splash loads the conference from the server and Home lists its contents. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void startLoadsTheConferenceAndHomeListsItsContents() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        assertEquals("DevConf 2030", Configuration.findCurrentConference().getName());
        assertTrue(AppHarness.visibleTexts(home).contains("Keynote speakers"));
        assertTrue(Configuration.loadTracks().size() > 0);
    }

    @Test
    public void serverDownTakesTheNoNetworkPathToHome() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.server.stop();
        h.launch(SplashActivity.class, new Intent(AppHarness.app(), SplashActivity.class));
        assertTrue(h.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppHarness.app().getString(R.string.txt_TIPS_NO_NETWORK),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(h.followTo(HomeActivity.class, 5000));
    }
}
