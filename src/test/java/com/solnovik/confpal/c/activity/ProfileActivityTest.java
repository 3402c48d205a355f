/*
 * Exercises the profile screens reached from Settings. A fresh AppHarness and stub server are
 * built inside openProfile, so every test must call it before h or the @After hook is used.
 * openProfile logs in, opens Settings from the menu, picks the profile row and waits for
 * ProfileActivity. Edits then go through BizCardEditActivity and are checked both on screen and in
 * the server's users store through serverUser. Other tests check the photo picker and upload, a
 * LinkedIn import that prefills the form, and that a blank first name is refused without a profile
 * request.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** My profile from Settings: see it, edit it and my photo, import it from LinkedIn. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    private ProfileActivity openProfile(String name, String password) throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.logIn(name, password);
        shadowOf(h.current()).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = h.followTo(SettingsActivity.class, 5000);
        AppHarness.clickRow((ListView) settings.findViewById(R.id.settingsList), "View/Edit Profile");
        return h.followTo(ProfileActivity.class, 5000);
    }

    private JSONObject serverUser(int id) {
        // Finds the user by id in the stub server's users list; get throws NoSuchElementException
        // when no user matches, which fails the test.
        return h.server.getStore().list("users").stream().filter(u -> u.optInt("id") == id).findFirst().get();
    }

    private static String card(ProfileActivity p) {
        // Business-card text shown on the profile page, read fresh on each call so later checks
        // see updates.
        return ((TextView) p.findViewById(R.id.bizCardInfo)).getText().toString();
    }

    @Test
    public void seeAndEditMyProfile() throws Exception {
        ProfileActivity profile = openProfile("alice@example.com", "alice123");
        assertTrue(card(profile).contains("Alice Martin"));
        assertTrue(card(profile).contains("Product Manager"));
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        BizCardEditActivity edit = h.followTo(BizCardEditActivity.class, 5000);
        ((EditText) edit.findViewById(R.id.bizCardEditTitleET)).setText("VP Product");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Saving finishes the edit screen, and waiting for isFinishing (up to 10000 ms) gives the
        // upload time to reach the server before the store is read.
        assertTrue(h.pumpUntil(edit::isFinishing, 10000));
        assertEquals("VP Product", serverUser(1).optString("title"));
        // back returns the screen now on top, so equality proves the profile sat under the edit
        // screen; the next line shows it shows the new title.
        assertEquals(profile, h.back());
        assertTrue(card(profile).contains("VP Product"));
    }

    @Test
    public void changeMyPhoto() throws Exception {
        openProfile("alice@example.com", "alice123");
        shadowOf(h.current()).clickMenuItem(R.id.action_edit);
        BizCardEditActivity edit = h.followTo(BizCardEditActivity.class, 5000);
        edit.findViewById(R.id.bizCardEditPhotoBtn).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A real image file from the stub server's files folder is sent as the picked photo,
        // resolved to an absolute path.
        Uri photo = Uri.fromFile(new File("stubs/eventserver/files/placeholder.png").getAbsoluteFile());
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        // Alice's stored photo starts as alice.png, so any other value means the upload was
        // stored.
        assertTrue(h.pumpUntil(() -> !"alice.png".equals(serverUser(1).optString("photo")), 10000));
        // The extra pump gives the app time to update its own copy of the user before the two are
        // compared.
        h.pump(300);
        assertEquals(serverUser(1).optString("photo"), Configuration.findUserById(1).getPhoto());
    }

    @Test
    public void importMyProfileFromLinkedIn() throws Exception {
        ProfileActivity profile = openProfile("bob@example.com", "bob123");
        shadowOf(profile).clickMenuItem(R.id.action_import_from_linkedin);
        BizCardEditActivity edit = h.followTo(BizCardEditActivity.class, 5000);
        // The import prefills the edit form, and Bob's e-mail shows it was filled from his
        // account.
        assertEquals("bob@example.com", ((EditText) edit.findViewById(R.id.bizCardEditEmail1ET)).getText().toString());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(h.pumpUntil(edit::isFinishing, 10000));
        assertEquals("bob@example.com", serverUser(2).optString("email1"));
        h.back();
        // followTo waits until a profile screen is on top again before its card is read.
        ProfileActivity shown = h.followTo(ProfileActivity.class, 5000);
        assertNotNull(shown);
        assertTrue(card(shown).contains("E-mail: bob@example.com"));
    }

    @Test
    public void emptyFirstNameIsNotSaved() throws Exception {
        openProfile("alice@example.com", "alice123");
        shadowOf(h.current()).clickMenuItem(R.id.action_edit);
        BizCardEditActivity edit = h.followTo(BizCardEditActivity.class, 5000);
        ((EditText) edit.findViewById(R.id.bizCardEditFirstNameET)).setText(" ");
        // Clearing the request log first means the check below sees only requests made by this
        // save.
        h.server.clearRequests();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        h.pump(500);
        assertEquals(AppHarness.app().getString(R.string.txt_InputFirstName), AppHarness.dialogMessage());
        // No call to the profile endpoint shows validation stopped the save before any upload.
        assertTrue(h.server.getRequests().stream().noneMatch(r -> r.path.equals("/wsuserprofile.do")));
    }
}
