/*
 * Opens Home's content pages in HomeDetailWebActivity and checks the HTML each one loads. It also
 * checks that a link no app can open leaves the page in place. The helper open taps a Home row,
 * follows to the new page and reads the data last passed to loadDataWithBaseURL through the
 * WebView's shadow.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home's content pages: TOC pages, rich text, a misc item, the local ad and About. */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailWebActivityTest {

    /**
     * Assigned at the start of each test; teardown stops its server.
     */
    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    private String open(HomeActivity home, String row) {
        AppHarness.tapHomeRow(home, row);
        HomeDetailWebActivity page = h.followTo(HomeDetailWebActivity.class, 10000);
        WebView web = page.findViewById(R.id.homeDetailWebWV);
        // Reads the HTML string that the Robolectric shadow recorded from the page's last
        // loadDataWithBaseURL call.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void homesContentPagesShowTheirText() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // A toc row of type 19 whose page body is its description.
        h.server.getStore().put(1, "tocs", new JSONObject().put("id", 30).put("title", "Dress code").put("type", 19)
                .put("description", "Smart casual.").put("weight", 30));
        // A toc row of type 4 with no description; its page text comes from the app, since the
        // record carries none.
        h.server.getStore().put(1, "tocs", new JSONObject().put("id", 31).put("title", "Advertise here").put("type", 4).put("weight", 31));
        HomeActivity home = h.startAtHome();
        assertTrue(open(home, "Welcome").contains("<h2>Welcome to DevConf 2030</h2>"));
        assertTrue(open(home, "Dress code").contains("Smart casual."));
        assertTrue(open(home, "Wi-Fi").contains("password <b>build2030</b>"));
        assertTrue(open(home, "Advertise here").contains("Advertise in this app"));
        assertTrue(open(home, "About This App").contains("Powered by ConfPal."));
    }

    @Test
    public void aLinkNoAppOpensLeavesThePageOpen() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        open(home, "Welcome");
        HomeDetailWebActivity page = (HomeDetailWebActivity) h.current();
        WebView web = page.findViewById(R.id.homeDetailWebWV);
        assertTrue(web.isFocusableInTouchMode());
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for any intent
        // nothing resolves, so the tel: link has no handler.
        shadowOf(AppHarness.app()).checkActivities(true);
        // The client must report the URL as handled, and no exception may escape the call.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+351210000000"));
        assertFalse(page.isFinishing());
    }
}
