package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Checking in to the conference by scanning its QR code from Home's scanner. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeCaptureActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void scanningTheConferenceCodeChecksMeIn() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        shadowOf(AppHarness.app()).grantPermissions(android.Manifest.permission.CAMERA);
        h.startAtHome();
        h.logIn("bob@example.com", "bob123");
        HomeActivity home = (HomeActivity) h.current();
        AppHarness.clickRow(((PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView(),
                AppHarness.app().getString(R.string.txt_QRCodeScanner));
        QRCodeCaptureActivity scanner = (QRCodeCaptureActivity) h.followNext();
        Intent scan = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                Constants.SERVER_ROOT + "/wsqrcode.do?data={\"type\":4,\"id\":0,\"conf\":1,\"function\":\"checkin\"}&app=confpal://com.solnovik.agendapop"));
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "attendees").stream()
                .anyMatch(a -> a.optInt("id") == 102 && a.optInt("directoryOptout") == 0x100), 10000));
        AppHarness.okDialog();
        assertNotNull(h.followTo(HomeActivity.class, 5000));
    }
}
