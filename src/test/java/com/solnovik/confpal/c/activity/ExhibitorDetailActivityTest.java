/*
 * Robolectric tests of an exhibitor's detail screen, reached through the Exhibitors tab and its
 * featured list, and of each menu action: favourite, note, e-mail, business card, survey, share
 * and map. A last test has a guest's favourite detour through login and come back. Effects on the
 * server are checked in the stub server's store for conference 1, and outgoing intents are read
 * from the application's queue of started activities. A custom WebView shadow gives the product
 * row a real frame and takes its touches, so a tap can be simulated. A fresh harness is built
 * before each test and its server is stopped after.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TableLayout;

import androidx.appcompat.widget.Toolbar;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** One exhibitor: Exhibitors tab → Featured → Acme Devices → ExhibitorDetailActivity and its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExhibitorDetailActivityTest.DeviceWebView.class)
public class ExhibitorDetailActivityTest {

    /** A device's WebView: it takes the frame its parent gives it, and every touch, as Chromium's does. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        /**
         * The WebView this shadow stands for, injected by Robolectric so that frame changes can be
         * written onto it.
         */
        @RealObject
        private WebView real;

        /**
         * Replaces setFrame: the bounds are set straight on the view so layout gives the WebView a
         * real size, and true reports that the frame changed.
         */
        @Implementation(methodName = "setFrame")
        protected boolean frame(int left, int top, int right, int bottom) {
            real.setLeft(left);
            real.setTop(top);
            real.setRight(right);
            real.setBottom(bottom);
            return true;
        }

        /**
         * Reports every touch as handled.
         */
        @Implementation(methodName = "onTouchEvent")
        protected boolean takeTouch(MotionEvent event) {
            return true;
        }
    }

    private AppHarness h;

    @Before
    public void start() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
    }

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Alice, logged in, on Acme's page. */
    private ExhibitorDetailActivity openAcmeAsAlice() {
        HomeActivity home = h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        return openAcme(h, home);
    }

    /** Opens Acme Devices from the Featured list the way a user does. */
    static ExhibitorDetailActivity openAcme(AppHarness h, HomeActivity home) {
        // Goes through the featured group list, using the helper shared with the list tests.
        ExhibitorListActivity list = ExhibitorListActivityTest.openGroup(h, home, "Featured Exhibitors");
        ((ExpandableListView) list.findViewById(R.id.exhiborList)).performItemClick(null, 1, 0);
        return h.followTo(ExhibitorDetailActivity.class, 5000);
    }

    /** Taps a menu item the screen shows. */
    static void menu(android.app.Activity a, int id) {
        // The item must be visible on the toolbar, so a hidden action fails here instead of being
        // clicked anyway.
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible());
        shadowOf(a).clickMenuItem(id);
    }

    private static Intent nextStarted() {
        // Takes the next intent the app started off the queue, so each call sees a later one.
        return shadowOf(AppHarness.app()).getNextStartedActivity();
    }

    @Test
    public void showsTheExhibitorAndATapOnAProductOpensIt() {
        ExhibitorDetailActivity d = openAcme(h, h.startAtHome());
        assertTrue(AppHarness.visibleTexts(d).containsAll(java.util.Arrays.asList("Acme Devices", "Booth: A1", "Products & Services")));
        // Child 1 of the detail table is treated as the first product row.
        View row = ((TableLayout) d.findViewById(R.id.exhibitorDetailTL)).getChildAt(1);
        row.findViewById(R.id.productLineWV).setMinimumHeight(120); // the summary's rendered height
        View root = d.getWindow().getDecorView();
        // An exact 480x800 measure and layout give the row a real width and height; without them
        // the centre coordinates below would be 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // A down and an up 50 ms apart at the row's centre make one tap.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        ProductDetailActivity p = h.followTo(ProductDetailActivity.class, 5000);
        // The product reaches the next screen as a serializable extra.
        assertEquals("Acme Event Tablet", ((Product) p.getIntent().getSerializableExtra("com.solnovik.confpal.c.activity.product")).getName());
    }

    @Test
    public void favouriteReachesTheServer() throws Exception {
        ExhibitorDetailActivity d = openAcmeAsAlice();
        menu(d, R.id.action_favorite);
        // The favourite must appear for user 1 and exhibitor 1 with interests set to 1.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "favoriteExhibitors").stream()
                .anyMatch(f -> f.optInt("userId") == 1 && f.optInt("exhibitorId") == 1 && f.optInt("interests") == 1), 10000));
    }

    @Test
    public void noteIsSavedAndReachesTheServer() throws Exception {
        ExhibitorDetailActivity d = openAcmeAsAlice();
        menu(d, R.id.action_note);
        NoteActivity n = h.followTo(NoteActivity.class, 5000);
        ((EditText) n.findViewById(R.id.noteBody)).setText("Ask about bulk prices");
        shadowOf(n).clickMenuItem(R.id.action_save);
        // The note is matched by its body and by object id 1, the exhibitor.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "notes").stream()
                .anyMatch(x -> x.optString("body").equals("Ask about bulk prices") && x.optInt("objectId") == 1), 10000));
    }

    @Test
    public void emailGoesToTheContactPerson() throws Exception {
        ExhibitorDetailActivity d = openAcmeAsAlice();
        menu(d, R.id.action_email);
        // The started intent wraps the real mail intent in EXTRA_INTENT, as a chooser does, so
        // that inner intent is what gets checked.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Addressed to the exhibitor's contact person, with a subject built from the exhibitor's
        // name.
        assertEquals("carol@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello Acme Devices", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void connectSendsABusinessCardToTheContactPerson() throws Exception {
        ExhibitorDetailActivity d = openAcmeAsAlice();
        menu(d, R.id.action_connect_as_contact);
        BizCardActivity b = h.followTo(BizCardActivity.class, 5000);
        // The card is meant for user 3, the contact person.
        assertEquals(3, ((User) b.getIntent().getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getId());
        ((EditText) b.findViewById(R.id.bizCardMsg)).setText("See you at the booth");
        b.findViewById(R.id.bizCardSend).performClick();
        // A connection request from user 1 to user 3 must reach the server.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "connRequests").stream()
                .anyMatch(r -> r.optInt("fromUserId") == 1 && r.optInt("toUserId") == 3), 10000));
    }

    @Test
    public void surveyAnswerReachesTheServer() throws Exception {
        ExhibitorDetailActivity d = openAcmeAsAlice();
        menu(d, R.id.action_survey);
        SurveyPageActivity s = h.followTo(SurveyPageActivity.class, 5000);
        // The first text field in the survey table takes the comment; it is focused before the
        // text is typed.
        EditText comment = findEditText(s.findViewById(R.id.surveyPageTL));
        comment.requestFocus();
        comment.setText("Great demo");
        shadowOf(s).clickMenuItem(R.id.action_submit);
        // The answer must be stored with object id 1 and object type 3 and must contain the typed
        // text.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "scorecards").stream()
                .anyMatch(c -> c.optInt("objectId") == 1 && c.optInt("objectType") == 3
                        && c.toString().contains("Great demo")), 10000));
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null if v holds
     * none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void shareOpensTwitterWithTheServersText() throws Exception {
        // Registers an app that handles plain-text ACTION_SEND under the Twitter package, before
        // the screen opens, so the share action can resolve it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        shadowOf(AppHarness.app().getPackageManager()).addResolveInfoForIntent(send, twitter);
        ExhibitorDetailActivity d = openAcme(h, h.startAtHome());
        menu(d, R.id.action_share_on_twitter);
        // peek leaves the intent queued, so the wait does not use it up before it is taken below.
        assertTrue(h.pumpUntil(() -> shadowOf(AppHarness.app()).peekNextStartedActivity() != null, 10000));
        Intent tweet = nextStarted();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        // The shared text comes from the server and names the exhibitor.
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("Acme Devices"));
    }

    @Test
    public void mapShowsTheBoothOnItsFloorMap() throws Exception {
        // A floor map with id 1 gives the booth's map something to show.
        h.server.getStore().put(1, "floorMaps", new JSONObject("{id:1,name:'Ground floor',filePath:'floor-ground.png',address:''}"));
        ExhibitorDetailActivity d = openAcme(h, h.startAtHome());
        menu(d, R.id.action_map);
        MapActivity map = h.followTo(MapActivity.class, 5000);
        // The marker becomes visible once the map has loaded.
        assertTrue(h.pumpUntil(() -> map.findViewById(R.id.mapMarkerV).getVisibility() == View.VISIBLE, 10000));
        assertTrue(AppHarness.visibleTexts(map).containsAll(java.util.Arrays.asList("Expo area", "Ground floor")));
    }

    @Test
    public void anonymousFavouriteAsksToLogInAndComesBack() throws Exception {
        ExhibitorDetailActivity d = openAcme(h, h.startAtHome());
        menu(d, R.id.action_favorite);
        LoginActivity login = h.followTo(LoginActivity.class, 5000);
        assertNotNull(login);
        ((EditText) login.findViewById(R.id.loginNameET)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.loginPasswordET)).setText("alice123");
        login.findViewById(R.id.loginSubmitBtn).performClick();
        // After login the app returns to the same exhibitor page; the 30 s limit covers login and
        // loading the data.
        ExhibitorDetailActivity back = h.followTo(ExhibitorDetailActivity.class, 30000);
        assertEquals(1, BaseActivity.user.getId());
        assertTrue(AppHarness.visibleTexts(back).contains("Acme Devices"));
    }
}
