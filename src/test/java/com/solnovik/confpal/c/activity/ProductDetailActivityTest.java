/*
 * Drives the exhibitor-to-product flow against a stub server that AppHarness starts for each test,
 * then checks what tapping the product's data-sheet row does. Both tests go through
 * openDataSheetRow. It opens Acme's detail page, clicks that table's second row, waits for
 * ProductDetailActivity and returns that page's second row. One test expects a PDF view intent.
 * The other stops the server first and expects a no-file toast and no started activity.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A product: ExhibitorDetail (Acme Devices) → product row → ProductDetailActivity → its data sheet. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    private AppHarness h;

    @Before
    public void start() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
    }

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Opens Acme's tablet and returns the row of its data sheet. */
    private View openDataSheetRow() {
        ExhibitorDetailActivity d = ExhibitorDetailActivityTest.openAcme(h, h.startAtHome());
        ((ViewGroup) d.findViewById(R.id.exhibitorDetailTL)).getChildAt(1).performClick();
        ProductDetailActivity p = h.followTo(ProductDetailActivity.class, 5000);
        // Confirms the right product page before returning its row, so a wrong navigation fails
        // here rather than after the click.
        assertTrue(AppHarness.visibleTexts(p).containsAll(java.util.Arrays.asList("Acme Event Tablet", "acme-tablet.pdf")));
        return ((ViewGroup) p.findViewById(R.id.productDetailTL)).getChildAt(1);
    }

    @Test
    public void dataSheetOpensInAPdfViewer() {
        openDataSheetRow().performClick();
        assertTrue(h.pumpUntil(() -> shadowOf(AppHarness.app()).peekNextStartedActivity() != null, 10000));
        Intent view = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void serverDownTellsThereIsNoFile() {
        View row = openDataSheetRow();
        // The server stops after the product page has loaded but before the click, so only the
        // file fetch can fail.
        h.server.stop();
        row.performClick();
        assertTrue(h.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(AppHarness.app().getString(R.string.txt_TIPS_NO_FILE_IN_DB)), 20000));
        // Null means nothing was launched after the failed fetch, so no viewer opened on a missing
        // file.
        assertEquals(null, shadowOf(AppHarness.app()).getNextStartedActivity());
    }
}
