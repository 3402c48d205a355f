/*
 * Tests finding nearby people by shaking: the first test adds an accelerometer and a GPS fix,
 * seeds a shaker near the logged-in user, then checks the list, the distance shown, the request
 * sent and the two taps on a row. The second checks that a guest is sent to log in instead.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Finding people nearby by shaking the phone, with a location fix. */
@RunWith(RobolectricTestRunner.class)
public class ShakerListActivityTest {

    private AppHarness h;

    @After
    public void stop() {
        h.closeAll();
        h.server.stop();
    }

    @Test
    public void shakingListsPeopleNearbyToCardOrOpen() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Robolectric offers no accelerometer until one is added, and the app needs one to listen
        // on.
        SensorManager sensors = (SensorManager) AppHarness.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.6979);
        here.setLongitude(-9.2077);
        // This serves as the device's fix; its latitude must appear in the shaker request checked
        // below.
        shadowOf((LocationManager) AppHarness.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Carol shook her phone a moment ago, about 70 m away
        h.server.getStore().put(1, "shakers", People.json("{\"id\":90,\"userId\":3,\"latitude\":38.6985,\"longitude\":-9.2077}"));
        People.logInAtHome(h, "alice@example.com", "alice123");

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Readings alternate between strong and still along x, which the app must take as a shake.
        for (float x : new float[] {20, 0, 20}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
        }
        ShakerListActivity nearby = h.followTo(ShakerListActivity.class, 10000);
        assertTrue(h.pumpUntil(() -> People.screen(nearby).contains("Carol Diaz"), 10000));
        // Latitudes 0.0006 degrees apart are about 66.7 m, which is 73.0 yd; the assertion message
        // prints the screen on failure.
        assertTrue(People.screen(nearby), People.screen(nearby).contains("73.0yd"));
        assertTrue(h.server.getRequests().stream().anyMatch(r -> r.toString().contains("/wsshakers.do")
                && r.toString().contains("latitude=38.6979")));

        TableRow carol = (TableRow) ((TableLayout) nearby.findViewById(R.id.shakerTL)).getChildAt(0);
        carol.performClick();
        // Tapping the row opens the business card; the profile picture inside the same row opens
        // the attendee profile instead.
        Intent card = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(BizCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(3, ((User) card.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getId());
        carol.findViewById(R.id.shakerListProfileIV).performClick();
        Intent profile = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(AttendeeDetailActivity.class.getName(), profile.getComponent().getClassName());
        // Both screens receive the person under the same extra key, once as a User with id 3 and
        // once as an Attendee with userId 3.
        assertEquals(3, ((com.solnovik.confpal.c.model.Attendee) profile.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getUserId());
    }

    @Test
    public void aGuestIsSentToLogIn() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = People.logInAtHome(h, null, null);
        AppHarness.tapHomeRow(home, "Find People Nearby");
        // followNext returns the Nearby screen just started, which must finish itself at once for
        // a guest.
        ShakerListActivity nearby = (ShakerListActivity) h.followNext();
        assertTrue(nearby.isFinishing());
        Intent login = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries the redirect extra naming the shaker screen.
        assertEquals("redirectShakerLogin", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));
    }
}
