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
    /** The intents followNext passed over because they name no activity of the app. */
    public final List<Intent> otherApps = new ArrayList<>();

    public AppHarness(File dataFile) throws Exception {
        // Static state left by the previous test is cleared before this test's server and root are
        // set.
        resetApp();
        // Port 0 lets the system pick a free port; the real root comes back from getRootUrl.
        server = EventServer.start(0, dataFile);
        Constants.SERVER_ROOT = server.getRootUrl();
    }

    /**
     * Robolectric gives each test a new application but keeps the app's static state: clear what
     * a fresh process would not have (open database, data paths, signed-in user, load flags).
     */
    public static void resetApp() throws Exception {
        // The database a previous test opened is closed, so the next open uses this application's
        // files.
        Configuration.closeDb();
        setStatic(Configuration.class, "DATA_BASE_ROOT_PATH", "");
        // Without this, getInstance would return the queue bound to a previous test's application
        // context.
        setStatic(com.solnovik.confpal.c.util.VolleyUtil.class, "instance", null);
        // FileProvider caches path strategies per authority; cleared so paths are resolved again
        // for this application's directories.
        setStatic(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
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
        c.create();
        // isFinishing is checked right after create, because an activity may finish itself in
        // onCreate.
        if (c.get().isFinishing()) {
            // as on a device, an activity that finished in onCreate is not started
            c.destroy();
            return c.get();
        }
        stack.add(c);
        // topActivityResumed marks it as the top resumed activity, as the system does for the
        // foreground one.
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
            // Each round advances the looper clock by 100 ms while only about 20 ms of real time
            // passes, so posted delays and timers run faster than wall time. The sleep gives
            // network threads real time to deliver.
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
            // The condition is checked only after a pump, so at least 100 ms is always pumped.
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
        // No component means an implicit intent, which no activity class here can serve.
        if (next.getComponent() == null) {
            // for another app or the system (a viewer, mail, a permission request): kept, not run
            otherApps.add(next);
            return current();
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // A finishing activity is destroyed and dropped. Otherwise it stays on the stack,
            // stopped, for back() to return to.
            if (top.get().isFinishing()) {
                top.pause().stop().destroy();
                stack.remove(stack.size() - 1);
            } else {
                top.pause().stop();
            }
        }
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // as on a device: an earlier instance of the class and the ones above it are finished
            for (int i = stack.size() - 1; i >= 0; i--) {
                // Classes are matched by name from the top down, so only the nearest instance and
                // those above it are removed. That instance is destroyed too, and launch below
                // starts a new one.
                if (stack.get(i).get().getClass().getName().equals(next.getComponent().getClassName())) {
                    while (stack.size() > i) {
                        stack.remove(stack.size() - 1).destroy();
                    }
                    break;
                }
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
            // Follows a whole chain, such as a splash screen that opens login that opens Home,
            // before checking what is on top.
            while (followNext() != null) {
                pump(100);
            }
            if (cls.isInstance(current())) {
                return cls.cast(current());
            }
        }
        return null;
    }

    /** From Home, opens the My tab, taps the row with the given text and follows to the screen it opens. */
    public <T extends Activity> T openMyRow(int rowText, Class<T> screen) {
        current().findViewById(R.id.radioMy).performClick();
        followTo(com.solnovik.confpal.c.activity.MyActivity.class, 5000);
        tap(app().getString(rowText));
        return followTo(screen, 5000);
    }

    /** Launches the app as the start does and follows it until Home lists the current conference. */
    public HomeActivity startAtHome() {
        launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        // followNext runs inside the condition, so every poll also starts whatever the app asked
        // for meanwhile.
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
        // Waits for both a server-assigned user id and the login screen finishing, so the start of
        // Home is already queued.
        if (!pumpUntil(() -> BaseActivity.user != null && BaseActivity.user.getId() > 0 && login.isFinishing(), 30000)) {
            throw new IllegalStateException("login as " + name + " did not finish");
        }
        while (followNext() != null) {
            pump(200);
        }
    }

    /** The texts a user sees on the activity's window, in tree order. */
    public static List<String> visibleTexts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts a user sees in the view, in tree order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // GONE and INVISIBLE views are skipped together with all their children.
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
        // A fixed 480x800 size keeps every shot the same size, whatever the screen configuration.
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

    /** Taps the Home row that shows the text (a TOC title, misc subject, desk name or label). */
    public static void tapHomeRow(HomeActivity home, String text) {
        clickRow(((com.solnovik.confpal.c.ui.PullToRefreshListView) home.findViewById(R.id.homeTocView))
                .getRefreshableView(), text);
    }

    /**
     * Sends the app to the background (no foreground process while the activity on top stops) and
     * brings that activity back, as the launcher does.
     */
    public void backgroundAndReturn() {
        android.app.ActivityManager am = (android.app.ActivityManager) app().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> foreground = am.getRunningAppProcesses();
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        // An empty process list makes isInBackground report true while the activity stops. The
        // list is restored before the restart, so coming back counts as foreground.
        shadowOf(am).setProcesses(new ArrayList<>());
        top.pause().stop();
        shadowOf(am).setProcesses(foreground);
        top.restart().resume();
    }

    /** Pumps until the app starts an activity and returns its intent (taken off the list), or null. */
    public Intent pumpUntilStarted() {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // removes it from the list, so followNext will not see it.
        pumpUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, 30000);
        return next[0];
    }

    /** Taps the row of a list that shows the given text, as a user would. */
    public static void clickRow(android.widget.AbsListView list, String text) {
        if (!tap(list, text)) {
            throw new IllegalStateException("no row shows " + text + " in " + rowTexts(list));
        }
    }

    /** The texts of every row of a list, shown or scrolled out of view. */
    public static List<String> rowTexts(android.widget.AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh view for every position, including rows scrolled
            // out of view.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** The message of the alert dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps OK (the positive button) on the alert dialog shown last. */
    public static void okDialog() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps what shows the text as a user would: a list row (found through its adapter, so rows
     * scrolled out of view count too), else the nearest clickable view around the text.
     */
    public void tap(String text) {
        if (!tap(current().getWindow().getDecorView(), text)) {
            throw new IllegalStateException("nothing shows \"" + text + "\" on " + current());
        }
        pump(300);
    }

    private static boolean tap(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof android.widget.AbsListView) {
            android.widget.AbsListView lv = (android.widget.AbsListView) v;
            // from the bottom, so an item wins over a section header of the same name
            for (int i = lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - 1; i >= 0; i--) {
                View row = lv.getAdapter().getView(i, null, lv);
                List<String> texts = new ArrayList<>();
                collect(row, texts);
                if (texts.contains(text)) {
                    // performItemClick reaches the list's item click listener with the adapter
                    // position and id, as a real tap would.
                    lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
                    return true;
                }
            }
            return false;
        }
        // Only an exact match after trimming counts; a longer text that contains it does not.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            // Starts at the text view itself, then climbs to the nearest clickable ancestor. A
            // text with no clickable ancestor falls through to the children search.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable()) {
                    p.performClick();
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (tap(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The options menu the toolbar shows. */
    public static android.view.Menu menu(Activity a) {
        // Idling first lets a pending menu invalidation rebuild the menu before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks a visible item of the toolbar's menu; false when it is not shown. */
    public boolean pick(int itemId) {
        android.view.MenuItem item = menu(current()).findItem(itemId);
        if (item == null || !item.isVisible()) {
            return false;
        }
        menu(current()).performIdentifierAction(itemId, 0);
        pump(300);
        return true;
    }

    /** Types the query into the menu's search field and submits it. */
    public void search(String query) {
        android.view.MenuItem item = menu(current()).findItem(R.id.action_search);
        item.expandActionView();
        ((androidx.appcompat.widget.SearchView) item.getActionView()).setQuery(query, true);
        pump(300);
    }

    /**
     * Presses Back on the activity on top and, when it finishes, returns to the one below.
     */
    public Activity back() {
        current().onBackPressed();
        pump(300);
        return closeFinished();
    }

    /**
     * When the activity on top has finished, hands its result to the one below (if that one asked
     * for it) and brings that one back. Returns the activity on top then.
     */
    public Activity closeFinished() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        // The last activity is never closed here, so the stack never becomes empty.
        if (!top.get().isFinishing() || stack.size() < 2) {
            return current();
        }
        // The result is read from this shadow, captured before the activity is destroyed.
        org.robolectric.shadows.ShadowActivity finished = shadowOf(top.get());
        top.pause().stop().destroy();
        stack.remove(stack.size() - 1);
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        try {
            shadowOf(below.get()).receiveResult(top.getIntent(), finished.getResultCode(), finished.getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without a request code: no result to hand on
        }
        below.restart().resume();
        pump(300);
        // what the app opened on the way back (e.g. a list reloading itself) comes up too
        Intent opened = shadowOf(app()).peekNextStartedActivity();
        // Only explicit intents are followed. An implicit one stays pending and ends the loop.
        while (opened != null && opened.getComponent() != null && followNext() != null) {
            pump(300);
            opened = shadowOf(app()).peekNextStartedActivity();
        }
        return current();
    }

    /** Closes the activities still open, as leaving the app does, so that their timers stop. */
    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.remove(i);
            // Activities below the top are already stopped; only a resumed one still needs pause
            // and stop before destroy.
            if (c.get().isResumed()) {
                c.pause().stop();
            }
            c.destroy();
        }
    }
}
