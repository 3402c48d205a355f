package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Logging in from Home's menu, and the auto-login on the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void loginFromHomeMenuThenNextStartLogsInByItself() throws Exception {
        ShadowLog.stream = System.out;
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        shadowOf(home).clickMenuItem(R.id.action_login);
        LoginActivity login = h.followTo(LoginActivity.class, 5000);
        assertNotNull(login);
        ((EditText) login.findViewById(R.id.loginNameET)).setText("DC-1001");
        ((EditText) login.findViewById(R.id.loginPasswordET)).setText("alice123");
        login.findViewById(R.id.loginSubmitBtn).performClick();
        HomeActivity home2 = h.followTo(HomeActivity.class, 20000);
        assertNotNull(home2);
        assertEquals(1, BaseActivity.user.getId());
        h.pump(300);
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) home2.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        assertTrue(!menu.findItem(R.id.action_login).isVisible());

        AppHarness.resetApp();
        h.startAtHome();
        assertEquals(1, BaseActivity.user.getId());
    }

    @Test
    public void checkInFromHomeAsksForLoginThenChecksIn() throws Exception {
        ShadowLog.stream = System.out;
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        AppHarness.clickRow(((com.solnovik.confpal.c.ui.PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView(), "Check in");
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = h.followTo(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.loginNameET)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.loginPasswordET)).setText("alice123");
        login.findViewById(R.id.loginSubmitBtn).performClick();
        assertTrue(h.pumpUntil(() -> h.server.getRequests().stream().anyMatch(r -> r.path.equals("/wsattendee.do")), 20000));
        System.out.println(h.server.getRequests().stream().filter(r -> r.path.equals("/wsattendee.do")).collect(java.util.stream.Collectors.toList()));
        System.out.println(h.server.getStore().list(1, "attendees"));
    }
}
