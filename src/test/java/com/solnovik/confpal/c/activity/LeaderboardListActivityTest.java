/*
 * Opens the leaderboard from Home and checks the order of the server's scores and the logged-in
 * user's own line. It also checks that a stopped server gives a no-network toast. The first test
 * logs in before opening the board, so the board has a score for the current user.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The game's leaderboard from Home. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardListActivityTest {

    /**
     * Assigned at the start of each test; teardown stops its server.
     */
    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void theLeaderboardRanksTheServersScoresAndMine() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // Logged in as Alice, so the board can fill in the user's own score line.
        h.logIn("alice@example.com", "alice123");
        // Logging in may change the activity in front, so Home is taken from current().
        AppHarness.tapHomeRow((HomeActivity) h.current(), "Leaderboard");
        LeaderboardListActivity board = h.followTo(LeaderboardListActivity.class, 10000);
        TextView mine = board.findViewById(R.id.leaderboardMyScoreTV);
        // The own-score text arrives after the screen opens, so the test waits for it to be
        // non-empty.
        assertTrue(h.pumpUntil(() -> mine.getText().length() > 0, 10000));
        List<String> texts = AppHarness.visibleTexts(board);
        assertTrue(texts.toString(), texts.contains("Networking"));
        // Bob must rank above Alice, and Alice above Carol.
        assertTrue(texts.toString(), texts.indexOf("Bob Chen") < texts.indexOf("Alice Martin")
                && texts.indexOf("Alice Martin") < texts.indexOf("Carol Diaz"));
        // The resource is formatted with 2 and 30; the 2 matches Alice's place between Bob and
        // Carol.
        assertEquals(board.getString(R.string.txt_LeaderboardMyScore, 2, 30), mine.getText().toString());
    }

    @Test
    public void theLeaderboardWithTheServerDownSaysNoNetwork() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        HomeActivity home = h.startAtHome();
        h.server.stop();
        AppHarness.tapHomeRow(home, "Leaderboard");
        LeaderboardListActivity board = h.followTo(LeaderboardListActivity.class, 10000);
        // The no-network message comes as a toast here, not as a dialog.
        assertTrue(h.pumpUntil(() -> board.getString(R.string.txt_TIPS_NO_NETWORK).equals(ShadowToast.getTextOfLatestToast()), 30000));
    }
}
