package com.solnovik.confpal.c.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.firebase.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Steps the people, chat and QR tests share: the taps a user makes to reach a screen. */
final class People {

    private People() {
    }

    /** Starts the app with the device permissions granted and logs in; returns Home. */
    static HomeActivity logInAtHome(AppHarness h, String email, String password) {
        // Granted up front so contacts, location and camera steps never stop at a permission
        // prompt.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        h.startAtHome();
        // A null e-mail leaves the user logged out.
        if (email != null) {
            h.logIn(email, password);
        }
        return (HomeActivity) h.current();
    }

    /** Taps the Attendees tab (from a screen without the tab bar: back to the tab screen). */
    static AttendeeGroupActivity attendeesTab(AppHarness h) {
        RadioButton tab = h.current().findViewById(R.id.radioAttendees);
        // Screens without the tab bar have no such button; the attendee menu is then launched
        // directly.
        if (tab == null) {
            return h.launch(AttendeeGroupActivity.class, new Intent(AppHarness.app(), AttendeeGroupActivity.class));
        }
        tab.performClick();
        return h.followTo(AttendeeGroupActivity.class, 10000);
    }

    /** Taps the row of the attendee directory menu that shows the text. */
    static <T extends Activity> T directoryRow(AppHarness h, AttendeeGroupActivity group, String text, Class<T> to) {
        AppHarness.clickRow(group.findViewById(R.id.attendeeGroupView), text);
        return h.followTo(to, 10000);
    }

    /** The first line (the name) of each person listed, in list order. */
    static List<String> names(AttendeeListActivity list) {
        ExpandableListView v = list.findViewById(R.id.areas_list);
        ExpandableListAdapter a = v.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // The first text of a row is the name; trimmed, since the row may pad it.
                out.add(AppHarness.texts(a.getChildView(g, c, false, null, v)).get(0).trim());
            }
        }
        return out;
    }

    /** Taps the person whose name starts with the text. */
    static AttendeeDetailActivity person(AppHarness h, AttendeeListActivity list, String name) {
        ExpandableListView v = list.findViewById(R.id.areas_list);
        ExpandableListAdapter a = v.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (AppHarness.texts(a.getChildView(g, c, false, null, v)).get(0).startsWith(name)) {
                    // Item clicks take a flat position, which counts group headers too; packing
                    // (g, c) and converting it gives that position.
                    v.performItemClick(null, v.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    AttendeeDetailActivity d = h.followTo(AttendeeDetailActivity.class, 10000);
                    // Gives the detail screen time to load before the caller reads it.
                    h.pump(1500);
                    return d;
                }
            }
        }
        // The message lists every name shown, to tell a misspelt name from a missing person.
        throw new AssertionError("no " + name + " in " + names(list));
    }

    /** Attendees tab, All Attendees, then the person. */
    static AttendeeDetailActivity openPerson(AppHarness h, String name) {
        AttendeeListActivity list = directoryRow(h, attendeesTab(h), "All Attendees", AttendeeListActivity.class);
        return person(h, list, name);
    }

    static String screen(Activity a) {
        return String.join("\n", AppHarness.visibleTexts(a));
    }

    /** The push host delivers a data message to the app's messaging service. */
    static MyFirebaseMessagingService push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments come in key, value pairs: push("a", "1", "b", "2") gives {a=1, b=2}; an odd
        // count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        FirebaseMessaging.deliverMessage(service, new RemoteMessage(data));
        return service;
    }

    /** Home "QR Code Scanner", then the camera screen returns the code as its result. */
    static QRCodeCaptureActivity scan(AppHarness h, HomeActivity home, String code) {
        AppHarness.tapHomeRow(home, "QR Code Scanner");
        QRCodeCaptureActivity scanner = (QRCodeCaptureActivity) h.followNext();
        // The scanner started a camera activity; its result is handed back as if the camera had
        // read the code.
        Intent camera = shadowOf(AppHarness.app()).getNextStartedActivity();
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        h.pump(1500);
        return scanner;
    }

    /** The payload the app puts in its QR codes (see BaseActivity.generateQRCodeString). */
    static String qr(AppHarness h, String json) {
        // The JSON goes in as is, not URL-encoded: qr(h, "{id:4}") gives the root URL +
        // "/wsqrcode.do?data={id:4}&app=…".
        return h.server.getRootUrl() + "/wsqrcode.do?data=" + json + "&app=confpal://com.solnovik.agendapop";
    }

    static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }
}
