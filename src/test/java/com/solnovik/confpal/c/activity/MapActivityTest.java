/*
 * Opens MapActivity from the Maps tab, a Home row, a session and an exhibitor, and checks the
 * floor maps and directions it shows or starts. tapMap builds each list row through the adapter
 * and clicks every row whose name view matches. Directions leave the app as intents whose data is
 * a maps URL: built from coordinates for the conference, and from the percent-encoded floor
 * address for a session. A location whose floormapId matches no floor is named above the floor
 * list.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Maps: the floor maps from the Maps tab and Home, directions, and a session's or exhibitor's place. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Assigned at the start of each test; teardown stops its server.
     */
    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /**
     * Builds each row fresh from the adapter and clicks every row whose name view equals name, not
     * only the first.
     */
    private static void tapMap(MapActivity maps, String name) {
        ListView list = maps.findViewById(R.id.mapListLV);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHarness.visibleTexts(maps).size() > 0 && name.equals(((android.widget.TextView) row.findViewById(R.id.homeNameTV)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
    }

    @Test
    public void theMapsTabListsFloorMapsAndTheConferencesDirections() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // A config entry hideMyTab = yes, stored before startup.
        h.server.getStore().put(1, "configs", new JSONObject().put("id", 30).put("key", "hideMyTab").put("value", "yes"));
        HomeActivity home = h.startAtHome();
        // The Maps tab is a radio button; the test follows to the MapActivity it opens.
        home.findViewById(R.id.radioMaps).performClick();
        MapActivity maps = h.followTo(MapActivity.class, 10000);
        tapMap(maps, "Ground floor");
        // Choosing a floor shows its image in mapIV.
        assertEquals(View.VISIBLE, maps.findViewById(R.id.mapIV).getVisibility());
        assertTrue(AppHarness.visibleTexts(maps).contains("Ground floor"));
        // Back is pressed on the map, then the list is searched again in the same activity.
        maps.onBackPressed();
        // Cleared, so the next started activity is the directions intent.
        shadowOf(AppHarness.app()).clearNextStartedActivities();
        tapMap(maps, "Google Map");
        Intent directions = shadowOf(AppHarness.app()).getNextStartedActivity();
        // The URL ends with the conference's latitude and longitude, with the comma between them
        // encoded as %2C.
        assertEquals("https://www.google.com/maps/dir//38.6979%2C-9.2077", directions.getDataString());

        AppHarness.tapHomeRow(home, "Maps");
        // The Home row only has to start MapActivity; its screen is not checked.
        assertEquals(MapActivity.class.getName(), shadowOf(AppHarness.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSessionsMapGivesDirectionsToItsFloor() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // A session detail screen for session 2, started directly with the session as its extra.
        ProgramDetailActivity session = h.launch(ProgramDetailActivity.class, new Intent(AppHarness.app(), ProgramDetailActivity.class)
                .putExtra("com.solnovik.confpal.c.activity.program", Configuration.findSessionById(2)));
        shadowOf(session).clickMenuItem(R.id.action_map);
        h.followNext();
        // The map action leads on to a started intent, which pumpUntilStarted returns.
        Intent directions = h.pumpUntilStarted();
        assertEquals("com.google.android.apps.maps", directions.getPackage());
        // The floor address goes through Uri.encode, so spaces, the comma and accented letters are
        // percent-encoded in the expected URL.
        assertEquals("https://www.google.com/maps/dir//" + android.net.Uri.encode("Lisbon Congress Centre, Praça das Indústrias"),
                directions.getDataString());
    }

    @Test
    public void anExhibitorsPlaceIsShownOnItsFloorMap() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // A Ground floor record with id 1 and an empty address, stored before startup.
        h.server.getStore().put(1, "floorMaps", new JSONObject().put("id", 1).put("name", "Ground floor").put("filePath", "floor-ground.png").put("address", ""));
        h.startAtHome();
        ExhibitorDetailActivity exhibitor = h.launch(ExhibitorDetailActivity.class, new Intent(AppHarness.app(), ExhibitorDetailActivity.class)
                .putExtra("com.solnovik.confpal.c.activity.exhibitor", Configuration.findExhibitorById(1)));
        shadowOf(exhibitor).clickMenuItem(R.id.action_map);
        MapActivity map = h.followTo(MapActivity.class, 10000);
        // The map shows the exhibitor's place name along with the floor image.
        assertTrue(AppHarness.visibleTexts(map).contains("Expo area"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.mapIV).getVisibility());
    }

    @Test
    public void aPlaceOfAnUnknownFloorIsNamedAboveTheMaps() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // A location whose floormapId 9 matches no sample floor.
        h.server.getStore().put(1, "locations", new JSONObject().put("id", 9).put("locName", "Garden").put("floormapId", 9));
        h.startAtHome();
        MapActivity map = h.launch(MapActivity.class, new Intent(AppHarness.app(), MapActivity.class)
                .putExtra("com.solnovik.confpal.c.activity.location", Configuration.findLocationById(9)));
        // The place name is shown with both sample floors listed below it.
        assertTrue(AppHarness.visibleTexts(map).containsAll(java.util.Arrays.asList("Garden", "Ground floor", "First floor")));
    }
}
