package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A product's page: its attachments open in a PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    private void openAcmeTablet() {
        h.startAtHome().findViewById(R.id.radioExibitors).performClick();
        h.followTo(ExhibitorGroupActivity.class, 5000);
        h.tap("Hardware");
        h.followTo(ExhibitorListActivity.class, 5000);
        h.tap("Acme Devices");
        View product = h.followTo(ExhibitorDetailActivity.class, 5000).findViewById(R.id.productLineWV);
        while (!product.hasOnClickListeners()) {
            product = (View) product.getParent();
        }
        product.performClick();
        h.followTo(ProductDetailActivity.class, 5000);
    }

    @Test
    public void openAProductAttachment() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        openAcmeTablet();
        h.tap("acme-tablet.pdf");
        assertTrue(ProgramDetailPresentationWebActivityTest.pdfViewerIntent(h).getData().toString().endsWith("attachment_3.pdf"));
    }

    @Test
    public void serverDownMeansNoFile() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        openAcmeTablet();
        h.server.stop();
        h.tap("acme-tablet.pdf");
        assertTrue(h.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertEquals(AppHarness.app().getString(R.string.txt_TIPS_NO_FILE_IN_DB) + ".", ShadowToast.getTextOfLatestToast());
    }
}
