/*
 * Robolectric tests of the chat list screen, run on the harness's sample data and stub server.
 * Each test builds its own harness, either logs in or stays a guest, and opens the screen from the
 * attendees tab's "Active Chats" directory row. The after-method reads the harness field to close
 * activities and stop the server, so every test must assign that field first.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My conversations, with their unread counts. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    /**
     * Shared between each test, which creates it, and the after-method, which shuts it down.
     */
    private AppHarness h;

    @After
    public void stop() {
        h.closeAll();
        h.server.stop();
    }

    @Test
    public void myConversationsShowUnreadCountsAndOpen() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        ChatListActivity chats = People.directoryRow(h, People.attendeesTab(h), "Active Chats", ChatListActivity.class);
        ListView list = chats.findViewById(R.id.chatListView);
        // The list fills in asynchronously, so the test pumps until the group's row text appears
        // instead of reading the list at once.
        assertTrue(h.pumpUntil(() -> AppHarness.rowTexts(list).contains("Mobile devs"), 10000));
        // rowTexts lists every text shown in the rows in order, so its last entry is the unread
        // count on the last conversation; with the sample data that count is 1.
        assertEquals("1", AppHarness.rowTexts(list).get(AppHarness.rowTexts(list).size() - 1));

        AppHarness.clickRow(list, "Mobile devs");
        ChatMsgActivity chat = h.followTo(ChatMsgActivity.class, 10000);
        // The group id travels as an int extra; -1 is only the fallback, so a missing extra also
        // fails the check.
        assertEquals(1, chat.getIntent().getIntExtra("com.solnovik.confpal.c.activity.chat_group_id", -1));
        assertTrue(h.pumpUntil(() -> People.screen(chat).contains("Who is going to the sync talk?"), 10000));
    }

    @Test
    public void aGuestIsAskedToLogIn() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Null credentials leave the user a guest, which makes the chat list ask for a login
        // instead of loading.
        People.logInAtHome(h, null, null);
        People.directoryRow(h, People.attendeesTab(h), "Active Chats", ChatListActivity.class);
        assertEquals(AppHarness.app().getString(R.string.txt_LoginToChat),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing the positive button should start the login screen with a redirect extra that
        // leads back to the chat list; the short pump lets that start happen before the intent is
        // read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.pump(200);
        Intent login = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("redirectChatList", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));
    }
}
