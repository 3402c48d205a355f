/*
 * Shows one score type's leaderboard, filling the list from the local store first and then from
 * the server. onCreate sends up to three requests in a row without waiting: the score types (only
 * when this one is not stored), the top scores, and, for a user with a positive id, the user's own
 * scores. Each request's listener is given a completed and a failed method, found by reflection
 * and cached in static fields. The replies come back one by one: score types and top scores are
 * written to the database and read back before they are shown, while the user's own score only
 * fills a text view. The list field is shared with the adapter and is always replaced as a whole,
 * followed by showScores.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.ScoreType;
import com.solnovik.confpal.c.model.ScoreValue;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's top scores of one score type (extra leaderboard, the score type id): rank, name and
 * score, with the logged-in user's own rank above. The stored scores (table score_value) are
 * shown at once and replaced by the server's top scores; a score type not stored yet is fetched
 * with the others of the conference.
 */
public class LeaderboardListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "LeaderboardListActivity";

	/**
	 * Stays -1 when the intent has no leaderboard extra; it is then used as is in queries and in
	 * the request address.
	 */
	private int scoreTypeId = -1;
	/**
	 * Null until the type is found in the store, either at start or after loadScoreTypesCompleted
	 * has stored the conference's types.
	 */
	private ScoreType scoreType = null;
	/**
	 * The adapter reads this field directly. Replace it, then call showScores, so the view is
	 * notified.
	 */
	private List<ScoreValue> list = new ArrayList<ScoreValue>();

	private ListView listView = null;
	private LeaderboardAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.leaderboard_list, R.string.title_leaderboard);

		scoreTypeId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.leaderboard", -1);

		scoreType = Configuration.getScoreType(scoreTypeId);
		showScoreType();

		listView = (ListView) findViewById(R.id.leaderboardListView);
		adapter = new LeaderboardAdapter(this);
		listView.setAdapter(adapter);

		// The stored scores are read first so the screen has something to show before any reply
		// arrives.
		list = Configuration.getTopScoreValues(scoreTypeId, false, null);
		showScores();

		// When the type is not stored yet, the action is logged with an empty display name.
		Configuration.logAction(Constants.LOG_LEADERBOARD, "" + scoreTypeId,
				scoreType != null ? scoreType.getDname() : "", getDeviceInfo());

		// Nothing stored yet: the dialog stays until the top scores arrive.
		if (list.size() == 0) {
			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();
		}

		// The reflective lookups inside the load methods can throw NoSuchMethodException. Any
		// exception stops the remaining requests and closes the loading dialog, so the screen is
		// not left blocked.
		try {
			if (scoreType == null) {
				loadScoreTypes();
			}
			loadTopScores();
			if (user.getId() > 0) {
				loadUserScores();
			}
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "load scores exception: " + e.getMessage());
			dismissLoadingDialog();
		}
	}

	@Override
	public void onDestroy() {
		// A dialog still showing when the activity is destroyed would outlive its window, so it is
		// dismissed here.
		dismissLoadingDialog();
		super.onDestroy();
	}

	/**
	 * The title is the score type's display name; its description goes above the list.
	 */
	private void showScoreType() {
		// With no score type, the default leaderboard title and a hidden description stay.
		if (scoreType == null) {
			return;
		}
		if (actionBar != null && StringUtil.isNotEmpty(scoreType.getDname())) {
			actionBar.setTitle(scoreType.getDname());
		}
		TextView descTV = (TextView) findViewById(R.id.leaderboardDescTV);
		// An empty description leaves the view with the layout's visibility.
		if (StringUtil.isNotEmpty(scoreType.getDescription())) {
			descTV.setText(scoreType.getDescription());
			descTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With no scores the intro text (config leaderboardIntro) is shown instead.
	 */
	private void showScores() {
		// The adapter is notified before the tip is toggled, so the list and the tip agree for the
		// same list.
		adapter.notifyDataSetChanged();

		TextView tip = (TextView) findViewById(R.id.tipTV);
		if (list.size() == 0) {
			// The intro is HTML and may include pictures, resolved through getImageGetter; without
			// the config key, a fixed message is used.
			String txt = Configuration.findStringConfigByKey(Constants.S_TIPS_LEADERBOARD_INTRO);
			if (txt != null) {
				tip.setText(Html.fromHtml(txt, getImageGetter(), null));
			} else {
				tip.setText(I18nUtil.getStr(this, R.string.txt_LeaderboardNoScores));
			}
			tip.setVisibility(View.VISIBLE);
		} else {
			tip.setVisibility(View.GONE);
		}
	}

	private void dismissLoadingDialog() {
		// The dialog exists only if the list was empty at start, and it may already be closed, so
		// both cases are checked.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	// ----- the conference's score types -----

	private void loadScoreTypes() throws NoSuchMethodException {
		ConfpalListenerWithMethod<ScoreType> listener = new ConfpalListenerWithMethod<ScoreType>(this,
				Constants.JSON_RESPONSE_GENERAL_ARRAY, "scoreTypes", ScoreType.class, Constants.TS_ID_NO_NEED,
				loadScoreTypesCompletedMethod(), loadScoreTypesFailedMethod());

		// The score types are asked for by conference: the conference id ends the address.
		AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_SCORE_TYPES + conference.getId(), null,
				Constants.HTTPMETHOD_GET, listener);
	}

	/**
	 * getDeclaredMethod matches by name and parameter type. Renaming loadScoreTypesCompleted or
	 * changing its parameter makes the lookup throw, which onCreate catches. The cache is filled
	 * on first use and kept for the process; the five similar pairs below work the same way.
	 */
	private static Method loadScoreTypesCompletedMethod;

	public static Method loadScoreTypesCompletedMethod() throws NoSuchMethodException {
		if (loadScoreTypesCompletedMethod != null)
			return loadScoreTypesCompletedMethod;

		loadScoreTypesCompletedMethod = LeaderboardListActivity.class.getDeclaredMethod("loadScoreTypesCompleted", Object.class);
		return loadScoreTypesCompletedMethod;
	}

	private static Method loadScoreTypesFailedMethod;

	public static Method loadScoreTypesFailedMethod() throws NoSuchMethodException {
		if (loadScoreTypesFailedMethod != null)
			return loadScoreTypesFailedMethod;

		loadScoreTypesFailedMethod = LeaderboardListActivity.class.getDeclaredMethod("loadScoreTypesFailed", ConfpalException.class);
		return loadScoreTypesFailedMethod;
	}

	/**
	 * Stores every score type of the reply (replacing a stored one of the same id), then shows
	 * this screen's.
	 */
	public void loadScoreTypesCompleted(Object result) {
		// The reply is cast to a list of ScoreType; a null reply leaves the store and the screen
		// unchanged.
		List<ScoreType> types = (List<ScoreType>) result;
		if (types == null) {
			return;
		}

		for (ScoreType type : types) {
			// Delete then insert replaces each returned type by id. Stored types the reply does
			// not mention are kept.
			Configuration.getDBUtil().execSQL("DELETE FROM score_type WHERE id=?", new Object[] { type.getId() });
			Configuration.getDBUtil().execSQL("INSERT INTO score_type (id, conference_id, dname, sname, description, image, update_time) VALUES (?, ?, ?, ?, ?, ?, ?)",
					new Object[] { type.getId(), type.getConferenceId(), type.getDname(), type.getSname(),
							type.getDescription(), type.getImage(), type.getUpdateTime() });
		}

		// This is read back from the store, so a reply without this id leaves scoreType null and
		// nothing changes on screen.
		scoreType = Configuration.getScoreType(scoreTypeId);
		showScoreType();
	}

	/**
	 * A failure is only logged; the default title stays.
	 */
	public void loadScoreTypesFailed(ConfpalException exception) {
		Log.e(LOG_PREFIX_CONFPAL, "loadScoreTypesFailed: " + exception.getMessage());
	}

	// ----- the top scores of this score type -----

	/**
	 * The config leaderBoardTopLimit sets how many scores to ask for; without it the server's
	 * default applies.
	 */
	private void loadTopScores() throws NoSuchMethodException {
		ConfpalListenerWithMethod<ScoreValue> listener = new ConfpalListenerWithMethod<ScoreValue>(this,
				Constants.JSON_RESPONSE_GENERAL_ARRAY, "scoreValues", ScoreValue.class, Constants.TS_ID_NO_NEED,
				loadTopScoresCompletedMethod(), loadTopScoresFailedMethod());

		ConfpalParameters parameters = new ConfpalParameters();
		parameters.add("confid", conference.getId());
		// A zero or negative limit sends no count, so the server decides how many scores to
		// return.
		int topLimit = Configuration.findIntConfigByKey(Constants.S_TOP_SCORE_LIMIT);
		if (topLimit > 0) {
			parameters.add("count", topLimit);
		}

		// The score type id ends the address, and the conference goes as the confid parameter.
		AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_TOP_SCORES + scoreTypeId, parameters,
				Constants.HTTPMETHOD_GET, listener);
	}

	private static Method loadTopScoresCompletedMethod;

	public static Method loadTopScoresCompletedMethod() throws NoSuchMethodException {
		if (loadTopScoresCompletedMethod != null)
			return loadTopScoresCompletedMethod;

		loadTopScoresCompletedMethod = LeaderboardListActivity.class.getDeclaredMethod("loadTopScoresCompleted", Object.class);
		return loadTopScoresCompletedMethod;
	}

	private static Method loadTopScoresFailedMethod;

	public static Method loadTopScoresFailedMethod() throws NoSuchMethodException {
		if (loadTopScoresFailedMethod != null)
			return loadTopScoresFailedMethod;

		loadTopScoresFailedMethod = LeaderboardListActivity.class.getDeclaredMethod("loadTopScoresFailed", ConfpalException.class);
		return loadTopScoresFailedMethod;
	}

	/**
	 * The reply replaces the stored scores of this score type, so the list holds the server's top
	 * scores only; it is read back through Configuration.getTopScoreValues, which ranks them.
	 */
	public void loadTopScoresCompleted(Object result) {
		// The dialog is closed first, so even a null reply releases the screen.
		dismissLoadingDialog();

		List<ScoreValue> values = (List<ScoreValue>) result;
		if (values == null) {
			return;
		}

		// All stored rows of this type go, not only those in the reply. For example, with 5 stored
		// and 3 returned, 3 remain. Each row is inserted with this screen's scoreTypeId, not a
		// type id taken from the value.
		Configuration.getDBUtil().execSQL("DELETE FROM score_value WHERE score_type_id=?", new Object[] { scoreTypeId });
		for (ScoreValue value : values) {
			Configuration.getDBUtil().execSQL("INSERT INTO score_value (id, user_id, score_type_id, score, update_time) VALUES (?, ?, ?, ?, ?)",
					new Object[] { value.getId(), value.getUserId(), scoreTypeId, value.getScore(), value.getUpdateTime() });
		}

		list = Configuration.getTopScoreValues(scoreTypeId, false, null);
		showScores();
	}

	public void loadTopScoresFailed(ConfpalException exception) {
		dismissLoadingDialog();
		Log.e(LOG_PREFIX_CONFPAL, "loadTopScoresFailed: " + exception.getMessage());
		// Stored scores stay on screen; with none, the user learns why the list is empty.
		if (list.size() == 0) {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_TIPS_NO_NETWORK), Toast.LENGTH_SHORT).show();
		}
	}

	// ----- the user's own score -----

	private void loadUserScores() throws NoSuchMethodException {
		ConfpalListenerWithMethod<ScoreValue> listener = new ConfpalListenerWithMethod<ScoreValue>(this,
				Constants.JSON_RESPONSE_GENERAL_ARRAY, "scoreValues", ScoreValue.class, Constants.TS_ID_NO_NEED,
				loadUserScoresCompletedMethod(), loadUserScoresFailedMethod());

		ConfpalParameters parameters = new ConfpalParameters();
		// Unlike the top scores, the conference id ends the address and the user goes as a
		// parameter.
		parameters.add("userid", user.getId());

		AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_USER_SCORES + conference.getId(), parameters,
				Constants.HTTPMETHOD_GET, listener);
	}

	private static Method loadUserScoresCompletedMethod;

	public static Method loadUserScoresCompletedMethod() throws NoSuchMethodException {
		if (loadUserScoresCompletedMethod != null)
			return loadUserScoresCompletedMethod;

		loadUserScoresCompletedMethod = LeaderboardListActivity.class.getDeclaredMethod("loadUserScoresCompleted", Object.class);
		return loadUserScoresCompletedMethod;
	}

	private static Method loadUserScoresFailedMethod;

	public static Method loadUserScoresFailedMethod() throws NoSuchMethodException {
		if (loadUserScoresFailedMethod != null)
			return loadUserScoresFailedMethod;

		loadUserScoresFailedMethod = LeaderboardListActivity.class.getDeclaredMethod("loadUserScoresFailed", ConfpalException.class);
		return loadUserScoresFailedMethod;
	}

	/**
	 * The reply has the user's score of every type with the server's rank; the one of this type
	 * is shown above the list. It is not stored: the user may rank below the top scores kept in
	 * score_value.
	 */
	public void loadUserScoresCompleted(Object result) {
		List<ScoreValue> values = (List<ScoreValue>) result;
		if (values == null) {
			return;
		}

		// The first value of this type wins. If none is found, the text view is left as it was.
		for (ScoreValue value : values) {
			if (value.getScoreTypeId() == scoreTypeId) {
				TextView myScoreTV = (TextView) findViewById(R.id.leaderboardMyScoreTV);
				// Rank is passed before score, and the format string's placeholders must take them
				// in that order.
				myScoreTV.setText(String.format(I18nUtil.getStr(this, R.string.txt_LeaderboardMyScore),
						value.getRank(), value.getScore()));
				myScoreTV.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public void loadUserScoresFailed(ConfpalException exception) {
		Log.e(LOG_PREFIX_CONFPAL, "loadUserScoresFailed: " + exception.getMessage());
	}

	/**
	 * Holds a row's three views in its tag, so a recycled row skips the findViewById calls.
	 */
	static class ViewHolder {
		TextView rank;
		TextView name;
		TextView score;
	}

	private class LeaderboardAdapter extends BaseAdapter {
		private Context context;

		private LeaderboardAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a newly inflated row gets a new holder; a recycled row brings its own holder in
			// the tag.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.leaderboard_line, null);
				holder = new ViewHolder();
				holder.rank = (TextView) view.findViewById(R.id.leaderboardRankTV);
				holder.name = (TextView) view.findViewById(R.id.leaderboardNameTV);
				holder.score = (TextView) view.findViewById(R.id.leaderboardScoreTV);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Each field and the typeface are set on every bind, because a recycled row still
			// carries the previous row's text and bold face.
			ScoreValue value = list.get(position);
			holder.rank.setText(String.valueOf(value.getRank()));
			holder.name.setText(getUserFullName(value));
			holder.score.setText(String.valueOf(value.getScore()));
			// The user's own row stands out.
			holder.name.setTypeface(null, value.getUserId() == user.getId() ? Typeface.BOLD : Typeface.NORMAL);
			return view;
		}
	}
}
