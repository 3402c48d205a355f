/*
 * Shows a grid of buttons, one per app screen, each starting that activity with a plain intent and
 * no extras. TestButtonAdapter pairs each label with the activity class at the same index, and
 * each button gets a listener holding its class.
 */
package com.solnovik.confpal.c.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.solnovik.confpal.c.R;

public class TestActivity extends Activity {

	private GridView gridView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // MUST be called before
														// 'setContentView'

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tr_test);

		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new TestButtonAdapter(this));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class TestButtonAdapter extends BaseAdapter {

		/**
		 * The labels and activityClassList are parallel, with 12 entries each. getCount uses the
		 * label count, so a label added without a matching class would make getView index past the
		 * end of activityClassList.
		 */
		private final String[] btnTxtList = { "Splash", "Home", "Program",
				"Sponsors", "ProgramList", "ProgramDetail", "KeynoteSpeakers",
				"Attendees", "Exhibitors", "Login", "Maps", "Server" };

		private final Class<?>[] activityClassList = { SplashActivity.class,
				HomeActivity.class, ProgramActivity.class,
				HomeDetailSponsorsActivity.class, ProgramListActivity.class,
				ProgramDetailActivity.class,
				HomeDetailKeynoteSpeakersActivity.class,
				AttendeeListActivity.class, ExhibitorListActivity.class,
				LoginActivity.class, MapActivity.class,
				ServerSettingActivity.class };

		private Context context;

		public TestButtonAdapter(Context c) {
			context = c;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				// A new 85 by 85 pixel button is made only when the grid offers no recycled view.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(85, 85);
				Button testBtn = new Button(context);
				testBtn.setLayoutParams(param);
				v = testBtn;
			} else {
				v = (Button) convertView;
			}

			((Button) v).setText(btnTxtList[position]);
			((Button) v)
					.setOnClickListener(new TestButtonClickListener(
							activityClassList[position]));
			return v;
		}

		@Override
		public int getCount() {
			return btnTxtList.length;
		}

		/**
		 * No item data is exposed: getItem returns null and getItemId returns 0 for every
		 * position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class TestButtonClickListener implements View.OnClickListener {

			/**
			 * The activity class this button starts when clicked.
			 */
			Class<?> clazz = null;

			public TestButtonClickListener(Class<?> _clazz) {
				clazz = _clazz;
			}

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TestActivity.this, clazz);

				startActivity(i);
			}
		}
	}
}
