/*
 * Runs the app as the generic build, where the splash screen leads to an organiser-code screen. A
 * known code must restart the app on that organiser's conference, while an unknown one must show
 * an error dialog and leave the screen open. The GenericBuild shadow replaces
 * ConfigReader.getConfigBoolean for the whole class. enterCode tags each stored conference with an
 * app key before launch, so the chosen code shows up in the saved key and the current conference
 * id.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.ConfigReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** The generic build's first screen: the organiser code picks whose conferences the app loads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrgCodeActivityTest.GenericBuild.class)
public class OrgCodeActivityTest {

    /** Plays the generic container build: config.genericApp=true in its build settings. */
    @Implements(ConfigReader.class)
    public static class GenericBuild {
        @Implementation
        public static boolean getConfigBoolean(String key) {
            // Forces true for config.genericApp only; any other key falls back to parsing its
            // string value, so a non-boolean string reads as false.
            return "config.genericApp".equals(key) || Boolean.parseBoolean(ConfigReader.getConfigString(key));
        }
    }

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    private OrgCodeActivity enterCode(String code) throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        for (JSONObject c : h.server.getStore().list("conferences")) {
            // Conference 2 gets DesignWeekApp and every other conference gets DevConfApp, so the
            // saved key shows which conference the code chose.
            h.server.getStore().put("conferences", c.put("app", c.getInt("id") == 2 ? "DesignWeekApp" : "DevConfApp"));
        }
        h.launch(SplashActivity.class, new Intent(AppHarness.app(), SplashActivity.class));
        OrgCodeActivity org = h.followTo(OrgCodeActivity.class, 10000);
        ((EditText) org.findViewById(R.id.orgCodeET)).setText(code);
        org.findViewById(R.id.searchButton).performClick();
        return org;
    }

    @Test
    public void organiserCodeRestartsWithThatOrganisersConference() throws Exception {
        enterCode("design");
        assertTrue(h.pumpUntil(() -> {
            // Follows each activity the app starts until Home shows the chosen conference,
            // allowing 60 s for the whole restart chain.
            h.followNext();
            return h.current() instanceof HomeActivity
                    && AppHarness.visibleTexts(h.current()).contains("Design Week 2025");
        }, 60000));
        assertEquals("DesignWeekApp", BaseActivity.mSP.getString("kAppKeyName", ""));
        assertEquals(2, Configuration.findCurrentConference().getId());
    }

    @Test
    public void unknownCodeSaysSoAndStays() throws Exception {
        OrgCodeActivity org = enterCode("NOSUCHORG");
        assertTrue(h.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals(AppHarness.app().getString(R.string.txt_IncorrectOrgCode), ((TextView) ShadowAlertDialog
                .getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        // The same instance must still be on top and not finishing.
        assertTrue(h.current() == org && !org.isFinishing());
    }
}
