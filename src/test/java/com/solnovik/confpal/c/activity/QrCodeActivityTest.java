/*
 * Opens Alice's badge from the Home screen's My QR Code row and checks both the drawn code and
 * saving it. The badge bitmap is read back pixel by pixel and decoded with ZXing, and its text
 * must equal what People.qr builds for Alice's person code. Saving needs storage permission: with
 * it, an image goes into the media store and a toast shows; without it, the activity requests the
 * permission and inserts nothing.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** My QR badge, and saving it to the photo gallery. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest {

    private AppHarness h;

    @After
    public void stop() {
        h.closeAll();
        h.server.stop();
    }

    private QrCodeActivity myQrCode() {
        HomeActivity home = People.logInAtHome(h, "alice@example.com", "alice123");
        AppHarness.tapHomeRow(home, "My QR Code");
        // The one-second pump lets the badge draw its code before the bitmap is read.
        QrCodeActivity badge = (QrCodeActivity) h.followNext();
        h.pump(1000);
        return badge;
    }

    @Test
    public void myBadgeCarriesMyCodeAndIsSavedToTheGallery() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Granted before the badge opens, so the later save goes straight to the gallery.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QrCodeActivity badge = myQrCode();
        assertTrue(People.screen(badge).contains("DevConf 2030\nAlice Martin"));
        Bitmap code = ((BitmapDrawable) ((ImageView) badge.findViewById(R.id.qrcodeIV)).getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row with a stride equal to the width, the
        // layout RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // Alice is user 1, so her code is type 2 with id 1 in conference 1.
        assertEquals(People.qr(h, "{\"type\":2,\"id\":1,\"conf\":1}"), text);

        shadowOf(badge).clickMenuItem(R.id.action_save);
        assertEquals(AppHarness.app().getString(R.string.txt_SavedCameraRoll), ShadowToast.getTextOfLatestToast());
        // Only the first insert is checked: it must target external images and carry a file name
        // with user 1's id.
        ShadowContentResolver.InsertStatement picture = shadowOf(AppHarness.app().getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture.getUri());
        assertEquals("myQrcode_1.jpg", picture.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Test
    public void withoutStoragePermissionSavingAsksForIt() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        QrCodeActivity badge = myQrCode();
        shadowOf(badge).clickMenuItem(R.id.action_save);
        // The permission request must carry code 10005, and the empty insert list shows nothing
        // was saved.
        assertEquals(10005, shadowOf(badge).getLastRequestedPermission().requestCode);
        assertTrue(shadowOf(AppHarness.app().getContentResolver()).getInsertStatements().isEmpty());
    }
}
