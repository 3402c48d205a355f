package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Creating an account from the login screen, verified by the code the server e-mails. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    private CreateAccountActivity openFromLogin(String config, int button) throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.server.getStore().put(1, "configs", new JSONObject().put("key", config).put("value", "yes"));
        HomeActivity home = h.startAtHome();
        shadowOf(home).clickMenuItem(R.id.action_login);
        LoginActivity login = h.followTo(LoginActivity.class, 5000);
        login.findViewById(button).performClick();
        return h.followTo(CreateAccountActivity.class, 5000);
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void createAccountWithTheMailedCode() throws Exception {
        ShadowLog.stream = System.out;
        CreateAccountActivity ca = openFromLogin("supportCreateAccount", R.id.loginCreateAccountBtn);
        View v = ca.getWindow().getDecorView();
        type(v, R.id.createAccountFirstName, "Gina");
        type(v, R.id.createAccountLastName, "Lopes");
        type(v, R.id.createAccountEmail1, "gina@example.com");
        type(v, R.id.createAccountEmail2, "gina@example.com");
        type(v, R.id.createAccountPassword1, "gina123");
        type(v, R.id.createAccountPassword2, "gina123");
        v.findViewById(R.id.createAccountDoBtn).performClick();
        assertTrue(h.pumpUntil(() -> v.findViewById(R.id.createAccountSubmitLL).getVisibility() == View.VISIBLE, 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(v, R.id.createAccountCode, h.server.getVerificationCode("gina@example.com"));
        v.findViewById(R.id.createAccountSubmitBtn).performClick();
        assertTrue(h.pumpUntil(() -> BaseActivity.user.getId() > 0, 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileActivity profile = h.followTo(ProfileActivity.class, 20000);
        assertNotNull(profile);
        System.out.println(AppHarness.visibleTexts(profile));
    }

    @Test
    public void signUpWithFacebook() throws Exception {
        ShadowLog.stream = System.out;
        facebook.FacebookSignIn.setAccount(new facebook.FacebookSignIn.Account("4242", "Ivo", "Reis", "ivo@example.com", null));
        CreateAccountActivity ca = openFromLogin("supportFacebookLogin", R.id.loginFacebookBtn);
        View v = ca.getWindow().getDecorView();
        System.out.println(AppHarness.visibleTexts(ca));
        type(v, R.id.createAccountPassword1, "ivo123");
        type(v, R.id.createAccountPassword2, "ivo123");
        v.findViewById(R.id.createAccountDoBtn).performClick();
        assertTrue(h.pumpUntil(() -> BaseActivity.user.getId() > 0, 10000));
        System.out.println(h.server.getRequests().stream().filter(r -> r.path.startsWith("/wssignup")).collect(java.util.stream.Collectors.toList()));
        System.out.println(h.server.getStore().list("users"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileActivity profile = h.followTo(ProfileActivity.class, 20000);
        assertNotNull(profile);
        System.out.println(AppHarness.visibleTexts(profile));
    }
}
