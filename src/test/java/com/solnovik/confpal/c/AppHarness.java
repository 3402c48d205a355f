package com.solnovik.confpal.c;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.SplashActivity;
import com.solnovik.confpal.c.model.Conference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eventserver.EventServer;

/**
 * Runs the app in Robolectric against the event server stand-in: starts the server on a free port,
 * points Constants.SERVER_ROOT at it, and follows the activities the app starts, as a device would.
 */
public class AppHarness {

    public final EventServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppHarness(File dataFile) throws Exception {
        resetApp();
        server = EventServer.start(0, dataFile);
        Constants.SERVER_ROOT = server.getRootUrl();
    }

    /**
     * Robolectric gives each test a new application but keeps the app's static state: clear what
     * a fresh process would not have (open database, data paths, signed-in user, load flags).
     */
    public static void resetApp() throws Exception {
        Configuration.closeDb();
        setStatic(Configuration.class, "DATA_BASE_ROOT_PATH", "");
        setStatic(com.solnovik.confpal.c.util.VolleyUtil.class, "instance", null);
        com.solnovik.confpal.c.activity.BaseActivity.user = null;
        com.solnovik.confpal.c.activity.BaseActivity.conference = null;
        com.solnovik.confpal.c.activity.BaseActivity.ticket = "";
        com.solnovik.confpal.c.util.CountUtil.getInstance().setLoadingInProgress(false);
        com.solnovik.confpal.c.util.CountUtil.getInstance().setChatSyncInProgress(false);
        CachedDatas.sessionListMapss.clear();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static File sampleData() {
        return new File("stubs/eventserver/data.json");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity with the given intent and makes it the one on top. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // Android destroys an activity that finished in onCreate without starting or resuming it.
        if (c.create().get().isFinishing()) {
            c.destroy();
            return c.get();
        }
        stack.add(c);
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        return c.get();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the main looper run while the network threads work, for about the given time. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds; false when it never did within the time. */
    public boolean pumpUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            pump(100);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the next activity the app asked for, pausing the one on top (or destroying it if it
     * finished). Returns null when none was asked for.
     */
    @SuppressWarnings("unchecked")
    public Activity followNext() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (top.get().isFinishing()) {
                top.pause().stop().destroy();
                stack.remove(stack.size() - 1);
            } else {
                top.pause().stop();
            }
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the activities the app starts until one of the given class is on top. */
    public <T extends Activity> T followTo(Class<T> cls, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            pump(100);
            while (followNext() != null) {
                pump(100);
            }
            if (cls.isInstance(current())) {
                return cls.cast(current());
            }
        }
        return null;
    }

    /** Launches the app as the start does and follows it until Home lists the current conference. */
    public HomeActivity startAtHome() {
        launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        if (!pumpUntil(() -> {
            followNext();
            Conference c = Configuration.findCurrentConference();
            return current() instanceof HomeActivity && c != null
                    && visibleTexts(current()).contains(c.getName());
        }, 60000)) {
            throw new IllegalStateException("Home did not show the conference; on top: " + current());
        }
        return (HomeActivity) current();
    }

    /**
     * Logs in on the login screen (opened here without a redirect, so it goes on to Home) and
     * follows the app until the login has finished.
     */
    public void logIn(String name, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.loginNameET)).setText(name);
        ((EditText) login.findViewById(R.id.loginPasswordET)).setText(password);
        login.findViewById(R.id.loginSubmitBtn).performClick();
        if (!pumpUntil(() -> BaseActivity.user != null && BaseActivity.user.getId() > 0 && login.isFinishing(), 30000)) {
            throw new IllegalStateException("login as " + name + " did not finish");
        }
        while (followNext() != null) {
            pump(200);
        }
    }

    /** The texts a user sees on the activity's window, in tree order. */
    public static List<String> visibleTexts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof Toolbar && ((Toolbar) v).getTitle() != null) {
            out.add(((Toolbar) v).getTitle().toString());
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file (needs GraphicsMode NATIVE). */
    public static void shot(Activity a, File png) throws Exception {
        View v = a.getWindow().getDecorView().getRootView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        png.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Closes the activities still open, as leaving the app does, so that their timers stop. */
    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.remove(i);
            if (c.get().isResumed()) {
                c.pause().stop();
            }
            c.destroy();
        }
    }
}
