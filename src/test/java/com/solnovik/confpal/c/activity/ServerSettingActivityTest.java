/*
 * Points the app at a second event server through the developer server screen and checks that the
 * conference it serves replaces the first on Home, and that a malformed URL is refused with
 * Constants.SERVER_ROOT left as it was.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eventserver.EventServer;

/** The developer's server switch: the app loads another server's conference. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingActivityTest {

    private AppHarness h;
    /**
     * The second server, started only by the first test; it stays null otherwise, hence the check
     * in stopServers.
     */
    private EventServer other;

    @After
    public void stopServers() {
        h.server.stop();
        if (other != null) {
            other.stop();
        }
    }

    private ServerSettingActivity load(String url) {
        // through the developer launcher's "Server" button, the only way the app opens this screen
        android.widget.GridView grid = TestActivityTest.openFromLauncher(h);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        ServerSettingActivity s = h.followTo(ServerSettingActivity.class, 5000);
        ((EditText) s.findViewById(R.id.serverSettingUrlET)).setText(url);
        // Loading starts on this click; callers check its outcome themselves, as a dialog, a toast
        // or a fresh Home.
        s.findViewById(R.id.serverSettingLoad).performClick();
        return s;
    }

    @Test
    public void anotherServersConferenceShowsOnHome() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        other = EventServer.start(0, AppHarness.sampleData());
        JSONObject conf = other.getStore().list("conferences").get(0);
        // Renaming the second server's conference gives Home a name it can only have got from that
        // server.
        other.getStore().put("conferences", conf.put("name", "DevConf 2030 Staging"));
        load(other.getRootUrl());
        // The finish dialog marks the end of the load; dismissing it leads to a new Home.
        assertTrue(h.pumpUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && AppHarness.dialogMessage().equals(AppHarness.app().getString(R.string.txt_LOAD_FINISH_FOR_TEST)), 30000));
        AppHarness.okDialog();
        HomeActivity home = h.followTo(HomeActivity.class, 10000);
        assertNotNull(home);
        assertTrue(h.pumpUntil(() -> AppHarness.visibleTexts(home).contains("DevConf 2030 Staging"), 10000));
        // The new root must also be kept as the app's server root.
        assertEquals(other.getRootUrl(), Constants.SERVER_ROOT);
    }

    @Test
    public void malformedUrlIsRefused() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // Captured before the load so the refusal can be shown to leave it untouched.
        String root = Constants.SERVER_ROOT;
        load("not a server");
        assertEquals("Please enter a valid server url", ShadowToast.getTextOfLatestToast());
        assertEquals(root, Constants.SERVER_ROOT);
    }
}
