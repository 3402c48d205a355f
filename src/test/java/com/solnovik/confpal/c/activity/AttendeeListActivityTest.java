/*
 * Walks the attendee directory reached from the Attendees tab as Alice, checking the names each
 * list shows through People.names. Some tests first add records to conference 1 in the server's
 * store so the login sync brings them in. Others act on a list, then poll both the list and the
 * store until the server change shows. The track filter is driven by having the menu item's action
 * provider fill a throwaway submenu and selecting one of its items directly.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The attendee directory: all, speakers by track, badge groups, member groups (join/leave). */
@RunWith(RobolectricTestRunner.class)
public class AttendeeListActivityTest {

    private AppHarness h;

    /**
     * Closes the screens and stops the server after each test.
     */
    @After
    public void stop() {
        h.closeAll();
        h.server.stop();
    }

    @Test
    public void allAttendeesAreListedByLetterTheBarJumpsAndSearchFilters() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeListActivity list = People.directoryRow(h, People.attendeesTab(h), "All Attendees", AttendeeListActivity.class);
        // Names are ordered by last name (Chen, Diaz, Martin, Okafor), so each falls under its own
        // letter.
        assertEquals(Arrays.asList("Bob Chen,  PhD", "Carol Diaz", "Alice Martin", "Dan Okafor"), People.names(list));

        View bar = list.findViewById(R.id.indexerBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A touch at x 5, one pixel above the bar's bottom, lands on the last letter, and the list
        // jumps to group 3, the fourth, where Okafor is.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
        ExpandableListView v = list.findViewById(R.id.areas_list);
        assertEquals(3, ExpandableListView.getPackedPositionGroup(v.getSelectedPosition()));

        ((SearchView) AppHarness.menu(list).findItem(R.id.action_search).getActionView()).setQuery("contoso", true);
        assertEquals(Arrays.asList("Bob Chen,  PhD"), People.names(list));
    }

    @Test
    public void aFavouritesSearchMatchingNobodyEmptiesTheList() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Seeds a favourite from user 1 to user 2 before logging in; the pump gives the login sync
        // time to bring it in.
        h.server.getStore().put(1, "favoritePeople", People.json("{\"userId\":1,\"favoriteUserId\":2,\"interests\":1}"));
        People.logInAtHome(h, "alice@example.com", "alice123");
        h.pump(2000);
        AttendeeListActivity list = People.directoryRow(h, People.attendeesTab(h), "My Favorites", AttendeeListActivity.class);
        assertEquals(Arrays.asList("Bob Chen,  PhD"), People.names(list));
        ((SearchView) AppHarness.menu(list).findItem(R.id.action_search).getActionView()).setQuery("nobody", true);
        // A query that matches no favourite leaves no names at all.
        assertEquals(Arrays.asList(), People.names(list));
    }

    @Test
    public void speakersAreFilteredByTrack() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Bob also presents the poster, so only he speaks in the Posters track
        h.server.getStore().put(1, "talks", People.json("{\"id\":90,\"userId\":2,\"sessionId\":4,\"presentationId\":0,\"functions\":1,\"functionName\":\"Speaker\",\"sequence\":1}"));
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeGroupActivity group = People.attendeesTab(h);
        ((android.widget.ListView) group.findViewById(R.id.attendeeGroupView)).performItemClick(null, 2, 0);
        AttendeeListActivity list = h.followTo(AttendeeListActivity.class, 10000);
        // Bob and Dan are the speakers before any filter is applied.
        assertEquals(Arrays.asList("Bob Chen,  PhD", "Dan Okafor"), People.names(list));

        MenuItem filter = AppHarness.menu(list).findItem(R.id.action_filter_by_track);
        assertTrue(filter.isVisible());
        // A bare MenuBuilder submenu receives the track items the filter's action provider adds in
        // onPrepareSubMenu; the fourth, at index 3, is Posters.
        SubMenu tracks = new MenuBuilder(list).addSubMenu("");
        MenuItemCompat.getActionProvider(filter).onPrepareSubMenu(tracks);
        assertEquals("Posters", tracks.getItem(3).getTitle().toString());
        // Selecting it keeps only Bob, who alone speaks in Posters because of the talk added
        // above, and sets the title.
        list.onOptionsItemSelected(tracks.getItem(3));
        assertEquals(Arrays.asList("Bob Chen,  PhD"), People.names(list));
        assertEquals("Speakers: Posters", list.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void badgeGroupListsThePeopleWithTheBadge() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        // The Staff row lists only Carol.
        AttendeeListActivity list = People.directoryRow(h, People.attendeesTab(h), "Staff", AttendeeListActivity.class);
        assertEquals(Arrays.asList("Carol Diaz"), People.names(list));
    }

    @Test
    public void leavingAndJoiningAGroupReachesTheServer() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeListActivity list = People.directoryRow(h, People.attendeesTab(h), "Mobile devs", AttendeeListActivity.class);
        // Mobile devs shows its description and has Alice as a member before she leaves.
        assertTrue(People.screen(list).contains("Everyone building apps."));
        assertTrue(People.names(list).contains("Alice Martin"));

        assertTrue(AppHarness.menu(list).findItem(R.id.action_leave_group).isVisible());
        shadowOf(list).clickMenuItem(R.id.action_leave_group);
        // Leaving removes Alice from the list, shows the left-group toast and deletes her
        // membership of group 1 from the store.
        assertTrue(h.pumpUntil(() -> !People.names(list).contains("Alice Martin"), 10000));
        assertEquals(AppHarness.app().getString(R.string.txt_TIPS_LEFT_GROUP), ShadowToast.getTextOfLatestToast());
        assertTrue(h.server.getStore().list(1, "groupMembers").stream().noneMatch(m -> m.optInt("groupId") == 1 && m.optInt("memberUserId") == 1));

        // After leaving, join is offered, and joining puts Alice back in the list and in the
        // store.
        assertTrue(AppHarness.menu(list).findItem(R.id.action_join_group).isVisible());
        shadowOf(list).clickMenuItem(R.id.action_join_group);
        assertTrue(h.pumpUntil(() -> People.names(list).contains("Alice Martin"), 10000));
        assertTrue(h.server.getStore().list(1, "groupMembers").stream().anyMatch(m -> m.optInt("groupId") == 1 && m.optInt("memberUserId") == 1));
    }

    @Test
    public void anInvitationOnlyGroupCannotBeJoined() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Adds group 90, owned by user 4, which the test expects to be invitation-only.
        h.server.getStore().put(1, "groups", People.json("{\"id\":90,\"ownerUserId\":4,\"type\":2,\"name\":\"Organisers\","
                + "\"description\":\"By invitation.\",\"visibility\":1,\"enrollmentPolicy\":2,\"msgboardId\":90,\"status\":1}"));
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeListActivity list = People.directoryRow(h, People.attendeesTab(h), "Organisers", AttendeeListActivity.class);
        assertTrue(AppHarness.menu(list).findItem(R.id.action_join_group).isVisible());
        // Join stays visible but only shows the invitation-only dialog, and no request containing
        // action=join is sent.
        shadowOf(list).clickMenuItem(R.id.action_join_group);
        assertEquals(AppHarness.app().getString(R.string.txt_GroupIsInvitationOnly),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(h.server.getRequests().stream().noneMatch(r -> r.toString().contains("action=join")));
    }
}
