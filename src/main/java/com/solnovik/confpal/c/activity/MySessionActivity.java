/*
 * Lists the sessions the signed-in user has checked into, each as a colored row with its name and
 * date that opens ProgramDetailActivity for that session. The action bar title defaults to a
 * localized string, but a paramTitle supplied through BaseActivity replaces it.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class MySessionActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "MySessionActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.my_session, -1);

		String mtitle = I18nUtil.getStr(MySessionActivity.this, R.string.txt_MyCheckedInSessions);
		if (paramTitle != null) {
			mtitle = paramTitle;
		}

		if (actionBar != null) {
			actionBar.setTitle(mtitle);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		generateView();
	}

	/**
	 * With no sessions, the tip view is shown with the HTML intro from the
	 * "MyCheckedInSessionsIntro" config entry, rendered through getImageGetter to resolve img
	 * tags. No rows are built in that case, and the tip keeps its laid-out text if the entry is
	 * missing. Otherwise the tip is hidden.
	 */
	private void generateView() {
		long t1 = System.currentTimeMillis();
		TableLayout itemTl = (TableLayout) MySessionActivity.this.findViewById(R.id.mySessionTL);
		View itemView;
		TableRow itemRow;
		List<Session> sessionSet = Configuration.loadSessionsForUser(user.getId());

		TextView noSessionTipTV = (TextView) MySessionActivity.this.findViewById(R.id.tipTV);
		if (sessionSet.size() == 0) {
			noSessionTipTV.setVisibility(View.VISIBLE);

            String str = Configuration.findStringConfigByKey("MyCheckedInSessionsIntro");
			if (str != null) {
                noSessionTipTV.setText(Html.fromHtml(str, getImageGetter(), null));
			}
			return;
		} else {
			noSessionTipTV.setVisibility(View.GONE);
		}

		for (int idx = 0; idx < sessionSet.size(); idx++) {
			final Session session = sessionSet.get(idx);

			itemRow = new TableRow(MySessionActivity.this);

			itemView = getOneLineView();
            itemView.setBackgroundColor(StringUtil.convertToAndroidColor(session.getColor()));

			TextView nameTV = (TextView) itemView.findViewById(R.id.mySessionTitleTV);
			nameTV.setText(session.getName());
			TextView infoTV = (TextView) itemView.findViewById(R.id.mySessionInfoTV);
			infoTV.setText(getSessionDateInfo(session, 2));

			itemRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.program", session);
					intent.setClass(MySessionActivity.this, ProgramDetailActivity.class);
					// Uses plain startActivity, unlike the schedule screen, so returning from the
					// detail screen does not rebuild this list.
					startActivity(intent);
				}
			});

			itemRow.addView(itemView);
			itemTl.addView(itemRow);
		}
	}

	/**
	 * Same row setup as the schedule screen: inflated with no parent, then given full width,
	 * wrap-content height and weight 1.
	 */
	protected View getOneLineView() {
		LayoutInflater inflater = LayoutInflater.from(MySessionActivity.this);
		View itemView = inflater.inflate(R.layout.my_session_line, null);
		TableRow.LayoutParams l_params = new TableRow.LayoutParams(-1, -2, 1);
		LinearLayout item = (LinearLayout) itemView;
		item.setLayoutParams(l_params);

		return itemView;
	}
}
