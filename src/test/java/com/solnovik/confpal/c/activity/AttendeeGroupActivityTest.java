/*
 * Checks that a guest tapping My Contacts on the Attendees tab is sent to the login screen, with
 * extras saying where to go after logging in and which tab to return to.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solnovik.confpal.c.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Attendees tab's menu; its rows are followed in the list, detail and contact tests. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeGroupActivityTest {

    private AppHarness h;

    @After
    public void stop() {
        h.closeAll();
        h.server.stop();
    }

    @Test
    public void myContactsAsksAGuestToLogInFirst() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Null credentials, so the session stays a guest's.
        People.logInAtHome(h, null, null);
        AttendeeGroupActivity group = People.attendeesTab(h);
        AppHarness.clickRow(group.findViewById(com.solnovik.confpal.c.R.id.attendeeGroupView), "My Contacts");
        Intent next = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("contactListAction", next.getStringExtra("com.solnovik.confpal.c.activity.redirect"));
        // The default of -1 makes a missing tab extra fail instead of reading as tab 0.
        assertEquals(0, next.getIntExtra("com.solnovik.confpal.c.activity.tabParam", -1));
    }
}
