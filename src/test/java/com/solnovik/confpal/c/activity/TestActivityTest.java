/*
 * Checks the developer launcher screen end to end. openFromLauncher finds the launcher entry whose
 * activity is TestActivity, checks its label and opens it. The test then clicks each grid button
 * in turn and compares the activity that click starts with an expected list of screen names. It
 * also launches most of those screens to check that they stay open.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The developer launcher: each button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Opens the grid from its launcher entry, as a developer does. */
    static GridView openFromLauncher(AppHarness h) {
        // Matches only launcher activities of this app's own package, so entries of other
        // installed apps are never looked at.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppHarness.app().getPackageName());
        for (ResolveInfo entry : AppHarness.app().getPackageManager().queryIntentActivities(main, 0)) {
            // The entry is matched by its full class name, and the method returns from the first
            // entry that matches.
            if (entry.activityInfo.name.equals(TestActivity.class.getName())) {
                assertEquals("ConfPal Developer", entry.loadLabel(AppHarness.app().getPackageManager()).toString());
                TestActivity test = h.launch(TestActivity.class, new Intent(main).setClassName(AppHarness.app(), entry.activityInfo.name));
                return test.findViewById(R.id.gridView);
            }
        }
        // Reached when none of the resolved launcher entries names TestActivity.
        throw new AssertionError("no launcher entry opens TestActivity");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachButtonOpensItsScreen() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        GridView grid = openFromLauncher(h);
        // Index i of this array must be the screen that button i starts, and the array's length
        // must equal the adapter's count.
        String[] screens = { "Splash", "Home", "Program", "HomeDetailSponsors", "ProgramList", "ProgramDetail",
                "HomeDetailKeynoteSpeakers", "AttendeeList", "ExhibitorList", "Login", "Map", "ServerSetting" };
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Clears the starts recorded so far, so getNextStartedActivity returns the one started
            // by this click and not one left over from the previous launch.
            shadowOf(AppHarness.app()).clearNextStartedActivities();
            // The item view comes from the adapter itself and is clicked directly, so the click
            // does not depend on which child view the grid is showing at that position.
            grid.getAdapter().getView(i, null, grid).performClick();
            Intent next = shadowOf(AppHarness.app()).getNextStartedActivity();
            // For a class under the app package, getShortClassName gives a name such as
            // ".activity.HomeActivity". Removing ".activity." leaves "HomeActivity", which is
            // compared with "Home" + "Activity".
            assertEquals(screens[i] + "Activity", next.getComponent().getShortClassName().replace(".activity.", ""));
            // ProgramDetailActivity needs the session the Program screens hand it; the button has none.
            if (!screens[i].equals("ProgramDetail")) {
                Activity screen = h.launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
                // Only SplashActivity may already be finishing after launch; every other screen
                // must stay open. The screen name is the failure message.
                assertFalse(screens[i], screen.isFinishing() && !(screen instanceof SplashActivity));
            }
        }
    }
}
