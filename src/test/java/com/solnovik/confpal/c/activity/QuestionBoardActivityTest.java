/*
 * Exercises a session's question board against the harness's event server: each test logs in,
 * opens the board from the session's menu, then polls the list until it matches the server store.
 * The tests cover a question added on the server, asking a question, the time shown for an old
 * question and a send that fails.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Question;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** A session's Q&A board: ask a question, see the board follow the server. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBoardActivityTest {

    /**
     * Set by each test itself, because the time-zone test must change the default zone before the
     * harness starts.
     */
    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    private QuestionBoardActivity openBoard() {
        ProgramDetailActivityTest.openSession(h, "alice@example.com", "alice123", "Mobile", "Offline-first sync");
        assertTrue(h.pick(R.id.action_ask_questions));
        return h.followTo(QuestionBoardActivity.class, 5000);
    }

    /**
     * Bodies in adapter order, read from the Question items without inflating any rows; index 0 is
     * the top row.
     */
    private List<String> board(QuestionBoardActivity board) {
        ListView list = board.findViewById(R.id.quesitonBoardListView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((Question) list.getAdapter().getItem(i)).getBody());
        }
        return out;
    }

    private void ask(QuestionBoardActivity board, String question) {
        ((EditText) board.findViewById(R.id.questionBody)).setText(question);
        board.findViewById(R.id.sendQuestionBtn).performClick();
    }

    @Test
    public void askAQuestionAndSeeTheBoardFollowTheServer() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        QuestionBoardActivity board = openBoard();
        // Sample data seeds exactly one question for this session.
        assertTrue(h.pumpUntil(() -> board(board).equals(List.of("Does the server keep deleted rows?")), 10000));
        // Put straight into conference 1's store, so the open board must pick it up from the
        // server.
        h.server.getStore().put(1, "questions", new JSONObject("{id:50,sessionId:2,userId:2,body:'Which clock wins?',createTimeSecs:1796122000,status:0}"));
        assertTrue(h.pumpUntil(() -> board(board).contains("Which clock wins?"), 20000));

        ask(board, "Is the sync incremental?");
        // Three rows: the seeded question, the one put above and the new one, which must come
        // first.
        assertTrue(h.pumpUntil(() -> board(board).size() == 3, 10000));
        assertEquals("Is the sync incremental?", board(board).get(0));
        assertEquals(AppHarness.app().getString(R.string.txt_QuestionSubmitted), ShadowToast.getTextOfLatestToast());
        // Index 2 is the third stored question, the one just asked; userId 1 is the logged-in
        // account and sessionId 2 matches the question put above.
        JSONObject sent = h.server.getStore().list(1, "questions").get(2);
        assertEquals(1, sent.getInt("userId"));
        assertEquals(2, sent.getInt("sessionId"));
    }

    @Test
    public void anOldQuestionsTimeIsShownInGmt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            h = new AppHarness(AppHarness.sampleData());
            // With createTimeSecs 0, the expected text is the createTime string moved five hours
            // and marked GMT; fixing the default zone above keeps that result the same on any
            // machine.
            h.server.getStore().put(1, "questions", new JSONObject("{id:51,sessionId:2,userId:2,body:'Old one',createTimeSecs:0,createTime:'2016-05-03 14:20:00.000',status:0}"));
            QuestionBoardActivity board = openBoard();
            assertTrue(h.pumpUntil(() -> board(board).contains("Old one"), 10000));
            ListView list = board.findViewById(R.id.quesitonBoardListView);
            Question old = (Question) list.getAdapter().getItem(board(board).indexOf("Old one"));
            assertEquals("2016-05-03 19:20:00 GMT", old.getCreateTime());
        } finally {
            // Restored even when an assertion fails, so the New York zone does not leak into later
            // tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void serverDownTheQuestionIsNotTaken() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        QuestionBoardActivity board = openBoard();
        h.server.stop();
        ask(board, "Anyone there?");
        // A re-enabled send button marks the failed attempt as finished; the typed text must
        // survive it.
        assertTrue(h.pumpUntil(() -> board.findViewById(R.id.sendQuestionBtn).isEnabled(), 15000));
        assertEquals(AppHarness.app().getString(R.string.txt_SendQuestionFailed), ShadowToast.getTextOfLatestToast());
        assertEquals("Anyone there?", ((EditText) board.findViewById(R.id.questionBody)).getText().toString());
    }
}
