/*
 * Sends Alice's business card to Carol through the card screen and checks the dialog, the
 * connection request stored on the server, and the Outgoing Requests list. The second test stops
 * the server after the card screen opens and expects the failure message, with the screen left
 * open.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sending my business card with a connection request. */
@RunWith(RobolectricTestRunner.class)
public class BizCardActivityTest {

    private AppHarness h;

    /**
     * Closes the screens and stops the server after each test.
     */
    @After
    public void stop() {
        h.closeAll();
        h.server.stop();
    }

    /**
     * Returns an empty string while no dialog exists, so pumpUntil can compare it from the first
     * poll.
     */
    private String dialogMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theCardReachesThePersonAndIsListedAsAnOutgoingRequest() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeDetailActivity carol = People.openPerson(h, "Carol");
        assertTrue(AppHarness.menu(carol).findItem(R.id.action_connect_as_contact).isVisible());
        shadowOf(carol).clickMenuItem(R.id.action_connect_as_contact);
        BizCardActivity card = h.followTo(BizCardActivity.class, 10000);
        // The title names the person the card goes to.
        assertEquals("Send Business Card to Carol Diaz", card.getSupportActionBar().getTitle().toString());
        ((EditText) card.findViewById(R.id.bizCardMsg)).setText("Let's talk about devices");
        card.findViewById(R.id.bizCardSend).performClick();
        assertTrue(h.pumpUntil(() -> dialogMessage().equals("Your business card was sent to Carol Diaz."), 10000));
        // The request from user 1 to user 3 carries the typed message and, in its data JSON,
        // Alice's email as email1.
        JSONObject request = h.server.getStore().list(1, "connRequests").stream()
                .filter(r -> r.optInt("fromUserId") == 1 && r.optInt("toUserId") == 3).findFirst().get();
        assertEquals("Let's talk about devices", request.getString("personalMsg"));
        assertEquals("alice@example.com", new JSONObject(request.getString("data")).getString("email1"));

        // Dismissing the sent dialog finishes the card screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.pump(200);
        assertTrue(card.isFinishing());
        ContactListActivity outgoing = People.directoryRow(h, People.attendeesTab(h), "Outgoing Requests", ContactListActivity.class);
        // The sent card then shows as an outgoing request to Carol.
        assertTrue(h.pumpUntil(() -> People.screen(outgoing).contains("Carol Diaz"), 10000));
    }

    @Test
    public void withTheServerDownTheCardIsReportedNotSent() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeDetailActivity carol = People.openPerson(h, "Carol");
        shadowOf(carol).clickMenuItem(R.id.action_connect_as_contact);
        BizCardActivity card = h.followTo(BizCardActivity.class, 10000);
        // The server is stopped after the card screen is open, so only the send fails; the wait
        // allows 40 s.
        h.server.stop();
        card.findViewById(R.id.bizCardSend).performClick();
        assertTrue(h.pumpUntil(() -> dialogMessage().equals(AppHarness.app().getString(R.string.txt_BusinessCardSentFailed)), 40000));
        // On failure the card screen stays open.
        assertFalse(card.isFinishing());
    }
}
