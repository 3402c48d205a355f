/*
 * Lists the questions of one info desk and shows a tapped question's answer in a dialog. The
 * questions are read once in onCreate from Configuration by the desk id in the intent. The adapter
 * and the click listener hold no copy of them: both read the activity's list field on every call.
 * That field is replaced before the adapter is set, so the first layout already sees the loaded
 * questions; replacing it later would also need notifyDataSetChanged.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of one info desk (extras infodeskId, infodeskName) in their stored order; a tap
 * shows the answer.
 */
public class InfoQnaListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "InfoQnaListActivity";

	private List<InfoQna> list = new ArrayList<InfoQna>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.info_qna_list, R.string.title_info_desk);

		// A missing extra gives -1, which is passed to loadInfoQnas unchanged.
		int infodeskId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.infodeskId", -1);
		String infodeskName = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.infodeskName");

		// The desk's name replaces the default title when there is one.
		if (actionBar != null && StringUtil.isNotEmpty(infodeskName)) {
			actionBar.setTitle(infodeskName);
		}

		list = Configuration.loadInfoQnas(infodeskId);

		ListView listView = (ListView) findViewById(R.id.infoQnaListView);
		listView.setAdapter(new InfoQnaAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter draws from, so the tapped row and
				// the answer shown always match.
				showAnswer(list.get(position));
			}
		});

		// With no questions the list is empty and the tip explains why.
		if (list.size() == 0) {
			findViewById(R.id.tipTV).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The answer in a dialog titled with the question. An HTML answer is rendered, and its links
	 * can be tapped.
	 */
	private void showAnswer(InfoQna infoQna) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(infoQna.getQuestion());
		// A null answer becomes an empty message rather than reaching the HTML check.
		String answer = infoQna.getAnswer() == null ? "" : infoQna.getAnswer();
		if (StringUtil.isHtml(answer)) {
			builder.setMessage(Html.fromHtml(StringUtil.myTrim(answer)));
		} else {
			builder.setMessage(answer);
		}
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog's message view exists only once the dialog is shown, so the movement method
		// is set after show(). Without it, links in an HTML answer would not respond to taps.
		AlertDialog dialog = builder.show();

		TextView messageTV = (TextView) dialog.findViewById(android.R.id.message);
		if (messageTV != null) {
			messageTV.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private class InfoQnaAdapter extends BaseAdapter {
		private Context context;

		private InfoQnaAdapter(Context context) {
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
			// Row ids are just positions, since the questions carry no id used here.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// A recycled row is reused as it is; only its text is replaced below.
				view = LayoutInflater.from(context).inflate(R.layout.info_qna_line, null);
			}
			((TextView) view.findViewById(R.id.infoQnaQuestionTV)).setText(list.get(position).getQuestion());
			return view;
		}
	}
}
