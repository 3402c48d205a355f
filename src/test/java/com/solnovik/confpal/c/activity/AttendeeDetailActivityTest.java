/*
 * Exercises a person's profile screen against the harness's server: each test builds a fresh
 * harness, logs in as Alice (user 1), opens a profile, and checks the screen and what the server's
 * store or Robolectric's shadows recorded. Server effects are polled with pumpUntil and a timeout,
 * because the app's requests finish asynchronously. Some tests stop the server partway to check
 * the failure path. The connection-request tests first push a request from Dan (user 4).
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** A person's profile: favourite, Twitter, export to contacts, accept or ignore their request. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeDetailActivityTest {

    private AppHarness h;

    /**
     * Closes the harness's screens and then stops its server after each test; every test assigns h
     * first.
     */
    @After
    public void stop() {
        h.closeAll();
        h.server.stop();
    }

    /**
     * Reads the latest alert dialog's message and assumes a dialog has been shown, which is why
     * the waits that may run before one appears check for null first.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void profileShowsTheirSessionsAndTheFavouriteReachesTheServer() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeDetailActivity bob = People.openPerson(h, "Bob");
        String screen = People.screen(bob);
        assertTrue(screen, screen.contains("Principal Engineer") && screen.contains("Offline-first sync")
                && screen.contains("Scaling the event backend"));

        shadowOf(bob).clickMenuItem(R.id.action_favorite);
        // Waits up to 10 s for the store to hold a favourite from user 1 to user 2 with interests
        // 1.
        assertTrue(h.pumpUntil(() -> h.server.getStore().list(1, "favoritePeople").stream()
                .anyMatch(f -> f.optInt("userId") == 1 && f.optInt("favoriteUserId") == 2 && f.optInt("interests") == 1), 10000));
        AttendeeListActivity favourites = People.directoryRow(h, People.attendeesTab(h), "My Favorites", AttendeeListActivity.class);
        // Bob then shows in Alice's My Favorites list, read back through the Attendees tab.
        assertEquals(Arrays.asList("Bob Chen,  PhD"), People.names(favourites));
    }

    @Test
    public void shareOnTwitterHandsTheServersTextToTheTwitterApp() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Registers an activity in the Twitter app's package that answers a plain-text
        // ACTION_SEND, so the package manager resolves such an intent there. The test then expects
        // the share item to be visible and the started intent to target that package.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        shadowOf(AppHarness.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeDetailActivity bob = People.openPerson(h, "Bob");
        assertTrue(AppHarness.menu(bob).findItem(R.id.action_share_on_twitter).isVisible());

        shadowOf(bob).clickMenuItem(R.id.action_share_on_twitter);
        // peek leaves the started intent queued, so getNextStartedActivity can take it next.
        assertTrue(h.pumpUntil(() -> shadowOf(AppHarness.app()).peekNextStartedActivity() != null, 10000));
        Intent tweet = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertEquals("Meeting Bob Chen at DevConf 2030 #DEVCONF30", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exportWritesTheContactIntoTheAddressBook() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        ContactListActivity contacts = People.directoryRow(h, People.attendeesTab(h), "My Contacts", ContactListActivity.class);
        // Waits for the contacts table to list Bob, then clicks its second child, which the test
        // expects to open a profile mentioning Berlin.
        assertTrue(h.pumpUntil(() -> People.screen(contacts).contains("Bob Chen,  PhD"), 10000));
        ((android.widget.TableLayout) contacts.findViewById(R.id.contactListTL)).getChildAt(1).performClick();
        AttendeeDetailActivity bob = h.followTo(AttendeeDetailActivity.class, 10000);
        assertTrue(People.screen(bob), People.screen(bob).contains("Berlin"));
        assertTrue(AppHarness.menu(bob).findItem(R.id.action_export_contact).isVisible());

        shadowOf(bob).clickMenuItem(R.id.action_export_contact);
        // Confirms the export prompt; the app reports completion with a dialog saying Done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(h.pumpUntil(() -> "Done".equals(dialogMessage()), 10000));
        // Robolectric records the batch the app applied to the contacts provider. The later
        // operations refer back to the raw-contact insert, so they are resolved against one result
        // with count 1, which makes that reference resolve to 1. The resolved values are
        // concatenated to search for Bob's last name and company.
        List<ContentProviderOperation> ops = shadowOf(AppHarness.app().getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        StringBuilder written = new StringBuilder();
        ContentProviderResult[] rawContact = {new ContentProviderResult(1)};
        for (ContentProviderOperation op : ops) {
            written.append(op.resolveValueBackReferences(rawContact, 1));
        }
        assertTrue(written.toString(), written.toString().contains("Chen") && written.toString().contains("Contoso"));
    }

    @Test
    public void exportGoesOnWithoutThePhotoWhenItCannotBeFetched() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // Bob's new photo comes with the next start's sync, not with the images fetched at the first
        h.server.getStore().put("users", h.server.getStore().list("users").stream()
                .filter(u -> u.optInt("id") == 2).findFirst().get().put("photo", "bob-new.png"));
        People.logInAtHome(h, "alice@example.com", "alice123");
        // Waits until the second login's sync has copied the new photo name into the local data.
        assertTrue(h.pumpUntil(() -> "bob-new.png".equals(com.solnovik.confpal.c.Configuration.findUserById(2).getPhoto()), 10000));
        // With the server stopped the new photo cannot be fetched, yet the export must still end
        // with Done.
        h.server.stop();
        AttendeeDetailActivity bob = People.openPerson(h, "Bob");
        shadowOf(bob).clickMenuItem(R.id.action_export_contact);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(h.pumpUntil(() -> "Done".equals(dialogMessage()), 10000));
    }

    @Test
    public void anIncomingRequestIsListedAndAcceptingItMakesAContact() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        // Pushes, as key and value pairs, a connection request from user 4 to user 1 in conference
        // 1, then pumps so the app can handle it.
        People.push("notificationType", "connRequest", "confId", "1", "fromUserId", "4", "toUserId", "1",
                "messageBody", "Dan Okafor wants to connect");
        h.pump(2000);
        ContactListActivity incoming = People.directoryRow(h, People.attendeesTab(h), "Incoming Requests", ContactListActivity.class);
        // Waits for the incoming request row to show the sender's company and when it was sent.
        assertTrue(h.pumpUntil(() -> People.screen(incoming).contains("Fabrikam - sent on Monday, September 16, 2030"), 10000));

        ((android.widget.TableLayout) incoming.findViewById(R.id.contactListTL)).getChildAt(0).performClick();
        AttendeeDetailActivity dan = h.followTo(AttendeeDetailActivity.class, 10000);
        assertTrue(People.screen(dan).contains("Great question at the sync talk!"));
        dan.findViewById(R.id.connRequestAcceptBtn).performClick();
        // Accepting must report the connection in a dialog and leave a contact from user 1 to user
        // 4 in the store.
        assertTrue(h.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && dialogMessage().equals("You and Dan Okafor are now connected."), 10000));
        assertTrue(h.server.getStore().list(1, "contacts").stream()
                .anyMatch(c -> c.optInt("userId") == 1 && c.optInt("contactUserId") == 4));
    }

    @Test
    public void aRequestOpenedFromItsNotificationCanBeIgnored() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        People.push("notificationType", "connRequest", "confId", "1", "fromUserId", "4", "toUserId", "1",
                "messageBody", "Dan Okafor wants to connect");
        NotificationManager nm = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notification the push posts under id 100, then opens the profile with the
        // intent saved in its content PendingIntent, as tapping the notification would.
        assertTrue(h.pumpUntil(() -> shadowOf(nm).getNotification(100) != null, 10000));
        Notification n = shadowOf(nm).getNotification(100);
        AttendeeDetailActivity dan = h.launch(AttendeeDetailActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        h.pump(1000);

        dan.findViewById(R.id.connRequestIgnoreBtn).performClick();
        assertTrue(h.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && dialogMessage().equals("You ignored the request of Dan Okafor."), 10000));
        JSONObject request = h.server.getStore().list(1, "connRequests").get(0);
        // Ignoring stamps a decline time on the request and adds no contact for user 4.
        assertFalse(request.optString("declineTime").isEmpty());
        assertTrue(h.server.getStore().list(1, "contacts").stream().noneMatch(c -> c.optInt("contactUserId") == 4));
    }

    @Test
    public void startingAChatWithTheServerDownShowsAnError() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeDetailActivity bob = People.openPerson(h, "Bob");
        // The server is stopped only after the profile is open, so only the chat request fails;
        // the wait allows 40 s.
        h.server.stop();
        shadowOf(bob).clickMenuItem(R.id.action_chat);
        assertTrue(h.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && dialogMessage().equals(AppHarness.app().getString(R.string.txt_ChatErr)), 40000));
        // No screen was started for the chat.
        assertEquals(null, shadowOf(AppHarness.app()).getNextStartedActivity());
    }
}
