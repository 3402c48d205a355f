/*
 * Changes a password through ChangePasswordActivity, reached either from Settings or by the server
 * forcing a change after a login. The result is checked in the server's users records. Waits poll
 * the store until the new password lands, then pump 300 ms so the confirmation dialog appears
 * before okDialog dismisses it.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Changing my password from Settings, and the change the server forces after a login. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private AppHarness h;

    /**
     * Stops the server started by whichever test set h.
     */
    @After
    public void stopServer() {
        h.server.stop();
    }

    /**
     * Reads a user's stored password from the server's users records; it throws if no user has
     * that id.
     */
    private String password(int userId) {
        return h.server.getStore().list("users").stream().filter(u -> u.optInt("id") == userId)
                .findFirst().get().optString("password");
    }

    /**
     * Fills both new-password fields and submits; the two values may differ, so the mismatch case
     * can be tested.
     */
    private static void submit(ChangePasswordActivity cp, String p1, String p2) {
        ((EditText) cp.findViewById(R.id.newPasswordET)).setText(p1);
        ((EditText) cp.findViewById(R.id.newPasswordET2)).setText(p2);
        cp.findViewById(R.id.newPasswordSubmit).performClick();
    }

    /**
     * Sets h itself, so tests that call it must not build another harness.
     */
    private ChangePasswordActivity openFromSettings() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        shadowOf(h.current()).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = h.followTo(SettingsActivity.class, 5000);
        AppHarness.clickRow((ListView) settings.findViewById(R.id.settingsList), "Change Password");
        return h.followTo(ChangePasswordActivity.class, 5000);
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        ChangePasswordActivity cp = openFromSettings();
        submit(cp, "newAlice1", "newAlice1");
        assertTrue(h.pumpUntil(() -> "newAlice1".equals(password(1)), 10000));
        h.pump(300);
        assertEquals("Your password has been changed.", AppHarness.dialogMessage());
        // Confirming the dialog finishes the screen.
        AppHarness.okDialog();
        assertTrue(cp.isFinishing());
    }

    @Test
    public void defaultPasswordLoginForcesAChangeThenGoesHome() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        shadowOf(h.startAtHome()).clickMenuItem(R.id.action_login);
        LoginActivity login = h.followTo(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.loginNameET)).setText("erin@example.com");
        ((EditText) login.findViewById(R.id.loginPasswordET)).setText("devconf");
        // Erin, user 5, logs in with devconf, and the server forces a change before Home is
        // reached.
        login.findViewById(R.id.loginSubmitBtn).performClick();
        ChangePasswordActivity cp = h.followTo(ChangePasswordActivity.class, 10000);
        assertTrue(AppHarness.visibleTexts(cp).contains("Please change your password."));
        submit(cp, "erin2030", "erin2030");
        assertTrue(h.pumpUntil(() -> "erin2030".equals(password(5)), 10000));
        h.pump(300);
        AppHarness.okDialog();
        HomeActivity home = h.followTo(HomeActivity.class, 10000);
        assertNotNull(home);
        // After the change, the static BaseActivity.user is Erin.
        assertEquals(5, BaseActivity.user.getId());
    }

    @Test
    public void forcedChangeWhenTheDataCannotLoadSaysNoNetwork() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // Adds an appRequireLogin config set to yes; leaving and returning to the app syncs it,
        // and the wait confirms the local config now reads true.
        h.server.getStore().put(1, "configs", new JSONObject().put("id", 5).put("key", "appRequireLogin").put("value", "yes"));
        h.backgroundAndReturn();
        assertTrue(h.pumpUntil(() -> Configuration.findBoolConfigByKey("appRequireLogin"), 30000));
        h.logIn("erin@example.com", "devconf");
        ChangePasswordActivity cp = h.followTo(ChangePasswordActivity.class, 10000);
        submit(cp, "erin2030", "erin2030");
        assertTrue(h.pumpUntil(() -> "erin2030".equals(password(5)), 10000));
        h.pump(300);
        // The server stops after the new password is stored but before the dialog is dismissed, so
        // the data loaded after OK cannot be fetched and the no-network message appears.
        h.server.stop();
        AppHarness.okDialog();
        assertTrue(h.pumpUntil(() -> cp.getString(R.string.txt_TIPS_NO_NETWORK).equals(AppHarness.dialogMessage()), 30000));
    }

    @Test
    public void passwordsThatDoNotMatchAreNotSent() throws Exception {
        ChangePasswordActivity cp = openFromSettings();
        // Clears the recorded requests, so only those after the mismatched submit are checked.
        h.server.clearRequests();
        submit(cp, "newAlice1", "newAlice2");
        h.pump(500);
        assertEquals("The new passwords do not match.", AppHarness.dialogMessage());
        // No request to /wschangepwd.do is sent, and the screen stays open after OK.
        assertTrue(h.server.getRequests().stream().noneMatch(r -> r.path.equals("/wschangepwd.do")));
        AppHarness.okDialog();
        assertFalse(cp.isFinishing());
    }
}
