/*
 * Logs in through LoginActivity, opened either from Home's menu or from a Home row that needs a
 * login. It checks the static BaseActivity.user, the menu items and the server's records after
 * each login. The helper submit fills both fields before clicking, because the click reads them.
 * openFromHomeMenu creates the harness itself, so a test that calls it must not assign h first.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging in from Home's menu and from a screen that needs a login (which then goes on), and the
 * auto-login on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Assigned either directly or by openFromHomeMenu; teardown stops its server.
     */
    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    private static void submit(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.loginNameET)).setText(name);
        ((EditText) login.findViewById(R.id.loginPasswordET)).setText(password);
        login.findViewById(R.id.loginSubmitBtn).performClick();
    }

    private LoginActivity openFromHomeMenu() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Home's menu item is clicked through its shadow, then the test follows to the login
        // screen.
        shadowOf(h.startAtHome()).clickMenuItem(R.id.action_login);
        return h.followTo(LoginActivity.class, 5000);
    }

    @Test
    public void loginWithRegistrationIdThenTheNextStartLogsInByItself() throws Exception {
        // A registration id is used as the login name instead of an e-mail address.
        submit(openFromHomeMenu(), "DC-1001", "alice123");
        HomeActivity home = h.followTo(HomeActivity.class, 20000);
        // BaseActivity.user is static, so the logged-in user can be read without any activity.
        assertEquals(1, BaseActivity.user.getId());
        // Gives Home time to rebuild its toolbar menu before the items are read.
        h.pump(300);
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        assertFalse(menu.findItem(R.id.action_login).isVisible());

        // Starting again after resetApp, with nothing submitted, must still give user 1.
        AppHarness.resetApp();
        h.startAtHome();
        assertEquals(1, BaseActivity.user.getId());
    }

    @Test
    public void checkInFromHomeAsksForALoginThenChecksIn() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        // Check in is tapped in the plain list inside PullToRefreshListView; the OK dialog that
        // follows leads to the login screen.
        AppHarness.clickRow(((PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView(), "Check in");
        AppHarness.okDialog();
        submit(h.followTo(LoginActivity.class, 5000), "alice@example.com", "alice123");
        // Waits until the server's record for attendee 101 has directoryOptout equal to exactly
        // 0x100.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "attendees").stream()
                .anyMatch(a -> a.optInt("id") == 101 && a.optInt("directoryOptout") == 0x100), 20000));
        assertEquals(AppHarness.app().getString(R.string.txt_PrefChangeConfirmed), AppHarness.dialogMessage());
        AppHarness.okDialog();
        assertNotNull(h.followTo(HomeActivity.class, 5000));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = openFromHomeMenu();
        submit(login, "alice@example.com", "wrong");
        // Waits until the login request has reached /wslogin.do, then gives the reply 500 ms to
        // show its dialog.
        assertTrue(h.pumpUntil(() -> h.server.getRequests().stream().anyMatch(r -> r.path.equals("/wslogin.do")), 10000));
        h.pump(500);
        // The dialog shows the server's error text word for word.
        assertEquals("Invalid e-mail, registration id or password.", AppHarness.dialogMessage());
        assertFalse(login.isFinishing());
        // A failed login leaves the user id at 0.
        assertEquals(0, BaseActivity.user.getId());
    }
}
