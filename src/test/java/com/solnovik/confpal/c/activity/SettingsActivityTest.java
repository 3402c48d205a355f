/*
 * Covers the Settings screen reached from Home's menu: attendance and privacy switches written to
 * the attendee's directoryOptout on the server, logging out, and the shorter list a non-attendee
 * gets. Each test builds its own harness through openSettings, which seeds two row labels and a
 * push token before logging in.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.firebase.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My preferences in Settings reach the server; logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Logs in and opens Settings from Home's menu; the organiser labels the RSVP and check-in rows. */
    private SettingsActivity openSettings(String name, String password) throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.server.getStore().put(1, "configs", new JSONObject().put("key", "rsvpSettingLabel").put("value", "I will attend"));
        h.server.getStore().put(1, "configs", new JSONObject().put("key", "checkinSettingLabel").put("value", "I am here"));
        h.startAtHome();
        // The push token is delivered before login so that login can tie it to the user, which the
        // logout test checks.
        FirebaseMessaging.deliverNewToken(Robolectric.setupService(MyFirebaseMessagingService.class), "push-token-1");
        h.logIn(name, password);
        shadowOf(h.current()).clickMenuItem(R.id.action_settings);
        return h.followTo(SettingsActivity.class, 5000);
    }

    /** Taps the switch on the settings row that shows the text. */
    private static void toggle(SettingsActivity s, String text) {
        ListView list = s.findViewById(R.id.settingsList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.settingsTV)).getText().toString())) {
                row.findViewById(R.id.switchButton).performClick();
                return;
            }
        }
        // Fails loudly when no row shows the text, so a changed label cannot pass as a toggle.
        throw new IllegalStateException("no row " + text);
    }

    /**
     * Polls the server store for up to 10 s until attendee attendeeId holds exactly that
     * directoryOptout value.
     */
    private boolean serverPreferenceIs(int attendeeId, int value) {
        return h.pumpUntil(() -> h.server.getStore().list(1, "attendees").stream()
                .anyMatch(a -> a.optInt("id") == attendeeId && a.optInt("directoryOptout") == value), 10000);
    }

    @Test
    public void preferencesReachTheServer() throws Exception {
        SettingsActivity s = openSettings("alice@example.com", "alice123");
        toggle(s, "I am here");
        // Each toggle adds one bit: 0x100 here, then 0x200 makes 0x300, and the three privacy rows
        // below add 0x4, 0x1 and 0x2 to reach 0x307.
        assertTrue(serverPreferenceIs(101, 0x100));
        toggle(s, "I will attend");
        assertTrue(serverPreferenceIs(101, 0x300));
        // the privacy switches keep the attendance bits
        toggle(s, "Allow others to chat with me");
        assertTrue(serverPreferenceIs(101, 0x304));
        toggle(s, "Show me on the attendee list");
        assertTrue(serverPreferenceIs(101, 0x305));
        toggle(s, "Allow others to contact me");
        assertTrue(serverPreferenceIs(101, 0x307));
        // The local attendee must hold the same 0x307 as the server.
        assertEquals(0x307, Configuration.loadAttendeeByUserId(1, 1).getDirectoryOptout());
    }

    @Test
    public void logOutSignsThisDeviceOutToo() throws Exception {
        SettingsActivity s = openSettings("alice@example.com", "alice123");
        assertEquals(1, h.server.getStore().list("pushTokens").get(0).optInt("userId"));
        AppHarness.clickRow((ListView) s.findViewById(R.id.settingsList), "Log Out");
        assertNotNull(h.followTo(HomeActivity.class, 5000));
        assertEquals(0, BaseActivity.user.getId());
        // Logout must also clear the token's user on the server, not only the local user.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list("pushTokens").get(0).optInt("userId") == 0, 10000));

        // A fresh app start must keep the logged-out state.
        AppHarness.resetApp();
        h.startAtHome();
        assertEquals(0, BaseActivity.user.getId());
    }

    @Test
    public void someoneWhoIsNotAnAttendeeGetsNoPreferenceSwitches() throws Exception {
        SettingsActivity s = openSettings("frank@example.com", "frank123");
        assertTrue(AppHarness.visibleTexts(s).contains("frank@example.com (not an attendee)"));
        ListView list = s.findViewById(R.id.settingsList);
        // Three rows and no attendance switch; the seeded labels are not shown to a non-attendee.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(AppHarness.visibleTexts(s).contains("I am here"));
    }
}
