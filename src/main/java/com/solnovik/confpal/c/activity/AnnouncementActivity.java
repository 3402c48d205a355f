/*
 * Shows the stored announcements in a list and opens the one the user taps. onResume reloads the
 * shared datas list from Configuration, creating the adapter on the first load and refreshing it
 * afterwards. It shows an intro dialog while no announcement exists. A tap marks the item read,
 * opens the linked session, attendee or exhibitor, or else shows the body as HTML in a web
 * activity, then logs the click. A positive notice id in the launch intent cancels that
 * notification.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * 通知
 */
public class AnnouncementActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "AnnouncementActivity";
	/**
	 * The slots take the page start, the announcement body and the page end, filled in onClickItem
	 * from Constants.HTML_START, the body and Constants.HTML_END.
	 */
	public static final String HTML = "%s<div style='font-family:helvetica;font-size:24pt;word-wrap:break-word'>%s</div>%s";
	private ListView announcementListView = null;
	private AnnouncementLVAdapter adapter = null;
	/**
	 * Shared by onResume, onClickItem and the adapter. The adapter reads it through the outer
	 * instance, so reloads show without a new adapter.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();
	// Constants
	public static final int WEBPAGE = 0;
	public static final int SPONSOR = 1;
	public static final int SPEAKER = 2;
	public static final int PDF = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.announcement, -1);

		announcementListView = (ListView) findViewById(R.id.announcementView);
		if (actionBar != null) {
			actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Announcements));
		}
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickItem(position);
			}
		};
		announcementListView.setOnItemClickListener(onItemClickListener);

		// check if started by message notification
		int noticeId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.noticeId", -1);
		if (noticeId > 0) {
			NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (nMgr != null) {
				nMgr.cancel(noticeId);
			}
		}
	}

	@Override
	public void onResume() {
		checkStatusResource();
		// An empty list also covers the first resume, when no adapter exists yet. Since an empty
		// reload leaves datas empty, each such resume builds a new adapter.
		if (datas.size() == 0) {
			//TODO: 可以查询更多的，并且排序一下，让未读的在前面
			List<Announcement> data = Configuration.loadAnnouncements();
			datas.addAll(data);
			adapter = new AnnouncementLVAdapter(this, datas);
			announcementListView.setAdapter(adapter);
		} else {
			// The same list object is cleared and refilled so the existing adapter sees the new
			// data on notifyDataSetChanged.
			datas.clear();
			datas.addAll(Configuration.loadAnnouncements());
			adapter.notifyDataSetChanged();
		}

		// Checked after loading, so the intro dialog appears on every resume while there are no
		// announcements.
		if (datas.size() == 0) {
			AlertDialog.Builder noticeDlg = new AlertDialog.Builder(this);
			noticeDlg.setTitle(null);
			noticeDlg.setMessage(Configuration.findStringConfigByKey("announcementIntro")); //TODO: 需要维护的
			noticeDlg.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			noticeDlg.show();
		}

		super.onResume();
	}

	private void onClickItem(final int position) {
		// position indexes datas directly. datas is filled only from loadAnnouncements, so the
		// cast matches what was loaded.
		Announcement noti = (Announcement) datas.get(position);
		// Detail view
		Configuration.markAnnouncementRead(noti.getId());
		// When the linked object is not found, nothing opens, but the item is still marked read
		// and the click still logged.
		if (noti.getType() == Constants.ANNOUNCE_TYPE_PROGRAM) {
			Session s = Configuration.findSessionById(noti.getObjectId());
			if (s != null) {
				Intent intentToSession = new Intent();
				intentToSession.putExtra("com.solnovik.confpal.c.activity.program", s);
				intentToSession.setClass(this, ProgramDetailActivity.class); //TODO: 该不该提供仅仅一个session的显示比较好呢？
				startActivity(intentToSession);
			}
		} else if (noti.getType() == Constants.ANNOUNCE_TYPE_PEOPLE) {
			Attendee a = Configuration.findAttendeeById(noti.getObjectId());
			if (a != null) {
				Intent intentAttendeeDetail = new Intent();
				intentAttendeeDetail.putExtra("com.solnovik.confpal.c.activity.attendee", a);
				intentAttendeeDetail.setClass(this, AttendeeDetailActivity.class);
				startActivity(intentAttendeeDetail);
			}
		} else if (noti.getType() == Constants.ANNOUNCE_TYPE_EXHIBITOR) {
			Exhibitor e = Configuration.findExhibitorById(noti.getObjectId());
			if (e != null) {
				Intent intentToExhibitorDetail = new Intent();
				intentToExhibitorDetail.putExtra("com.solnovik.confpal.c.activity.exhibitor", e);
				intentToExhibitorDetail.setClass(this, ExhibitorDetailActivity.class);
				startActivity(intentToExhibitorDetail);
			}
		} else {
			// Any other type, including 0, uses the subject as the title and wraps the body in the
			// HTML format.
			Intent intentToWeb = new Intent();
			intentToWeb.putExtra("com.solnovik.confpal.c.activity.title", noti.getSubject());
			String body = noti.getBody();
			intentToWeb.putExtra("com.solnovik.confpal.c.activity.content", String.format(HTML, Constants.HTML_START, body, Constants.HTML_END));
			intentToWeb.setClass(this, HomeDetailWebActivity.class);
			startActivity(intentToWeb);
		}

		// log it.
		if (noti.getType() == 0) {
			Configuration.logAction("announcement click", noti.getId() + "", noti.getSubject(), getDeviceInfo());
		} else {
			Configuration.logAction("announcement click", noti.getId() + "", noti.getType() + "-" + noti.getObjectId(), getDeviceInfo());
		}
	}

	public class AnnouncementLVAdapter extends MyBaseAdapter {
		public AnnouncementLVAdapter(Context ctx, List<BaseModel> datas) {
			// The size passed here does not limit rows because getCount is overridden. Caching is
			// off, so every row is inflated anew.
			super(ctx, datas.size(), "announcements");
			setUseCachedView(false);
		}

		// follow the reloaded list instead of the size captured at construction
		@Override
		public int getCount() {
			return AnnouncementActivity.this.datas.size();
		}

		@Override
		protected View buildView(int position) {
			return inflater.inflate(R.layout.listview_announcement_item,null);
		}

		@Override
		protected void fillDataToView(View convertView, int position) {
			Announcement noti = (Announcement) (datas.get(position));
			TextView nameTV = (TextView) convertView.findViewById(R.id.homeNameTV);
			nameTV.setAutoLinkMask(Linkify.ALL); // 暂时都自动链接算了。
			// The text is cleared before appending, then filled with the bold subject followed by
			// the body and posted time, both parsed as HTML.
			nameTV.setText("");
			nameTV.append(Html.fromHtml("<b>" + noti.getSubject() + "</b>"));
			nameTV.append(Html.fromHtml("<br />" + noti.getBody() + "<br />" + I18nUtil.getStr(AnnouncementActivity.this, R.string.txt_PostedAt) + " " + noti.getUpdateTime()));
			ImageView iconIV = (ImageView) convertView.findViewById(R.id.listItemLeftIV);
			// Status 0 shows the left icon, and any other status hides it.
			if (noti.getStatus() == 0) {
				iconIV.setVisibility(View.VISIBLE);
			} else {
				iconIV.setVisibility(View.GONE);
			}

			// log view.
			Configuration.logAction("announcement view", noti.getId() + "", noti.getSubject(), getDeviceInfo());
		}

		@Override
		protected void customView(View convertView, int position) {

		}
	}

}
