package com.solnovik.confpal.c.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.ChatGroupTimestamp;
import com.solnovik.confpal.c.model.ChatMessages;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The messages of one chat group, oldest first, and a box to send a new one. Stored messages
 * (table msg) are shown at once; new ones are fetched from the server on open and every 10
 * seconds while the screen is in front, stored, and the group is marked read.
 */
public class ChatMsgActivity extends BaseActivity {
	/**
	 * Tag for this screen's log lines.
	 */
	public static final String LOG_PREFIX_CONFPAL = "ChatMsgActivity";

	/**
	 * The what code the timer posts to refreshHandler; handleMessage ignores any other code.
	 */
	private static final int REFRESH_MSG = 10002;

	/**
	 * -1 until read from the intent; a missing extra also leaves -1.
	 */
	private int groupId = -1;
	private int msgboardId = -1;
	private Group group = null;
	/**
	 * Key of this group's row for this user in chatgroup_timestamp; the row holds the syncTime of
	 * the newest message fetched, sent back as "since" on the next fetch.
	 */
	private String timestampData = null;

	private ListView listView = null;
	private ChatMsgAdapter adapter = null;
	private List<ChatMessages> list = new ArrayList<ChatMessages>();
	private EditText bodyET = null;
	private Button sendButton = null;

	/**
	 * True while a fetch is under way, so the timer never starts a second one.
	 */
	private boolean loadingMessages = false;
	private Timer refreshTimer;
	private Handler refreshHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.chat_msg, -1);

		groupId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.chat_group_id", -1);
		msgboardId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.msgboard_id", -1);
		String name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.name");
		String groupSince = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.sync_time");
		int noticeId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.noticeId", -1);

		// A positive id means the chat notification led here, so it is cleared.
		if (noticeId > 0) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(noticeId);
		}

		// May return null; every later use of group checks for that.
		group = Configuration.loadChatGroup(groupId);
		// Some callers leave out the message board; the stored group has it.
		if (msgboardId <= 0 && group != null) {
			msgboardId = group.getMsgboardId();
		}
		if (StringUtil.isEmpty(name) && group != null) {
			name = group.getName();
		}
		if (groupSince == null) {
			groupSince = Configuration.getGroupSyncTime(groupId);
		}

		if (actionBar != null) {
			actionBar.setTitle(StringUtil.isNotEmpty(name) ? name : I18nUtil.getStr(this, R.string.action_chat));
		}

		// Must be set before showMessages, the loading check and the first timer tick, all of
		// which read it.
		timestampData = getChatTimestampData(groupId, user.getId());

		listView = (ListView) findViewById(R.id.chatMsgListView);
		adapter = new ChatMsgAdapter(this);
		listView.setAdapter(adapter);

		bodyET = (EditText) findViewById(R.id.chatMsgBody);
		sendButton = (Button) findViewById(R.id.chatMsgSendBtn);

		bodyET.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN, or the ACTION_UP of the same key press would send again.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					sendButton.performClick();
					return true;
				}
				return false;
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String body = StringUtil.getTextStringTrim(bodyET);
				if (StringUtil.isEmpty(body)) {
					Toast.makeText(ChatMsgActivity.this, I18nUtil.getStr(ChatMsgActivity.this, R.string.txt_ChatMsgEmpty),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Disabled until a callback runs, so a second tap cannot send the text twice.
				sendButton.setEnabled(false);
				try {
					sendMessage(body, sendMessageCompletedMethod(), sendMessageFailedMethod());
				} catch (Exception e) {
					Log.e(LOG_PREFIX_CONFPAL, "sendMessage exception: " + e.getMessage());
					sendButton.setEnabled(true);
				}
			}
		});

		// showMessages has to run before the check below, which reads list.size() to see whether
		// anything is stored.
		showMessages();
		markGroupRead();

		// The group list knows of a message newer than the last one fetched here, or nothing is
		// stored yet: the first fetch shows the loading dialog.
		String lastFetched = Configuration.findChatTimestampForData(timestampData);
		// syncTime strings are compared as text, which orders them correctly only when they share
		// one fixed-width form: "99" compares greater than "100".
		if (list.size() == 0 || (StringUtil.isNotEmpty(groupSince)
				&& (lastFetched == null || groupSince.compareTo(lastFetched) > 0))) {
			// loadingDialog is dismissed by loadMessagesCompleted, loadMessagesFailed or
			// onDestroy.
			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();
		}

		// The timer thread only posts here; the fetch starts on the main thread.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == REFRESH_MSG) {
					loadMessages();
				}
			}
		};
	}

	/**
	 * A notification of another chat brings this screen to the front (FLAG_ACTIVITY_REORDER_TO_FRONT)
	 * with that chat's extras, so the screen is rebuilt for it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The same group's extras are ignored and the old intent is kept.
		if (intent.getIntExtra("com.solnovik.confpal.c.activity.chat_group_id", -1) != groupId) {
			// Must come before recreate so the rebuilt screen reads the new chat's extras.
			setIntent(intent);
			recreate();
		}
	}

	/**
	 * The chatgroup_timestamp key of one group for one user, for example "ChatMessages_5_12" for
	 * group 5 and user 12.
	 */
	private static String getChatTimestampData(int groupId, int userId) {
		return String.format("ChatMessages_%d_%d", groupId, userId);
	}

	/**
	 * A Timer cannot be restarted once cancelled, so any earlier one is cancelled and a new one
	 * built: a single poller however often onResume runs.
	 */
	private void startReresh() {
		// Cancelling first keeps a second onResume from leaving two timers running.
		cancelReresh();
		refreshTimer = new Timer("refreshTimer_" + getClass().getSimpleName());
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// This runs on the timer thread, so it only posts; views and loadingMessages are
				// touched on the main thread.
				refreshHandler.sendEmptyMessage(REFRESH_MSG);
			}
		};
		// At once, then every 10 s, like the chat list.
		refreshTimer.schedule(task, 0, 10000);
	}

	private void cancelReresh() {
		try {
			if (refreshTimer != null) {
				refreshTimer.cancel();
				// Cleared so a second cancel, from onPause and then onDestroy, does nothing.
				refreshTimer = null;
			}
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "refreshTimer cancel ex:" + ex, ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startReresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops polling while the screen is off; onResume starts it again.
		cancelReresh();
	}

	@Override
	public void onDestroy() {
		// Stops polling before the screen goes; the dialog is dismissed so it does not outlive the
		// window.
		cancelReresh();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Asks for the group's messages changed since the newest one fetched before (all of them the
	 * first time). The server counts the fetch as the user reading the group.
	 */
	private void loadMessages() {
		if (loadingMessages) {
			return;
		}
		try {
			String since = Configuration.findChatTimestampForData(timestampData);

			ConfpalListenerWithMethod<ChatMessages> listener = new ConfpalListenerWithMethod<ChatMessages>(this,
					Constants.JSON_RESPONSE_GENERAL_ARRAY, "msgs", ChatMessages.class, Constants.TS_ID_NO_NEED,
					loadMessagesCompletedMethod(), loadMessagesFailedMethod());

			ConfpalParameters parameters = new ConfpalParameters();
			parameters.add("confid", conference.getId());
			parameters.add("groupid", groupId);
			parameters.add("userid", user.getId());
			parameters.add("since", since);

			// Set only after the listener and parameters are built, so an exception while building
			// them leaves the next tick free to try again.
			loadingMessages = true;
			AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_GET_CHAT_MSGS, parameters,
					Constants.HTTPMETHOD_GET, listener);
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "loadMessages exception: " + e.getMessage());
		}
	}

	private static Method loadMessagesCompletedMethod;

	/**
	 * Looked up once and cached for all instances. Renaming loadMessagesCompleted or changing its
	 * parameter type makes this throw NoSuchMethodException, which loadMessages catches and logs,
	 * and no fetch starts.
	 */
	public static Method loadMessagesCompletedMethod() throws NoSuchMethodException {
		if (loadMessagesCompletedMethod != null)
			return loadMessagesCompletedMethod;

		loadMessagesCompletedMethod = ChatMsgActivity.class.getDeclaredMethod("loadMessagesCompleted", Object.class);
		return loadMessagesCompletedMethod;
	}

	private static Method loadMessagesFailedMethod;

	/**
	 * Same rule for loadMessagesFailed and its ConfpalException parameter.
	 */
	public static Method loadMessagesFailedMethod() throws NoSuchMethodException {
		if (loadMessagesFailedMethod != null)
			return loadMessagesFailedMethod;

		loadMessagesFailedMethod = ChatMsgActivity.class.getDeclaredMethod("loadMessagesFailed", ConfpalException.class);
		return loadMessagesFailedMethod;
	}

	/**
	 * Stores the fetched messages and moves the group's timestamp to the newest syncTime among
	 * them. The server returns messages changed at or after "since", so the newest one comes
	 * again next time and is simply stored again.
	 */
	public void loadMessagesCompleted(Object result) {
		// Cleared before any return, so a null result still lets the next tick fetch.
		loadingMessages = false;
		dismissLoadingDialog();

		// The listener was built with ChatMessages.class, so the list holds ChatMessages.
		List<ChatMessages> messages = (List<ChatMessages>) result;
		if (messages == null) {
			return;
		}

		// Starts from the stored value, so the saved syncTime never moves backwards even when the
		// reply holds only older messages.
		String newest = Configuration.findChatTimestampForData(timestampData);
		for (ChatMessages message : messages) {
			saveMessage(message);
			String syncTime = message.getSyncTime();
			if (syncTime != null && (newest == null || syncTime.compareTo(newest) > 0)) {
				newest = syncTime;
			}
		}

		// Saved even when nothing came, so the group has its row for this user: the unread
		// counter (Configuration.getNewMsgCount) only counts groups that have one.
		ChatGroupTimestamp timestamp = new ChatGroupTimestamp();
		timestamp.setGroupId(groupId);
		timestamp.setUserId(user.getId());
		timestamp.setData(timestampData);
		// With no message ever fetched, the row is saved with an empty syncTime rather than null.
		timestamp.setSyncTime(newest == null ? "" : newest);
		Configuration.saveChatSyncTimestampWithData(timestamp);

		markGroupRead();
		// An empty reply leaves the list as it is.
		if (messages.size() > 0) {
			showMessages();
		}
	}

	public void loadMessagesFailed(ConfpalException exception) {
		loadingMessages = false;
		dismissLoadingDialog();
		Log.e(LOG_PREFIX_CONFPAL, "loadMessagesFailed: " + exception.getMessage());
	}

	private void sendMessage(String body, Method completedMethod, Method failedMethod) {
		ConfpalListenerWithMethod<ChatMessages> listener = new ConfpalListenerWithMethod<ChatMessages>(this,
				Constants.JSON_RESPONSE_GENERAL_ARRAY, "msgs", ChatMessages.class, Constants.TS_ID_NO_NEED,
				completedMethod, failedMethod);

		ConfpalParameters parameters = new ConfpalParameters();
		parameters.add("confid", conference.getId());
		parameters.add("groupid", groupId);
		parameters.add("userid", user.getId());
		parameters.add("subject", "");
		parameters.add("body", body);

		AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_ADD_CHAT_MSG, parameters,
				Constants.HTTPMETHOD_POST, listener);
	}

	private static Method sendMessageCompletedMethod;

	/**
	 * Renaming sendMessageCompleted or changing its parameter type makes this throw, which the
	 * send button's handler catches, re-enabling the button.
	 */
	public static Method sendMessageCompletedMethod() throws NoSuchMethodException {
		if (sendMessageCompletedMethod != null)
			return sendMessageCompletedMethod;

		sendMessageCompletedMethod = ChatMsgActivity.class.getDeclaredMethod("sendMessageCompleted", Object.class);
		return sendMessageCompletedMethod;
	}

	private static Method sendMessageFailedMethod;

	public static Method sendMessageFailedMethod() throws NoSuchMethodException {
		if (sendMessageFailedMethod != null)
			return sendMessageFailedMethod;

		sendMessageFailedMethod = ChatMsgActivity.class.getDeclaredMethod("sendMessageFailed", ConfpalException.class);
		return sendMessageFailedMethod;
	}

	/**
	 * The reply holds the new message, which is stored and shown. The group's timestamp is left
	 * alone, so the next fetch still brings what others wrote meanwhile.
	 */
	public void sendMessageCompleted(Object result) {
		// Re-enabled before any return, so every outcome leaves the button usable.
		sendButton.setEnabled(true);

		List<ChatMessages> messages = (List<ChatMessages>) result;
		if (messages == null || messages.size() == 0) {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_ChatMsgSendFailed), Toast.LENGTH_SHORT).show();
			return;
		}

		for (ChatMessages message : messages) {
			saveMessage(message);
		}
		// Cleared only on success; a failed send keeps the typed text for another try.
		bodyET.setText("");

		Configuration.logAction(Constants.LOG_CHAT_MSG_ADDED, "" + groupId, getDeviceInfo());
		if (group != null && group.getType() == Constants.PUBLIC_GROUP) {
			Configuration.activityLogAction(Constants.ACTIVITY_PUBLIC_CHAT_MSG, groupId);
		}

		markGroupRead();
		showMessages();
	}

	public void sendMessageFailed(ConfpalException exception) {
		sendButton.setEnabled(true);
		Log.e(LOG_PREFIX_CONFPAL, "sendMessageFailed: " + exception.getMessage());
		Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_ChatMsgSendFailed), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Inserts a message into table msg, or updates it when its id is stored already (a recalled
	 * message comes again with status 0 and an empty body).
	 */
	private void saveMessage(ChatMessages message) {
		// The order matches both statements below: id last, for WHERE id=? and for the INSERT
		// column list. The message's own board id is used when positive, else this screen's.
		Object[] params = new Object[] { message.getMsgboardId() > 0 ? message.getMsgboardId() : msgboardId,
				message.getUserId(), message.getSubject(), message.getBody(), message.getCreateTimeSecs(),
				message.getSyncTime(), message.getStatus(), message.getId() };

		// A message already stored is updated, so fetching the newest one again, or a recall,
		// never adds a duplicate row.
		if (Configuration.loadMsg(message.getId()) != null) {
			Configuration.getDBUtil().execSQL("UPDATE msg SET msgboard_id=?, user_id=?, subject=?, body=?, create_time=?, sync_time=?, status=? WHERE id=?", params);
		} else {
			Configuration.getDBUtil().execSQL("INSERT INTO msg (msgboard_id, user_id, subject, body, create_time, sync_time, status, id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", params);
		}
	}

	/**
	 * Clears the group's unread count (read by Configuration.getNewMsgCount for the tab badge and
	 * by the chat list) and brings its last message time up to the newest stored message, which
	 * orders the chat list.
	 */
	private void markGroupRead() {
		// A missing or unparsable time gives 0, and last_msg_time is then left unchanged.
		int lastMsgTimeSecs = StringUtil.parseInt(Configuration.getLastMessageTime(groupId), 0);
		if (lastMsgTimeSecs > 0) {
			Configuration.getDBUtil().execSQL("UPDATE groups SET new_msgs=0, last_msg_time=? WHERE id=?",
					new Object[] { lastMsgTimeSecs, groupId });
		} else {
			Configuration.getDBUtil().execSQL("UPDATE groups SET new_msgs=0 WHERE id=?", new Object[] { groupId });
		}
	}

	/**
	 * Reloads the stored messages; the list jumps to the bottom when it has grown.
	 */
	private void showMessages() {
		int oldCount = list.size();
		// The adapter reads the list field each time, so replacing the list here is enough for it
		// to see the new one.
		list = Configuration.loadChatMessages(groupId, "");
		adapter.notifyDataSetChanged();
		// An update in place, such as a recall, does not grow the list, so the scroll position is
		// kept.
		if (list.size() > oldCount) {
			listView.setSelection(list.size() - 1);
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	static class ViewHolder {
		LinearLayout line;
		TextView info;
		TextView body;
	}

	private class ChatMsgAdapter extends BaseAdapter {
		private Context context;

		private ChatMsgAdapter(Context context) {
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
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.chat_msg_line, null);
				holder = new ViewHolder();
				holder.line = (LinearLayout) view.findViewById(R.id.chatMsgLineLL);
				holder.info = (TextView) view.findViewById(R.id.chatMsgInfoTV);
				holder.body = (TextView) view.findViewById(R.id.chatMsgBodyTV);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Views are recycled, so each branch below sets the gravity, text, background and
			// typeface it uses; nothing carries over from an earlier row.
			ChatMessages message = list.get(position);
			// createTimeSecs is in seconds; 1000L keeps the product a long.
			String timeStr = TimeUtil.getFormattedLocalDateTime(message.getCreateTimeSecs() * 1000L);

			// The user's own messages sit on the right, shaded, with the time only.
			if (message.getUserId() == user.getId()) {
				holder.line.setGravity(Gravity.RIGHT);
				holder.info.setText(timeStr);
				holder.body.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayLess));
			} else {
				holder.line.setGravity(Gravity.LEFT);
				holder.info.setText(String.format(I18nUtil.getStr(ChatMsgActivity.this, R.string.txt_ChatMsgFrom),
						message.getName(), timeStr));
				holder.body.setBackgroundColor(Color.TRANSPARENT);
			}

			// Status 0 is a message its author recalled.
			if (message.getStatus() == 0) {
				holder.body.setText(I18nUtil.getStr(ChatMsgActivity.this, R.string.txt_ChatMsgRecalled));
				holder.body.setTypeface(null, Typeface.ITALIC);
			} else {
				holder.body.setText(message.getBody());
				holder.body.setTypeface(null, Typeface.NORMAL);
			}
			return view;
		}
	}
}
