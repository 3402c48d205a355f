/*
 * Robolectric tests that drive HomeActivity against an AppHarness, then check what appears on
 * screen, in dialogs or in started intents. Each test puts a new harness into the field h, and the
 * @After method stops that harness's server. Most tests follow the same order: build the harness
 * from sample data, optionally write records into its server store, start at Home, act, then pump
 * until a condition holds or a timeout passes. Store writes made before startAtHome are part of
 * the first load. Writes made after it are picked up here through a pull-down reload or a return
 * from the background.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.ui.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home: reloading by pulling down, refreshing on return, new-event prompt, sharing, the PDF and the ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Harness of the running test; each test assigns its own before doing anything else, and
     * teardown stops its server.
     */
    private AppHarness h;

    @After
    public void stopServer() {
        // Runs after every test, pass or fail, so no test leaves its server running for the next
        // one.
        h.server.stop();
    }

    /** Drags the list down past the refresh threshold and lets go. */
    private static void pullDown(HomeActivity home) {
        View list = home.findViewById(R.id.homeTocView);
        // All events share the down time t, as one gesture needs; each event's own time is an
        // offset from it.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Ten moves at y = 70, 110, …, 430; using y as the time offset keeps event times rising
        // with the finger's position.
        for (int y = 70; y <= 450; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Release 400 pixels below the press at t + 500, after the last move at t + 430.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /**
     * Pumps for up to 30 s, calling followNext on each pass, until a Home other than old is in
     * front, and returns it.
     */
    private HomeActivity newHome(HomeActivity old) {
        h.pumpUntil(() -> {
            h.followNext();
            // Compares identity rather than type, because the old Home is still a HomeActivity;
            // only a new instance ends the wait.
            return h.current() instanceof HomeActivity && h.current() != old;
        }, 30000);
        // If the wait times out, whatever is current gets cast, so a non-Home activity fails here
        // with a ClassCastException.
        return (HomeActivity) h.current();
    }

    @Test
    public void pullingDownReloadsAllDataAndShowsIt() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        // Written after Home has loaded, so this title shows up only if the pull's reload fetches
        // it.
        h.server.getStore().put(1, "tocs", new JSONObject().put("id", 1).put("title", "Welcome, all").put("type", 0).put("weight", 1));
        pullDown(home);
        // The pull first asks for confirmation, and the positive button starts the reload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.visibleTexts(newHome(home)).contains("Welcome, all"));
    }

    @Test
    public void pullingDownWithTheServerDownSaysNoNetwork() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        // Stopped after startup, so the first load succeeds and only the pull's fetch meets a dead
        // server.
        h.server.stop();
        pullDown(home);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The no-network text comes in a later alert, so the latest alert is polled;
        // String.valueOf turns a missing message into "null", which keeps polling instead of
        // throwing.
        assertTrue(h.pumpUntil(() -> home.getString(R.string.txt_TIPS_NO_NETWORK).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 30000));
    }

    @Test
    public void comingBackToTheAppLoadsWhatChangedOnTheServer() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // Added after startup; the wait below expects this record plus the sample data's
        // announcements to make three.
        h.server.getStore().put(1, "announcements", new JSONObject().put("id", 3).put("subject", "Lunch moved")
                .put("body", "Lunch is at 13:00.").put("type", 0).put("updateTime", "2030-09-16 11:00:00"));
        h.backgroundAndReturn();
        // Polls the app's stored announcements through Configuration, not the screen.
        assertTrue(h.pumpUntil(() -> Configuration.loadAnnouncements().size() == 3, 30000));
    }

    @Test
    public void aNewEventOnTheServerIsOfferedAndSwitchedTo() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        // A second conference, id 3, added after startup; the first argument of the later put ties
        // the new toc row to it.
        h.server.getStore().put("conferences", new JSONObject().put("id", 3).put("cid", "SEC31").put("name", "SecConf 2031")
                .put("fromDate", "2031-03-10").put("toDate", "2031-03-11").put("numDays", 2).put("dataVersion", 1).put("status", 1));
        // Gives the new event a toc row, so the Home that follows the switch has a title to check.
        h.server.getStore().put(3, "tocs", new JSONObject().put("id", 1).put("title", "Hello SecConf").put("type", 0));
        h.backgroundAndReturn();
        // The first prompt's title must name the new event.
        assertTrue(h.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("SecConf 2031"), 30000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After accepting, a second alert whose message names the event must appear before it is
        // accepted too.
        assertTrue(h.pumpUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("SecConf 2031"), 30000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The switch brings up a new Home, whose rows come from conference 3's toc.
        assertTrue(AppHarness.visibleTexts(newHome(home)).contains("Hello SecConf"));
    }

    /**
     * Builds a ResolveInfo for a fake installed app; the ".Main" activity name only has to exist
     * for resolution.
     */
    private static ResolveInfo app(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        return ri;
    }

    @Test
    public void sharingOnTwitterAndFacebookHandsTheServersTextToTheirApps() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        // Makes Twitter a handler for plain-text ACTION_SEND, so the share can resolve to it.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app("com.twitter.android"));
        // Makes Facebook findable through its launcher intent, limited to its package.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.facebook.katana"), app("com.facebook.katana"));
        // Clears earlier starts, so pumpUntilStarted returns the share intent.
        shadowOf(AppHarness.app()).clearNextStartedActivities();

        AppHarness.tapHomeRow(home, "Share on Twitter");
        Intent tweet = h.pumpUntilStarted();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        // Both share texts are built from the sample conference's name, its cid and, for Facebook,
        // its city.
        assertEquals("I'm at DevConf 2030 #DEVCONF30", tweet.getStringExtra(Intent.EXTRA_TEXT));

        AppHarness.tapHomeRow(home, "Share on Facebook");
        Intent post = h.pumpUntilStarted();
        // The Facebook intent is checked by its package, not its component.
        assertEquals("com.facebook.katana", post.getPackage());
        assertEquals("I'm at DevConf 2030, Lisbon.", post.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theVenueGuideIsDownloadedAndHandedToAPdfViewer() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        shadowOf(AppHarness.app()).clearNextStartedActivities();
        AppHarness.tapHomeRow(home, "Venue guide (PDF)");
        Intent view = h.pumpUntilStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The request log must contain a GET for the PDF under the conference's data path, proving
        // it was fetched from the server.
        assertTrue(h.server.getRequests().toString().contains("GET /data/DEVCONF30/venue-guide.pdf"));
    }

    @Test
    public void aMiscItemWithoutASummaryIsListedUnderMoreInformation() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // A misc item with no summary field, stored before startup so the first load includes it.
        h.server.getStore().put(1, "miscItems", new JSONObject().put("id", 3).put("subject", "Parking").put("type", 0).put("weight", 3));
        HomeActivity home = h.startAtHome();
        // Rows are read from the plain list inside PullToRefreshListView.
        assertTrue(AppHarness.rowTexts(((PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView()).contains("Parking"));
    }

    @Test
    public void theSplashAdShowsAgainWhenAsked() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        // Dismisses the ad shown at startup, so the dialog checked below can only be the one
        // showAdDlg opens.
        ShadowDialog.getLatestDialog().dismiss();
        home.showAdDlg();
        h.pump(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingTheSplashAdOpensTheSponsorsPage() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // Going to the background and back is what brings up the splash ad here.
        h.backgroundAndReturn();
        Dialog ad = ShadowDialog.getLatestDialog();
        ImageView image = ad.findViewById(R.id.adOneIV);
        // The ad image gets its click listener some time after the dialog shows, so the test waits
        // up to 10 s before tapping.
        assertTrue(h.pumpUntil(image::hasOnClickListeners, 10000));
        shadowOf(AppHarness.app()).clearNextStartedActivities();
        image.performClick();
        Intent page = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(HomeDetailWebActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the sponsor's link from the sample data, passed as the content extra.
        assertEquals("https://acme.example", page.getStringExtra("com.solnovik.confpal.c.activity.content"));
    }

    @Test
    public void tappingTheHeaderBannerOpensItsExhibitor() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // An advertisement of type 3, clickable, pointing at exhibitor 2 and carrying a landscape
        // image; it feeds the header banner.
        h.server.getStore().put(1, "advertisements", new JSONObject().put("id", 3).put("exhibitorId", 2).put("type", 3)
                .put("weight", 1).put("clickable", 1).put("landscapeImage", "ad-initech-l.png"));
        HomeActivity home = h.startAtHome();
        shadowOf(AppHarness.app()).clearNextStartedActivities();
        home.findViewById(R.id.headerAdBanner).performClick();
        Intent next = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(ExhibitorDetailActivity.class.getName(), next.getComponent().getClassName());
        // The exhibitor is sent as a Serializable extra, resolved from the ad's exhibitorId 2.
        assertEquals("Initech", ((Exhibitor) next.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor")).getName());
    }

    @Test
    public void tappingASponsorAdRowsPopoverOpensTheSponsorsPage() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // A toc row of type 10 whose objectId 2 selects the sponsor ad shown in the popover.
        h.server.getStore().put(1, "tocs", new JSONObject().put("id", 20).put("title", "Our sponsor").put("type", 10)
                .put("objectId", 2).put("weight", 20));
        HomeActivity home = h.startAtHome();
        AppHarness.tapHomeRow(home, "Our sponsor");
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.adOneIV);
        // As with the splash ad, the image is clickable only after its listener arrives.
        assertTrue(h.pumpUntil(image::hasOnClickListeners, 10000));
        shadowOf(AppHarness.app()).clearNextStartedActivities();
        image.performClick();
        Intent page = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertNotNull(page);
        assertEquals("https://initech.example", page.getStringExtra("com.solnovik.confpal.c.activity.content"));
    }
}
