/*
 * Answers each kind of survey where the app offers it and checks the scorecards that reach the
 * server store: general and ad-hoc surveys from Home; session, ad-hoc, presentation and speaker
 * surveys from a session; and an exhibitor survey. Helpers answer a survey and return, seed a
 * one-indicator survey, and fill a comment field. The last two tests check leaving without a
 * scorecard, and answers kept unsent in the local database while the server is down.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Surveys of every kind: opened where the app offers them, answered, and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class SurveyPageActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** The scorecards the server holds, by "surveyId/objectType/objectId". */
    private Map<String, JSONObject> scorecards() {
        Map<String, JSONObject> out = new HashMap<>();
        for (JSONObject s : h.server.getStore().list(1, "scorecards")) {
            out.put(s.optInt("surveyId") + "/" + s.optInt("objectType") + "/" + s.optInt("objectId"), s);
        }
        return out;
    }

    /** Taps a score on the open survey and submits it, back to the screen that opened it. */
    private void answer(String score) {
        h.followTo(SurveyPageActivity.class, 5000);
        h.tap(score);
        assertTrue(h.pick(R.id.action_submit));
        h.closeFinished();
    }

    /**
     * Seeds a survey with one indicator that shares its id, scored 1 to 3 with an empty choice
     * list.
     */
    private void addSurvey(int surveyId, String name, int type, int scopeId, int scopeType) throws Exception {
        h.server.getStore().put(1, "surveys", new JSONObject().put("id", surveyId).put("surveyId", surveyId).put("description", name)
                .put("type", type).put("scopeObjectId", scopeId).put("scopeObjectType", scopeType).put("weight", 1));
        h.server.getStore().put(1, "surveyIndicators", new JSONObject().put("id", surveyId).put("indicatorId", surveyId)
                .put("surveyId", surveyId).put("answerType", 1).put("body", name + "?").put("minScore", 1).put("maxScore", 3)
                .put("choices", new JSONArray()));
    }

    @Test
    public void generalAndAdHocSurveysFromHome() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.tap(AppHarness.app().getString(R.string.txt_GeneralSurvey));
        h.followTo(SurveyPageActivity.class, 5000);
        // These taps answer indicators 1 to 3 as checked below: a score of 4, one choice, then two
        // choices.
        h.tap("4");
        h.tap("Yes");
        h.tap("Talks");
        h.tap("Food");
        assertTrue(h.pick(R.id.action_submit));
        h.closeFinished();
        h.tap("Conference survey");
        answer("2");

        // One scorecard per answered survey.
        assertTrue(h.pumpUntil(() -> scorecards().size() == 2, 10000));
        JSONArray general = scorecards().get("4/4/1").getJSONArray("answers");
        Map<Integer, JSONObject> byIndicator = new HashMap<>();
        for (int i = 0; i < general.length(); i++) {
            byIndicator.put(general.getJSONObject(i).getInt("indicatorId"), general.getJSONObject(i));
        }
        assertEquals(4, byIndicator.get(1).getInt("scoreInt"));
        // A single tapped choice gives mask 1; the two taps on indicator 3 combine into 5, two
        // bits set.
        assertEquals(1, byIndicator.get(2).getInt("choiceMask"));
        assertEquals(5, byIndicator.get(3).getInt("choiceMask"));
        assertEquals(2, scorecards().get("4/8/1").getJSONArray("answers").getJSONObject(0).getInt("scoreInt"));
    }

    @Test
    public void sessionAdHocPresentationAndSpeakerSurveys() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        addSurvey(7, "Speaker feedback", 2, 0, 0);
        addSurvey(8, "Talk feedback", 5, 0, 0);
        addSurvey(9, "Quick poll", 8, 1, 1);
        h.server.getStore().put(1, "configs", new JSONObject("{id:92,key:surveySpeakerInSession,value:yes}"));
        // Opened as a guest, so these surveys are answered without logging in.
        ProgramDetailActivity detail = ProgramDetailActivityTest.openSession(h, null, null, "Mobile", "Opening keynote: Platforms that last");
        h.tap("Session feedback");
        answer("1");
        h.tap("Quick poll");
        answer("2");
        detail.findViewById(R.id.programDetailPresentationSurveyIV).performClick();
        answer("3");
        detail.findViewById(R.id.programDetailSpeakerSurveyIV).performClick();
        answer("N/A");

        // The presentation and speaker keys take their object type from the survey's type, 5 and
        // 2; the ad-hoc poll's key takes object type and id from its scope, 1 and 1.
        assertTrue(h.pumpUntil(() -> scorecards().size() == 4, 10000));
        assertEquals(1, scorecards().get("5/1/1").getJSONArray("answers").getJSONObject(0).getInt("scoreInt"));
        assertEquals(2, scorecards().get("9/1/1").getJSONArray("answers").getJSONObject(0).getInt("scoreInt"));
        assertEquals(3, scorecards().get("8/5/1").getJSONArray("answers").getJSONObject(0).getInt("scoreInt"));
        // Choosing N/A must store scoreInt -99999, and the speaker survey is keyed to object 4.
        assertEquals(-99999, scorecards().get("7/2/4").getJSONArray("answers").getJSONObject(0).getInt("scoreInt"));
    }

    /** Types into the survey's comment field and leaves it, as a user moving on does. */
    private void comment(String text) {
        // The last EditText among the survey table's touchables wins; with none, field stays null
        // and requestFocus throws.
        EditText field = null;
        for (View v : h.current().findViewById(R.id.surveyPageTL).getTouchables()) {
            field = v instanceof EditText ? (EditText) v : field;
        }
        field.requestFocus();
        field.setText(text);
    }

    @Test
    public void exhibitorSurvey() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome().findViewById(R.id.radioExibitors).performClick();
        h.followTo(ExhibitorGroupActivity.class, 5000);
        h.tap("Hardware");
        h.followTo(ExhibitorListActivity.class, 5000);
        h.tap("Initech");
        h.followTo(ExhibitorDetailActivity.class, 5000);
        assertTrue(h.pick(R.id.action_survey));
        h.followTo(SurveyPageActivity.class, 5000);
        comment("Fast printers");
        assertTrue(h.pick(R.id.action_submit));
        // Key 6/3/2 is exhibitor survey 6 for object type 3, object 2, holding the typed comment
        // as its first answer.
        assertTrue(h.pumpUntil(() -> scorecards().containsKey("6/3/2"), 10000));
        assertEquals("Fast printers", scorecards().get("6/3/2").getJSONArray("answers").getJSONObject(0).getString("comment"));
    }

    @Test
    public void withoutAScorecardBackStillLeaves() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        // A bare intent with no extras leaves the page without a scorecard; back must still finish
        // it.
        SurveyPageActivity page = h.launch(SurveyPageActivity.class, new android.content.Intent(AppHarness.app(), SurveyPageActivity.class));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void answersMadeWhileTheServerIsDownStayUnsent() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.server.stop();
        h.tap(AppHarness.app().getString(R.string.txt_GeneralSurvey));
        answer("5");
        // A failed send has nothing to poll for, so a fixed pump lets the attempt end first.
        h.pump(2000);
        // Joins each scorecard with its answers for general survey 4; the row must exist with sent
        // 0 and the tapped score 5.
        Cursor c = Configuration.getDBUtil().getDb().rawQuery(
                "SELECT sent, score_int FROM scorecard, scorecard_answer WHERE scorecard.id=scorecard_id AND survey_id=4", null);
        assertTrue(c.moveToNext());
        assertEquals(0, c.getInt(0));
        assertEquals(5, c.getInt(1));
        c.close();
    }
}
