/*
 * Verifies that notes written from the session, presentation, attendee and exhibitor screens reach
 * the harness server's store with the right type and object id. writeNote opens the editor from
 * the current screen's menu, saves and closes it. serverNote then polls the store until a matching
 * record for user 1 appears. The type codes checked are 2 for sessions, 4 for presentations, 1 for
 * people and 3 for exhibitors. The note menu title switches between the add and edit labels
 * depending on whether a note exists.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Writing notes on sessions, presentations, people and exhibitors; they reach the server. */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Opens the note from the menu of the screen on top, writes it and saves it. */
    private void writeNote(String body) {
        assertTrue(h.pick(R.id.action_note));
        NoteActivity note = h.followTo(NoteActivity.class, 5000);
        ((EditText) note.findViewById(R.id.noteBody)).setText(body);
        assertTrue(h.pick(R.id.action_save));
        // Closes finished activities, so the next pick targets the screen under the editor again.
        h.closeFinished();
    }

    /** The server's note of alice on the object, once it is there with the body. */
    private JSONObject serverNote(int type, int objectId, String body) {
        // A one-element array lets the polling lambda hand back the match, since a lambda cannot
        // assign a local variable.
        JSONObject[] found = new JSONObject[1];
        assertTrue(h.pumpUntil(() -> {
            for (JSONObject n : h.server.getStore().list(1, "notes")) {
                // Matching the body as well means an earlier note on the same object does not
                // satisfy a wait for updated text.
                if (n.optInt("userId") == 1 && n.optInt("type") == type && n.optInt("objectId") == objectId
                        && n.optString("body").equals(body)) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    @Test
    public void notesOnASessionAPresentationAndItsSpeaker() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        ProgramDetailActivity detail = ProgramDetailActivityTest.openSession(h, "alice@example.com", "alice123", "Mobile", "Opening keynote: Platforms that last");
        writeNote("Ask about clocks");
        serverNote(2, 1, "Ask about clocks");
        assertEquals(AppHarness.app().getString(R.string.action_edit_note), AppHarness.menu(detail).findItem(R.id.action_note).getTitle().toString());

        // Opens the keynote's presentation row by its shown label of time range and subject.
        h.tap("[ 9:00am-10:00am]\nPlatforms that last");
        h.followTo(ProgramDetailPresentationWebActivity.class, 5000);
        writeNote("Slides 12-14");
        serverNote(4, 1, "Slides 12-14");
        // Returns to the session detail so the speaker row can be tapped.
        h.back();

        h.tap("Dan Okafor (Keynote), CTO");
        h.followTo(AttendeeDetailActivity.class, 5000);
        writeNote("Met at the coffee bar");
        serverNote(1, 4, "Met at the coffee bar");
    }

    @Test
    public void noteOnAnExhibitor() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        h.current().findViewById(R.id.radioExibitors).performClick();
        h.followTo(ExhibitorGroupActivity.class, 5000);
        h.tap("Hardware");
        h.followTo(ExhibitorListActivity.class, 5000);
        h.tap("Initech");
        h.followTo(ExhibitorDetailActivity.class, 5000);
        writeNote("Ask for a quote");
        serverNote(3, 2, "Ask for a quote");
    }

    @Test
    public void savingAnEmptyNoteClearsIt() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        ProgramDetailActivity detail = ProgramDetailActivityTest.openSession(h, "alice@example.com", "alice123", "Backend", "Scaling the event backend");
        writeNote("Remember the load numbers");
        serverNote(2, 3, "Remember the load numbers");
        // An empty body still yields a stored note with an empty body, after which the menu
        // returns to the add label.
        writeNote("");
        serverNote(2, 3, "");
        assertEquals(AppHarness.app().getString(R.string.action_add_note), AppHarness.menu(detail).findItem(R.id.action_note).getTitle().toString());
    }
}
