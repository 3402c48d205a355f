/*
 * Walks the Program tab and the lists it opens. Tests cover Home's track rows, the tab's category
 * and poster-board rows, the topic list reached through the list-by submenu, and search across all
 * sessions or inside one list. Each list opens as ProgramListActivity, whose visible texts are
 * compared with the sample data, and h.back returns to the screen that opened it. A search started
 * from a list narrows results to that list, as the Backend and Mobile cases show. Each test builds
 * its own harness, which the @After hook stops.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.SubMenu;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Program tab and its lists: browse by track, category and day, poster boards, search. */
@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    private ProgramActivity openProgramTab(HomeActivity home) {
        home.findViewById(R.id.radioProgram).performClick();
        return h.followTo(ProgramActivity.class, 5000);
    }

    /**
     * Texts of whichever screen is on top, read again on every call.
     */
    private List<String> texts() {
        return AppHarness.visibleTexts(h.current());
    }

    /** Session names the search result list shows. */
    private List<String> sessionNames() {
        List<String> names = new ArrayList<>();
        TableLayout table = h.current().findViewById(R.id.programListTL);
        // One name per table row, taken from the row's content text view; a row without that view
        // would throw a NullPointerException.
        for (int i = 0; i < table.getChildCount(); i++) {
            names.add(((TextView) table.getChildAt(i).findViewById(R.id.programListContentTV)).getText().toString());
        }
        return names;
    }

    private void listByTopic(ProgramActivity program) {
        // Opens the list-by submenu and picks its second entry, the grouping under which the
        // Mobile topic row appears.
        Menu menu = AppHarness.menu(program);
        menu.performIdentifierAction(R.id.action_list_by, 0);
        SubMenu types = menu.findItem(R.id.action_list_by).getSubMenu();
        ((MenuBuilder) types).performItemAction(types.getItem(1), 0);
    }

    @Test
    public void browseByTrackCategoryDayAndPosterBoard() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        // The track is tapped on Home itself, before the Program tab is opened, and leads straight
        // to that track's list.
        h.tap("Mobile track");
        h.followTo(ProgramListActivity.class, 5000);
        assertTrue(texts().containsAll(List.of("Mobile track", "Mon", "Tue", "Opening keynote: Platforms that last", "Offline-first sync")));
        h.back();

        ProgramActivity program = openProgramTab(home);
        h.tap("Backend");
        h.followTo(ProgramListActivity.class, 5000);
        // Backend shows the empty-day notice, so at least one day has no backend session.
        assertTrue(texts().containsAll(List.of("Backend", "Scaling the event backend", "No sessions for this day")));
        h.back();
        h.tap("Posters");
        h.followTo(ProgramListActivity.class, 5000);
        assertTrue(texts().contains("Poster: QR check-in at scale"));
        // Poster boards list no day headers, unlike the Mobile track above.
        assertFalse(texts().contains("Mon"));
        h.back();

        listByTopic(program);
        h.tap("Mobile");
        h.followTo(ProgramListActivity.class, 5000);
        assertTrue(texts().containsAll(List.of("Opening keynote: Platforms that last", "Offline-first sync")));
        // The topic list keeps Mobile sessions only, so the backend session is absent.
        assertFalse(texts().contains("Scaling the event backend"));
    }

    @Test
    public void searchAllSessionsAndWithinTrackCategoryAndPosterBoard() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        ProgramActivity program = openProgramTab(h.startAtHome());
        // Okafor matches sessions in two different tracks, so the global search returns both.
        h.search("okafor");
        h.followTo(ProgramListActivity.class, 5000);
        assertTrue(texts().containsAll(List.of("Opening keynote: Platforms that last", "Scaling the event backend")));
        h.back();

        h.tap("Backend");
        h.followTo(ProgramListActivity.class, 5000);
        // The same query inside Backend keeps only the backend session.
        h.search("okafor");
        h.followTo(ProgramListActivity.class, 5000);
        assertTrue(texts().contains("Scaling the event backend"));
        assertFalse(texts().contains("Opening keynote: Platforms that last"));
        // Two backs: one closes the result list, the other the Backend list.
        h.back();
        h.back();

        h.tap("Posters");
        h.followTo(ProgramListActivity.class, 5000);
        h.search("badge");
        h.followTo(ProgramListActivity.class, 5000);
        assertTrue(texts().contains("Poster: QR check-in at scale"));
        h.back();
        h.back();

        listByTopic(program);
        h.tap("Mobile");
        h.followTo(ProgramListActivity.class, 5000);
        h.search("timestamps");
        h.followTo(ProgramListActivity.class, 5000);
        // Exact list equality shows a single session matches inside the Mobile topic.
        assertEquals(List.of("Offline-first sync"), sessionNames());
    }
}
