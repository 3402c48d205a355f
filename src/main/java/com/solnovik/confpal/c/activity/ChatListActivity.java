/*
 * Shows the current user's chat conversations, read from Configuration, and opens ChatMsgActivity
 * for a tapped row. A user with id 0 or less is asked to log in; a logged-in user with no chat
 * groups sees an intro message whose OK closes the screen. While the screen is resumed, a Timer
 * task calls refreshConnRequestsAndChatGroups every 10 seconds and then posts REFRESH_MSG to a
 * Handler, which reloads the list on the UI thread; onPause cancels the timer. The adapter reads
 * the list field directly, so replacing that field and calling notifyDataSetChanged is how each
 * refresh reaches the screen.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.ChatConversation;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * list of the user's chat conversations with their new message counts.
 */
public class ChatListActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "ChatListActivity";

	private ListView listView = null;
	private ChatListAdapter adapter = null;

	/**
	 * Read by the adapter and rewritten only on the UI thread (onResume and the Handler); the
	 * timer thread never touches it.
	 */
	private List<ChatConversation> list = new ArrayList<ChatConversation>();

	/**
	 * Private code used only between the timer task and refreshHandler.
	 */
	private static final int REFRESH_MSG = 10001;
	private Timer refreshTimer;
	private Handler refreshHandler = null;


	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		super.initialize(icicle, R.layout.chat_list , -1);
		// An id above 0 is treated as a logged-in user throughout this screen.
		if(user.getId()>0) {
			List<Group> groups = Configuration.loadChatGroups();
			// A null and an empty group list both lead to the intro message, and its OK finishes
			// this screen.
			if(groups==null||groups.size()==0) {
				AlertDialog.Builder loginIntro = new AlertDialog.Builder(this);
				loginIntro.setTitle(null);

				final String description = Configuration.findStringConfigByKey("MyMessagesIntro");
				loginIntro.setMessage(description);
				loginIntro.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						ChatListActivity.this.finish();
					}
				});
				loginIntro.show();
			}
		}else {
			// OK opens LoginActivity with a redirect extra; this screen is not finished and stays
			// below it in the task.
			AlertDialog.Builder loginlist = new AlertDialog.Builder(this);
			loginlist.setTitle(null);
			loginlist.setMessage(I18nUtil.getStr(this,R.string.txt_LoginToChat));
			loginlist.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					final Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectChatList");
					intent.setClass(ChatListActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
			loginlist.show();
		}


		if (actionBar != null) {
			actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_ActiveChatList));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
				onClickItem(position);
			}
		};
		this.listView = (ListView) this.findViewById(R.id.chatListView);
		this.listView.setOnItemClickListener(listener);
		this.adapter = new ChatListAdapter(this);
		this.listView.setAdapter(this.adapter);
		
		// Created in onCreate on the main thread, so handleMessage runs there and may safely
		// notify the adapter after the timer thread's work.
		refreshHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(msg.what ==REFRESH_MSG) {
					// A fresh list is built and swapped in, so the adapter never sees a
					// half-filled list.
					List<ChatConversation> conversations=new ArrayList<ChatConversation>();
					List<ChatConversation> tempList= Configuration.loadChatConversations(user.getId());
					conversations.addAll(tempList);
					list = conversations;
					adapter.notifyDataSetChanged();
				}
			}
		};
	}
	
	private void startReresh(){
		
		// Cancelling any earlier timer first keeps repeated onResume calls from stacking several
		// timers.
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		
		refreshTimer = new Timer("refreshTimer_" + this.getClass().getSimpleName());		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The id is checked on every tick because the user can change while the timer is
				// running.
				if(user.getId()>0) {
					refreshConnRequestsAndChatGroups();
					refreshHandler.sendEmptyMessage(REFRESH_MSG);
				}
			}
		};		
		// First run 10 seconds after start, then every 10 seconds; until then only onResume's load
		// fills the list.
		refreshTimer.schedule(task, 10000, 10000);
	}
	
	 private void cancelReresh() {
        try {
            if(refreshTimer != null) {
                // Timer.cancel stops future runs but lets a task already running finish, so one
                // last REFRESH_MSG can still arrive after onPause.
                refreshTimer.cancel();
                refreshTimer = null;
            } 
          
        }catch(Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "refreshTimer cancel ex:" + e, e);
        }
    }

	@Override
	public void onResume() {
		checkStatusResource();
		// The first resume fills the empty list in place; later resumes swap in a freshly loaded
		// copy. A logged-out user gets no load at all.
		if(list.size()==0&&user.getId()>0) {
			list.addAll(Configuration.loadChatConversations(user.getId()));
			adapter.notifyDataSetChanged();
		}else if(user.getId()>0){
			List<ChatConversation> conversations=new ArrayList<ChatConversation>();
			List<ChatConversation> tempList= Configuration.loadChatConversations(user.getId());
			conversations.addAll(tempList);
			list = conversations;
			adapter.notifyDataSetChanged();
		}
		// The timer starts even for a logged-out user; its task then does nothing.
		startReresh();
		super.onResume();
	}
	
	@Override
    public void onPause() {
        super.onPause();  
        cancelReresh();
    }

	/**
	 * opens the chat messages of the clicked conversation.
	 * 
	 * @param position .
	 */
	private void onClickItem(final int position) {

		// The position indexes list directly, the same list the adapter draws from.
		ChatConversation convs = list.get(position);

		Intent intent = new Intent();
		intent.putExtra("com.solnovik.confpal.c.activity.name", convs.getName());
		intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", convs.getMsgboardId());
		intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", convs.getId());
		intent.putExtra("com.solnovik.confpal.c.activity.sync_time", convs.getSince());
		intent.setClass(this, ChatMsgActivity.class);
		startActivity(intent);
		
	}

	/**
	 * just the adapter for the conversation list.
	 */
	private class ChatListAdapter extends BaseAdapter {

		private Context context;

		/**
		 * constructor for this adapter.
		 * 
		 * @param newContext .
		 */
		public ChatListAdapter(final Context newContext) {
			this.context = newContext;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(final int position) {
			return ChatListActivity.this.list.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View paramView, final ViewGroup paramViewGroup) {
			LayoutInflater vi = (LayoutInflater) ChatListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LayoutInflater _LayoutInflater = LayoutInflater.from(this.context);
			paramView = _LayoutInflater.inflate(R.layout.listview_item_twoline_withpic, null);

			TextView nameText = (TextView) paramView.findViewById(R.id.homeNameTV);
			CustomNetworkImageView image = (CustomNetworkImageView) paramView.findViewById(R.id.listItemLeftIV);
			TextView timestampText = (TextView) paramView.findViewById(R.id.chatTimeStampTV);
			TextView newMsgNum = (TextView) paramView.findViewById(R.id.txt_NewMsgs);
			nameText.setText(ChatListActivity.this.list.get(position).getName());
			// Seconds are multiplied by a long, so large values do not overflow int; e.g. 86400 s
			// becomes 86,400,000 ms.
			timestampText.setText(TimeUtil.getFormattedLocalDateTime(ChatListActivity.this.list.get(position).getLastMsgTimeSecs() * 1000L));
			// Badge rules: 0 hides it, 1 to 9 gets two leading spaces and 10 to 99 one, so " 7"
			// and "42" line up; 100 or more, or a negative count, leaves the freshly inflated
			// layout's default.
			if(ChatListActivity.this.list.get(position).getNewMsgs()==0){
				newMsgNum.setVisibility(View.GONE);
			}
			if(ChatListActivity.this.list.get(position).getNewMsgs()>0 && ChatListActivity.this.list.get(position).getNewMsgs()<10){
				newMsgNum.setVisibility(View.VISIBLE);
				newMsgNum.setText("  "+ChatListActivity.this.list.get(position).getNewMsgs());
			}
			if(ChatListActivity.this.list.get(position).getNewMsgs()>=10 && ChatListActivity.this.list.get(position).getNewMsgs()<100){
				newMsgNum.setVisibility(View.VISIBLE);
				newMsgNum.setText(" "+ChatListActivity.this.list.get(position).getNewMsgs());
			}

			// Any failure while choosing or loading the image is ignored, so the row still shows
			// its name, time and badge.
			try {
				// Rows of type 3 load a photo by user id and conference id at 120 by 150, falling
				// back to the unknown picture; all other types show the chat icon.
				if ( ChatListActivity.this.list.get(position).getType() == 3) 
				{
					if(!StringUtil.isEmpty(ChatListActivity.this.list.get(position).getPhoto())){
						DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO + ChatListActivity.this.list.get(position).getUserId()
								+ "&confid=" + conference.getId(), image, R.drawable.unknown, ChatListActivity.this.list.get(position).getPhoto(), 120, 150);
					}else{
						image.setDefaultImageResId(R.drawable.unknown);
					}
				}else
				{			
					image.setDefaultImageResId(R.drawable.chat);
				}
			} catch (Exception ex) {
			}
			return paramView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chatlist_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Intent intent = new Intent();
			// CLEAR_TOP removes activities above an existing SettingsActivity instead of stacking
			// another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
