/*
 * Checks that the checked-in sessions screen, opened from the My tab after login, shows the
 * MyCheckedInSessionsIntro config text in its tip view when the user has no check-ins.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My checked-in sessions (checking in: ProgramDetailActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class MySessionActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    @Test
    public void withNoCheckInsTheIntroShows() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        // Config id 94 is added to the configs under key 1, so the harness server serves this
        // intro text.
        h.server.getStore().put(1, "configs", new JSONObject("{id:94,key:MyCheckedInSessionsIntro,value:'Check in at the door.'}"));
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        TextView tip = h.openMyRow(R.string.txt_MyCheckedInSessions, MySessionActivity.class).findViewById(R.id.tipTV);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("Check in at the door.", tip.getText().toString());
    }
}
