/*
 * Robolectric tests of the chat screen against the harness's stub server. One test reaches a
 * one-to-one chat from a person's page, one reaches a group chat from the group's member list, and
 * one checks that a blank message is refused. Messages the app sends are looked up in the server
 * store. A reply is put straight into that store, so the open screen has to fetch it by itself.
 * Each test assigns the harness, which the after-method closes and stops.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Chatting one to one or in a group; the other side's messages come in while the chat is open. */
@RunWith(RobolectricTestRunner.class)
public class ChatMsgActivityTest {

    private AppHarness h;

    @After
    public void stop() {
        h.closeAll();
        h.server.stop();
    }

    @Test
    public void aOneToOneChatSendsMyMessageAndShowsTheReply() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeDetailActivity bob = People.openPerson(h, "Bob");
        shadowOf(bob).clickMenuItem(R.id.action_chat);
        ChatMsgActivity chat = h.followTo(ChatMsgActivity.class, 10000);
        // In a one-to-one chat the title is the other person's full name.
        assertEquals("Bob Chen", chat.getSupportActionBar().getTitle().toString());

        ((EditText) chat.findViewById(R.id.chatMsgBody)).setText("Hello Bob");
        chat.findViewById(R.id.chatMsgSendBtn).performClick();
        assertTrue(h.pumpUntil(() -> People.screen(chat).contains("Hello Bob"), 10000));
        // The sent message is found in conference 1's store by its body; userId 1 is the logged-in
        // sample user.
        JSONObject mine = h.server.getStore().list(1, "msgs").stream()
                .filter(m -> m.optString("body").equals("Hello Bob")).findFirst().get();
        assertEquals(1, mine.getInt("userId"));

        // The reply reuses the sent message's board id so it belongs to the same conversation,
        // carries userId 2 so it comes from the other side, and is stamped five seconds after the
        // sent message so it sorts after it.
        h.server.getStore().put(1, "msgs", new JSONObject().put("id", 90).put("msgboardId", mine.getInt("msgboardId"))
                .put("userId", 2).put("subject", "").put("body", "Hi Alice!").put("status", 1)
                .put("createTimeSecs", mine.getInt("createTimeSecs") + 5));
        // Nothing is tapped after the reply is stored, so this passes only if the open chat
        // refreshes by itself; the longer limit leaves time for that.
        assertTrue(h.pumpUntil(() -> People.screen(chat).contains("Hi Alice!"), 20000));
        // Incoming messages are labelled with the sender's name followed by " - ".
        assertTrue(People.screen(chat).contains("Bob Chen - "));
    }

    @Test
    public void aGroupChatShowsTheGroupsMessages() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeListActivity group = People.directoryRow(h, People.attendeesTab(h), "Mobile devs", AttendeeListActivity.class);
        // The group's screen must offer the group chat item before the test taps it.
        assertTrue(AppHarness.menu(group).findItem(R.id.action_chat_with_group).isVisible());
        shadowOf(group).clickMenuItem(R.id.action_chat_with_group);
        ChatMsgActivity chat = h.followTo(ChatMsgActivity.class, 10000);
        assertTrue(h.pumpUntil(() -> People.screen(chat).contains("Me! See you in Room 1.1."), 10000));
        assertTrue(People.screen(chat).contains("Who is going to the sync talk?"));
        assertEquals("Mobile devs", chat.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        People.logInAtHome(h, "alice@example.com", "alice123");
        AttendeeListActivity group = People.directoryRow(h, People.attendeesTab(h), "Mobile devs", AttendeeListActivity.class);
        shadowOf(group).clickMenuItem(R.id.action_chat_with_group);
        ChatMsgActivity chat = h.followTo(ChatMsgActivity.class, 10000);
        ((EditText) chat.findViewById(R.id.chatMsgBody)).setText("   ");
        chat.findViewById(R.id.chatMsgSendBtn).performClick();
        // A fixed pump, since a refused send gives nothing to wait for.
        h.pump(1000);
        assertEquals(AppHarness.app().getString(R.string.txt_ChatMsgEmpty), ShadowToast.getTextOfLatestToast());
        // The server must not have received a request containing action=add, so nothing was
        // posted.
        assertTrue(h.server.getRequests().stream().noneMatch(r -> r.toString().contains("action=add")));
    }
}
