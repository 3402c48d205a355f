/*
 * Shows one survey scorecard passed in the intent and submits it when the user leaves. onCreate
 * builds the action bar title, reads the Scorecard extra and fills the table only when both a user
 * and a scorecard exist. The back key and the submit menu item both go through onBackPressed,
 * which logs the submission, sends the scorecards, and then closes the screen.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class SurveyPageActivity extends BaseActivity {

	public static final int padding = 12;

	private Scorecard scorecard = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard shown and resizes the window, so the survey fields stay in view
		// above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		super.initialize(savedInstanceState, R.layout.survey_page,
				-1);

		Intent i = getIntent();
		Boolean noTitlePrefix = i.getBooleanExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
		String title = i.getStringExtra("com.solnovik.confpal.c.activity.title");

		if (StringUtil.isNotEmpty(title)) {
			// For example, a title of "Keynote" becomes the localized survey word plus " -
			// Keynote", unless no_title_prefix is true. A missing or empty title leaves the bar
			// blank.
			title = (!noTitlePrefix)? I18nUtil.getStr(this, R.string.txt_Survey) + " - " + title: title;
		} else {
			title = "";
		}
		if (actionBar != null) {
			actionBar.setTitle(title);
		}

		scorecard = (Scorecard) i
				.getSerializableExtra("com.solnovik.confpal.c.activity.scorecard");

		// Without a logged-in user, the table stays empty, but leaving still sends scorecards.
		if (null != user && null != scorecard) {
			TableLayout sViewPage = (TableLayout) findViewById(R.id.surveyPageTL);
			initSurveyPage(sViewPage, scorecard);
		}
	}

	@Override
	public void onBackPressed() {
		clearEditTextFocus();
		// Without the scorecard extra there is no survey to log, but the screen still closes.
		if (scorecard != null) {
			Configuration.logAction("survey submission", "" + scorecard.getSurveyId(), getDeviceInfo());
			// 问卷提交
			Configuration.activityLogAction("surveysubmit", scorecard.getSurveyId());
		}
		// Runs even when there is no scorecard extra, using the app's device id.
		DataLoader.sendScorecards(getAppDeviceId());
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.survey_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_submit:
			clearEditTextFocus();
			// Submit reuses the back path, so submitting and pressing back log and send in the
			// same way. The toast is shown after the screen has begun to close.
			onBackPressed();
			Toast.makeText(SurveyPageActivity.this,
					I18nUtil.getStr(SurveyPageActivity.this, R.string.txt_SurveySubmitted), Toast.LENGTH_LONG).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
