package com.solnovik.confpal.c;

import android.app.Activity;
import android.content.Intent;

import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app in its host, Robolectric, against the event server stand-in. It launches
 * the launcher activity, follows the screens the app opens until Home shows the loaded conference,
 * and prints each screen's visible texts and saves a picture of it under target/screens/.
 * Run it with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * (-Ddata=path/to/data.json picks another data file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String data = System.getProperty("data");
        // Without -Ddata the bundled sample data is served.
        AppHarness h = new AppHarness(data != null ? new File(data) : AppHarness.sampleData());
        System.out.println("Event server stand-in at " + h.server.getRootUrl());
        try {
            Activity a = h.launch(SplashActivity.class, new Intent(AppHarness.app(), SplashActivity.class));
            // n numbers the pictures so their files sort in the order the screens appeared.
            int n = 0;
            // The first file is named like 0-SplashActivity.png.
            show(a, n++);
            // The loop stops after 120000 ms (two minutes), so a flow that never reaches Home
            // still ends and saves what it got to.
            long end = System.currentTimeMillis() + 120000;
            while (System.currentTimeMillis() < end) {
                h.pump(200);
                Activity next = h.followNext();
                if (next != null) {
                    // Extra pumping lets the new screen finish loading and laying out before its
                    // picture is taken.
                    h.pump(500);
                    show(next, n++);
                }
                // The run stops only when Home is current and not finishing, the table of contents
                // has loaded, and no new screen opened in this round.
                if (h.current() instanceof HomeActivity && Configuration.loadToc().size() > 0
                        && !h.current().isFinishing() && next == null) {
                    break;
                }
            }
            h.pump(1000);
            // The last picture uses n without incrementing, since nothing is saved after it. It
            // never overwrites an earlier file, because n is already one past the last index used.
            show(h.current(), n);
        } finally {
            // The server stops even if launching or a screenshot throws.
            h.server.stop();
        }
    }

    private static void show(Activity a, int n) throws Exception {
        File png = new File("target/screens/" + n + "-" + a.getClass().getSimpleName() + ".png");
        AppHarness.shot(a, png);
        System.out.println("== " + a.getClass().getSimpleName() + " (" + png + ")");
        for (String t : AppHarness.visibleTexts(a)) {
            System.out.println("   " + t);
        }
    }
}
