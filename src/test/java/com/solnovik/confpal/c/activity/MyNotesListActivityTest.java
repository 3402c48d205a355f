/*
 * Checks the notes list against notes held in the harness server's store. Only the logged-in
 * user's notes of the chosen type appear, each with its subject and time range. The export menu
 * item must build a send intent carrying the same text. Each test builds its own AppHarness and
 * seeds the store before starting the app, because the screen reads from the server after login.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My notes of one kind, as the server keeps them, listed and e-mailed. */
@RunWith(RobolectricTestRunner.class)
public class MyNotesListActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void listAndEmailMySessionNotesKeptOnTheServer() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Two session notes (type 2) are seeded, one for user 1 and one for user 2; the second
        // must not be listed, which shows the per-user filter.
        h.server.getStore().put(1, "notes", new JSONObject("{userId:1,type:2,objectId:1,body:'Great opener'}"));
        h.server.getStore().put(1, "notes", new JSONObject("{userId:2,type:2,objectId:2,body:'Not mine'}"));
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        h.openMyRow(R.string.txt_MySessionNotes, MyNotesListActivity.class);
        String shown = AppHarness.visibleTexts(h.current()).toString();
        assertTrue(shown, shown.contains("Opening keynote: Platforms that last") && shown.contains("Great opener"));
        // The time range is rendered with a leading space before the hour, and it is matched
        // exactly here.
        assertTrue(shown, shown.contains(" 9:00am - 10:00am"));
        assertTrue(!shown.contains("Not mine"));

        assertTrue(h.pick(R.id.action_export_notes));
        // The export starts an intent that wraps the ACTION_SEND mail under EXTRA_INTENT.
        Intent mail = shadowOf(AppHarness.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The only recipient is the logged-in user's own address.
        assertArrayEquals(new String[]{"alice@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("My notes from DevConf 2030", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Opening keynote: Platforms that last") && text.contains("Great opener"));
        assertTrue(text, text.contains(" 9:00am - 10:00am"));
    }

    @Test
    public void aPresentationNoteWhoseSessionIsGoneIsListedAndEmailed() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Presentation 9 points at session 99, which the sample data does not contain, so the note
        // cannot be resolved through its session.
        h.server.getStore().put(1, "presentations", new JSONObject("{id:9,spId:9,subject:'Lost talk',sessionId:99,show:1,pfromRtime:900,ptoRtime:1000}"));
        // Type 4 selects presentation notes, and objectId 9 ties this note to the presentation
        // seeded above.
        h.server.getStore().put(1, "notes", new JSONObject("{userId:1,type:4,objectId:9,body:'Still mine'}"));
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        h.openMyRow(R.string.txt_MyPresentationNotes, MyNotesListActivity.class);
        String shown = AppHarness.visibleTexts(h.current()).toString();
        // Subject and body must still appear even though the session is missing.
        assertTrue(shown, shown.contains("Lost talk") && shown.contains("Still mine"));

        assertTrue(h.pick(R.id.action_export_notes));
        Intent mail = shadowOf(AppHarness.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Lost talk") && text.contains("Still mine"));
    }

    @Test
    public void withNoNotesTheIntroShows() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // No notes are seeded here, so opening the list should show the text configured under
        // mySessionNotesIntro as a dialog message.
        h.server.getStore().put(1, "configs", new JSONObject("{id:93,key:mySessionNotesIntro,value:'Notes you write on sessions show here.'}"));
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        h.openMyRow(R.string.txt_MySessionNotes, MyNotesListActivity.class);
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notes you write on sessions show here.", shadowOf(intro).getMessage().toString());
    }
}
