/*
 * Robolectric tests of the exhibitor list reached through a group row: all companies, featured, a
 * category, the user's favourites, search, sorting and the empty-favourites intro. Before each
 * test the stub store gets a label config for the all-companies row and a third exhibitor with an
 * early booth and an address, so search and sorting have something to tell apart. Two
 * package-level helpers are also used by the detail tests: one opens a group by its row text, the
 * other turns the expandable list into text.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Browsing exhibitors: Exhibitors tab → ExhibitorGroupActivity row → ExhibitorListActivity. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorListActivityTest {

    private AppHarness h;

    @Before
    public void start() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Gives the all-companies row the text the tests look it up by.
        h.server.getStore().put(1, "configs", new JSONObject("{id:50,key:'allCompaniesLabel',value:'All companies'}"));
        // Booth A0 sorts ahead of the sample booths, and the address is what the search test
        // matches.
        h.server.getStore().put(1, "exhibitors", new JSONObject("{id:3,name:'Zeta Labs',boothNum:'A0',type:1,address:'Oslo'}"));
    }

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Taps the Exhibitors tab on Home, then the group row with the given text. */
    static ExhibitorListActivity openGroup(AppHarness h, HomeActivity home, String row) {
        home.findViewById(R.id.radioExibitors).performClick();
        ExhibitorGroupActivity g = h.followTo(ExhibitorGroupActivity.class, 5000);
        // A linear search for the row text; if no row matches, it runs off the list and get throws
        // IndexOutOfBoundsException.
        int i = 0;
        while (!row.equals(g.datas.get(i).getBmText())) {
            i++;
        }
        shadowOf((ListView) g.findViewById(R.id.exhibitorGroupView)).performItemClick(i);
        return h.followTo(ExhibitorListActivity.class, 5000);
    }

    /** The names in each group of the list, groups joined by " | ". */
    static String shown(ExhibitorListActivity list) {
        // Walks the adapter's groups and children rather than views, so collapsed groups are
        // counted too.
        ExpandableListAdapter a = ((ExpandableListView) list.findViewById(R.id.exhiborList)).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            List<String> names = new ArrayList<>();
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                names.add(((Exhibitor) a.getChild(g, c)).getName());
            }
            // An empty group adds an empty string; for example, groups of one and three names give
            // "a | a, b, c".
            groups.add(String.join(", ", names));
        }
        return String.join(" | ", groups);
    }

    @Test
    public void allCompaniesListsEveryExhibitorUnderTheFeaturedOnes() {
        ExhibitorListActivity list = openGroup(h, h.startAtHome(), "All companies");
        // Two groups: the featured exhibitor first, then all three exhibitors by name.
        assertEquals("Acme Devices | Acme Devices, Initech, Zeta Labs", shown(list));
    }

    @Test
    public void featuredListsOnlyTheFeaturedExhibitors() {
        ExhibitorListActivity list = openGroup(h, h.startAtHome(), "Featured Exhibitors");
        assertEquals("Acme Devices", shown(list));
    }

    @Test
    public void myFavoritesListsTheFavouritesKeptOnTheServer() throws Exception {
        h.server.getStore().put(1, "favoriteExhibitors", new JSONObject("{userId:1,exhibitorId:2,interests:1}"));
        HomeActivity home = h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        // Waits until the locally loaded exhibitor record shows interests 1, so the favourites
        // group is built from the stored favourite.
        assertTrue(h.pumpUntil(() -> Configuration.loadExhibitorById(2, 1).getInterests() == 1, 10000));
        assertEquals("Initech", shown(openGroup(h, home, "My Favorites")));
    }

    @Test
    public void aFavouritesSearchMatchingNoneEmptiesTheList() throws Exception {
        h.server.getStore().put(1, "favoriteExhibitors", new JSONObject("{userId:1,exhibitorId:2,interests:1}"));
        HomeActivity home = h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        assertTrue(h.pumpUntil(() -> Configuration.loadExhibitorById(2, 1).getInterests() == 1, 10000));
        ExhibitorListActivity list = openGroup(h, home, "My Favorites");
        ((SearchView) AppHarness.menu(list).findItem(R.id.action_search).getActionView()).setQuery("nobody", true);
        // A search that matches nothing leaves no rows at all, headers included.
        assertEquals(List.of(), AppHarness.rowTexts(list.findViewById(R.id.exhiborList)));
    }

    @Test
    public void aCategoryListsItsExhibitors() {
        ExhibitorListActivity list = openGroup(h, h.startAtHome(), "Hardware");
        assertEquals("Acme Devices, Initech", shown(list));
    }

    @Test
    public void searchKeepsTheMatchingExhibitors() {
        ExhibitorListActivity list = openGroup(h, h.startAtHome(), "All companies");
        Toolbar bar = list.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("oslo", true);
        assertEquals("Zeta Labs", shown(list));
    }

    @Test
    public void sortByBoothThenByName() {
        ExhibitorListActivity list = openGroup(h, h.startAtHome(), "All companies");
        shadowOf(list).clickMenuItem(R.id.action_sort_by_booth);
        // Sorting by booth puts the booth-A0 exhibitor first in the second group; the featured
        // group does not change.
        assertEquals("Acme Devices | Zeta Labs, Acme Devices, Initech", shown(list));
        shadowOf(list).clickMenuItem(R.id.action_sort_by_name);
        // Sorting by name brings back the default order.
        assertEquals("Acme Devices | Acme Devices, Initech, Zeta Labs", shown(list));
    }

    @Test
    public void emptyFavouritesShowTheIntroText() throws Exception {
        // Sets the favourites intro config to known text.
        h.server.getStore().put(1, "configs", new JSONObject("{id:51,key:'MyFavoriteExhibitorsIntro',value:'Tap the star on an exhibitor.'}"));
        HomeActivity home = h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        ExhibitorListActivity list = openGroup(h, home, "My Favorites");
        assertTrue(AppHarness.visibleTexts(list).contains("Tap the star on an exhibitor."));
        // With no favourites there are no groups, so shown returns an empty string.
        assertEquals("", shown(list));
    }
}
