/*
 * Robolectric tests of sign-up reached from the login screen. A helper enables the organiser's
 * config key in the stub store, opens login from Home's menu, taps the matching button and returns
 * the sign-up screen's root view; other helpers fill in the form and check the result. The cases
 * are e-mail sign-up finished with the code the stub server issued, Facebook sign-up prefilled
 * from a stubbed account, and an e-mail that already has an account being sent back to login.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import facebook.FacebookSignIn;

/** Creating an account from the login screen: by e-mail with the mailed code, or through Facebook. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** Home's menu → Login, where the organiser's config shows the button; tapping it. */
    private View openFromLogin(String config, int button) throws Exception {
        // Each test gets its harness here, so the after-method relies on this helper having run.
        h = new AppHarness(AppHarness.sampleData());
        // The value "yes" under the given key is what turns on the button passed in.
        h.server.getStore().put(1, "configs", new JSONObject().put("key", config).put("value", "yes"));
        shadowOf(h.startAtHome()).clickMenuItem(R.id.action_login);
        h.followTo(LoginActivity.class, 5000).findViewById(button).performClick();
        // Returns the decor view so the other helpers can find fields by id without keeping the
        // activity.
        return h.followTo(CreateAccountActivity.class, 5000).getWindow().getDecorView();
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Both e-mail fields and both password fields get the same text so they match, then the form
     * is submitted.
     */
    private static void fillIn(View v, String email) {
        type(v, R.id.createAccountFirstName, "Gina");
        type(v, R.id.createAccountLastName, "Lopes");
        type(v, R.id.createAccountEmail1, email);
        type(v, R.id.createAccountEmail2, email);
        type(v, R.id.createAccountPassword1, "gina123");
        type(v, R.id.createAccountPassword2, "gina123");
        v.findViewById(R.id.createAccountDoBtn).performClick();
    }

    /** The sign-up succeeded: OK loads the data and shows my new profile. */
    private void expectMyProfile(String name) {
        // A positive user id marks the new account as logged in; the wait covers the server round
        // trip.
        assertTrue(h.pumpUntil(() -> BaseActivity.user.getId() > 0, 10000));
        AppHarness.okDialog();
        ProfileActivity profile = h.followTo(ProfileActivity.class, 20000);
        assertTrue(((TextView) profile.findViewById(R.id.bizCardInfo)).getText().toString().startsWith(name));
        // The user record loaded into the configuration must carry the same first and last name as
        // the form.
        assertEquals(name, Configuration.findUserById(BaseActivity.user.getId()).getFirstName() + " "
                + Configuration.findUserById(BaseActivity.user.getId()).getLastName());
    }

    @Test
    public void createAnAccountWithTheMailedCode() throws Exception {
        View v = openFromLogin("supportCreateAccount", R.id.loginCreateAccountBtn);
        fillIn(v, "gina@example.com");
        // The code section becomes visible once the server accepts the form; its dialog is
        // dismissed before the code is typed.
        assertTrue(h.pumpUntil(() -> v.findViewById(R.id.createAccountSubmitLL).getVisibility() == View.VISIBLE, 10000));
        AppHarness.okDialog();
        // The test reads the code the stub server issued for this address.
        type(v, R.id.createAccountCode, h.server.getVerificationCode("gina@example.com"));
        v.findViewById(R.id.createAccountSubmitBtn).performClick();
        expectMyProfile("Gina Lopes");
    }

    @Test
    public void signUpWithFacebook() throws Exception {
        // The stubbed Facebook account supplies the id 4242, the names and the e-mail; it is set
        // before the button is tapped.
        FacebookSignIn.setAccount(new FacebookSignIn.Account("4242", "Ivo", "Reis", "ivo@example.com", null));
        View v = openFromLogin("supportFacebookLogin", R.id.loginFacebookBtn);
        // The e-mail field arrives filled in from that account, so only the passwords are typed.
        assertEquals("ivo@example.com", ((EditText) v.findViewById(R.id.createAccountEmail1)).getText().toString());
        type(v, R.id.createAccountPassword1, "ivo123");
        type(v, R.id.createAccountPassword2, "ivo123");
        v.findViewById(R.id.createAccountDoBtn).performClick();
        expectMyProfile("Ivo Reis");
        // The new user record in the store must keep the Facebook id.
        assertTrue(h.server.getStore().list("users").stream().anyMatch(u -> "4242".equals(u.optString("facebook"))));
    }

    @Test
    public void anEmailWithAnAccountGoesToLoginWithIt() throws Exception {
        fillIn(openFromLogin("supportCreateAccount", R.id.loginCreateAccountBtn), "bob@example.com");
        // Waits for the sign-up request itself, then pumps a little more so its response and
        // dialog arrive.
        assertTrue(h.pumpUntil(() -> h.server.getRequests().stream().anyMatch(r -> r.path.equals("/wssignup.do")), 10000));
        h.pump(300);
        assertEquals("An account with bob@example.com already exists. Please log in.", AppHarness.dialogMessage());
        AppHarness.okDialog();
        LoginActivity login = h.followTo(LoginActivity.class, 5000);
        // Login opens with the existing e-mail already filled in.
        assertEquals("bob@example.com", ((EditText) login.findViewById(R.id.loginNameET)).getText().toString());
    }
}
