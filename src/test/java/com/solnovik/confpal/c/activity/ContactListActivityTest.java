/*
 * Robolectric tests of the contacts screen, opened from the attendees tab's "My Contacts" row. A
 * user with contacts sees them grouped under letter headers and can filter them with the toolbar
 * search. A user with none sees the no-contact text. Contacts come from the stub server's store,
 * so a test can add one before logging in.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SearchView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My contacts, listed by letter and searchable by name. */
@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    private AppHarness h;

    @After
    public void stop() {
        h.closeAll();
        h.server.stop();
    }

    @Test
    public void myContactsAreListedByLetterAndFoundByName() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Adds a contact from user 1 to user 4 before login, giving the list a second letter
        // section.
        h.server.getStore().put(1, "contacts", People.json("{\"id\":90,\"userId\":1,\"contactUserId\":4,\"connection\":1,\"createTime\":\"2030-09-16 12:00:00\"}"));
        People.logInAtHome(h, "alice@example.com", "alice123");
        ContactListActivity contacts = People.directoryRow(h, People.attendeesTab(h), "My Contacts", ContactListActivity.class);
        assertTrue(h.pumpUntil(() -> People.screen(contacts).contains("Dan Okafor"), 10000));
        String screen = People.screen(contacts);
        // Each letter header comes before its contacts, and each contact shows the name, then the
        // company, on its own line; the screen text doubles as the failure message.
        assertTrue(screen, screen.contains("C\nBob Chen,  PhD\nContoso\nO\nDan Okafor\nFabrikam"));

        ((SearchView) AppHarness.menu(contacts).findItem(R.id.action_search).getActionView()).setQuery("oka", true);
        assertTrue(People.screen(contacts).contains("Dan Okafor"));
        assertFalse(People.screen(contacts).contains("Bob Chen"));
    }

    @Test
    public void someoneWithoutContactsIsToldSo() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "carol@example.com", "carol123");
        ContactListActivity contacts = People.directoryRow(h, People.attendeesTab(h), "My Contacts", ContactListActivity.class);
        assertTrue(h.pumpUntil(() -> People.screen(contacts).contains(AppHarness.app().getString(R.string.contactNoContact)), 10000));
    }
}
