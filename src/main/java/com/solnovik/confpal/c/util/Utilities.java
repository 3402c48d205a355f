package com.solnovik.confpal.c.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

/**
 * File, keyboard, process and bitmap helpers. The login files (autoLogin.txt, userName.txt,
 * userId.txt, ticket.txt) are private app files holding one line each.
 */
public class Utilities {
    public static final String LOG_PREFIX_CONFPAL = "Utilities";

    /**
     * First line of a private app file; null when the file is missing or unreadable.
     */
    public static String readLineFromFile(Context context, String fileName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
            // readLine drops the "\n" that writeLineToFile adds, so a written line reads back
            // unchanged. An empty file gives null.
            return reader.readLine();
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, an IOException, so it lands here too.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Replaces the private app file with the one line; null is written as "".
     */
    public static void writeLineToFile(Context context, String fileName, String line) throws IOException {
        OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            // Null is stored as "", so it reads back as "", not null.
            out.write(((line == null ? "" : line) + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still carries this window's token, so the
            // keyboard can be hidden anyway.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            // A null list (no process information) is taken to mean background.
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Several packages can share one process, so the package list is searched rather than
            // the process name.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (pkg.equals(packageName)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Whole text (UTF-8) of an asset file.
     */
    public static String loadAsset(AssetManager assets, String name) throws IOException {
        return readAll(assets.open(name));
    }

    /**
     * Whole text (UTF-8) of a raw resource.
     */
    public static String loadRaw(Context context, int rawResId) throws IOException {
        return readAll(context.getResources().openRawResource(rawResId));
    }

    /**
     * Decodes a local image file, sampled down to about reqWidth x reqHeight, and shows it in
     * imageView when that is not null. Returns null when the file cannot be decoded.
     */
    public static Bitmap setImageBitmapFromSDCard(ImageView imageView, String filePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int inSampleSize = 1;
            // A zero or negative size decodes the image at full resolution.
            if (reqWidth > 0 && reqHeight > 0) {
                // Halves while both sides stay at or above the request. For 4000x3000 with a
                // request of 1000x700: 2 gives 2000x1500, 4 gives 1000x750, and 8 would give 500
                // wide, so 4 is used. A failed bounds decode leaves outWidth non-positive, so the
                // loop does not run.
                while (options.outWidth / (inSampleSize * 2) >= reqWidth
                        && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "setImageBitmapFromSDCard " + filePath + ": " + e);
        }
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded in one go, so a multi-byte character split across two reads
            // stays whole.
            return out.toString("UTF-8");
        } finally {
            // The stream passed in is always closed, even on failure; callers must not use it
            // afterwards.
            in.close();
        }
    }
}
