/*
 * Shows the signed-in user's QR pass: their photo, the conference name, a setting label from the
 * "name" extra, and a QR image made from the "code" extra. Saving is offered from the menu, which
 * needs storage permission; once that is granted, saveClick draws the whole card layout into a
 * bitmap and adds it to the media store.
 */
package com.solnovik.confpal.c.activity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.I18nUtil;

public class QrCodeActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "QrCodeActivity";

    /**
     * Bitmap made from the code extra; it stays unset when encoding throws.
     */
    private Bitmap myQrcode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.qr_code, -1);

        if ( actionBar != null)
            actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_QRCode));

        // Without a code extra, onCreate returns before the photo, names or QR image are filled
        // in.
        String qrCode = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.code");
        String scanSetting = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.name");
        if ( qrCode == null)
            return;

        final ImageView iv = (ImageView) findViewById(R.id.qrcodeIconIV);
        // The photo falls back to the unknown drawable when the response listener gets null or the
        // error listener fires.
        DataLoader.sGetImage(Constants.URL_PREFIX_FILE_USERPHOTO + user.getId() + "&confid=" + conference.getId(), iv, user.getPhoto(), 240, 300, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if ( s == null) {
                            iv.setImageResource(R.drawable.unknown);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(QrCodeActivity.LOG_PREFIX_CONFPAL, "sGetImage: " + error.getLocalizedMessage());
                        iv.setImageResource(R.drawable.unknown);
                    }
                });

        TextView tvE = (TextView) findViewById(R.id.qrcodeNameTV);
        tvE.setText(conference.getName());

        tvE = (TextView) findViewById(R.id.qrcodeNameTV2);
        tvE.setText(scanSetting);


        ImageView iv2 = (ImageView) findViewById(R.id.qrcodeIV);
        try {
            // An encoding failure is swallowed, so the QR view stays empty.
            myQrcode = create2DCode(qrCode);
            iv2.setImageBitmap(myQrcode);
        } catch(Exception e) {
        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The storage request is made on create only when no rationale is due, so after a
            // plain refusal it is not asked again here; the save menu asks again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10005);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nothing to handle here; saving checks the permission again when chosen from the menu.
    }

    private void saveClick() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.qrcodeRL);
        // The bitmap takes the layout's current measured size, so it holds the whole card as drawn
        // on screen, not just the QR.
        Bitmap b = Bitmap.createBitmap(rl.getWidth(), rl.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        rl.draw(c);
        try {
            // insertImage returns null when the image cannot be stored; that case, like an
            // exception, falls through to the failure toast.
            String url = MediaStore.Images.Media.insertImage(getContentResolver(), b, "myQrcode_" + user.getId() + ".jpg", "My qr code " + user.getId());

            if ( url != null) {
                Toast.makeText(QrCodeActivity.this, I18nUtil.getStr(this, R.string.txt_SavedCameraRoll), Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "myQrcode", e);
        }
        Toast.makeText(QrCodeActivity.this, I18nUtil.getStr(this, R.string.txt_SaveImageFailed), Toast.LENGTH_SHORT).show();

    }

    protected Bitmap create2DCode(String str) throws WriterException {
        // 240 is converted by getDp, so the QR keeps the same physical size on every screen
        // density.
        int widthPix = getDp(240), heightPix = getDp(240);
        //convert to bitmap:
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, widthPix, heightPix);
        // The matrix's own dimensions are used for the pixel array and bitmap, not the requested
        // ones.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        //draw it on bitmap
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major fill: with width 3, module (x=1, y=2) goes to index 7; set modules are
                // opaque black, all others opaque white.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_qr_code_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_close:
                finish();
                return true;

            case R.id.action_save:
                // Without the permission, this only asks for it and does not save; a later tap on
                // save performs the save.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // You can directly ask for the permission.
                    ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 10005);
                }
                else
                    saveClick();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
