/*
 * Builds and runs the settings screen: a header showing who is signed in, and a list of rows for
 * navigation and privacy switches. onCreate fills the header and wires row clicks to onClickItem.
 * onResume calls display, which builds the row list once. SettingsLVAdapter draws each row from
 * the outer datas list and binds each switch to one bit of the attendee's directoryOptout word.
 * Toggling a switch sends the whole recomputed word through DataLoader.sSendUserPreference, while
 * tapping a row only navigates for profile, password and log out.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {
	
	public final static String LOG_PREFIX_CONFPAL = "SettingsActivity";
	
	/**
	 * These codes tag each row's BaseModel, and onClickItem and the adapter both switch on them,
	 * so a row's behaviour follows its code and not its position in the list.
	 */
	public final static int BMSECTION_VIEW_EDIT_PROFILE = 100; 
	public final static int BMSECTION_CHANGE_PASSWORD = 101;
	public final static int BMSECTION_SHOW_ME_ON_ATTENDEE_LIST = 102;
	public final static int BMSECTION_ALLOW_CONTACT = 103;
	public final static int BMSECTION_ALLOW_CHAT = 104;
	public final static int BMSECTION_LOGOUT = 105;
	public final static int BMSECTION_CHECKIN = 106;
	public final static int BMSECTION_RSVP = 107;

	
	private ListView settingsListView = null;
	SettingsLVAdapter adapter = null;
	/**
	 * A ListView position indexes straight into this list, and display fills it only while it is
	 * empty.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If base initialization fails, stop before any view lookups or use of user.
		if (!super.initialize(savedInstanceState, R.layout.settings, R.string.txt_Settings))
			return;
		
		String actionbarTitle = I18nUtil.getStr(this, R.string.txt_Settings); 
		if (actionBar != null) {
			actionBar.setTitle(actionbarTitle);
		}
		
		// An attendee shows their email, or the name read from userName.txt when the email is
		// empty; a non-attendee shows their user email or that name, followed by the localized
		// not-an-attendee note.
		TextView tv = (TextView)findViewById(R.id.loginIdName);
		Attendee attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
		String userName = Utilities.readLineFromFile(this, "userName.txt");
		if(attendee!=null){
			if(StringUtil.isEmpty(attendee.getEmail())){
				tv.setText(userName);
			}else{
				tv.setText(attendee.getEmail());
			}
		}else{
			if(StringUtil.isEmpty(user.getEmail()))
				tv.setText(userName + " ("+ I18nUtil.getStr(this, R.string.txt_notAnAttendee) +")");
			else
				tv.setText(user.getEmail() + " ("+ I18nUtil.getStr(this, R.string.txt_notAnAttendee)+")");
		}
		
		settingsListView = (ListView) this.findViewById(R.id.settingsList);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickItem(position);
			}
		};
		settingsListView.setOnItemClickListener(listener);
	}
	
	@Override
	public void onResume() {
		checkStatusResource();		
		super.onResume();
		display();
	}	
	
	private void display(){
		// Rows are built only while datas is empty, so later resumes keep the same rows and
		// adapter, and a later change in attendee status or config keys does not change the list.
		// Order: profile, password, then the attendee-only rows, and log out last.
		if( datas.size() ==0) {
			BaseModel bm = new BaseModel();
			bm.setBmSection(BMSECTION_VIEW_EDIT_PROFILE);
			bm.setBmText(I18nUtil.getStr(this, R.string.txt_ViewEditProfile));
			datas.add(bm);
			
			bm = new BaseModel();
			bm.setBmSection(BMSECTION_CHANGE_PASSWORD);
			bm.setBmText(I18nUtil.getStr(this, R.string.txt_ChangePassword));
			datas.add(bm);
			
			Attendee attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
			// The privacy, chat, RSVP and check-in rows exist only when an attendee is found for
			// the user.
			if(attendee!=null) {
				bm = new BaseModel();
				bm.setBmSection(BMSECTION_SHOW_ME_ON_ATTENDEE_LIST);
				bm.setBmText(I18nUtil.getStr(this, R.string.txt_ShowMeOnAttendeeList));
				datas.add(bm);
				
				bm = new BaseModel();
				bm.setBmSection(BMSECTION_ALLOW_CONTACT);
				bm.setBmText(I18nUtil.getStr(this, R.string.txt_AllowContact));
				datas.add(bm);
				
				
				// The chat row also needs the supportMessaging config flag to be true.
				if(Configuration.findBoolConfigByKey("supportMessaging")) {
					bm = new BaseModel();
					bm.setBmSection(BMSECTION_ALLOW_CHAT);
					bm.setBmText(I18nUtil.getStr(this, R.string.txt_AllowChat));
					datas.add(bm);
				}
				
				// RSVP and check-in rows use the configured label as their text and appear only
				// when it is non-null and non-empty; RSVP comes before check-in.
				String rsvpSettingLabel = Configuration.findStringConfigByKey("rsvpSettingLabel");
				if( rsvpSettingLabel!=null && rsvpSettingLabel.length()>0) {
					bm = new BaseModel();
					bm.setBmSection(BMSECTION_RSVP);
					bm.setBmText(rsvpSettingLabel);
					datas.add(bm);
				}
				
				String checkinSettingLabel = Configuration.findStringConfigByKey("checkinSettingLabel");
				if( checkinSettingLabel!=null && checkinSettingLabel.length()>0) {
					bm = new BaseModel();
					bm.setBmSection(BMSECTION_CHECKIN);
					bm.setBmText(checkinSettingLabel);
					datas.add(bm);
				}
			}
			
			bm = new BaseModel();
			bm.setBmSection(BMSECTION_LOGOUT);
			bm.setBmText(I18nUtil.getStr(this, R.string.txt_LogOut));
			datas.add(bm);
			
			// The adapter is created after every row is added, because it takes its row count from
			// datas.size() when it is built.
			adapter = new SettingsLVAdapter(this, datas);
			settingsListView.setAdapter(adapter);
		}
	}
	
	private void onClickItem(int position) {
		BaseModel bm = datas.get(position);
		Intent intent = new Intent();
		Class<?> clazz = null;
		
		// Only profile, password and log out lead to another screen; the switch rows return at
		// once because their state changes through the switch listener in the adapter.
		switch(bm.getBmSection()) {
		case BMSECTION_VIEW_EDIT_PROFILE:
			Configuration.logAction("profile click",""+user.getId(),getDeviceInfo());
			clazz = ProfileActivity.class;
			break;
		case BMSECTION_CHANGE_PASSWORD:
			Configuration.logAction("change pwd click",""+user.getId(),getDeviceInfo());
			clazz = ChangePasswordActivity.class;
			break;
		case BMSECTION_SHOW_ME_ON_ATTENDEE_LIST:
		case BMSECTION_ALLOW_CONTACT:
		case BMSECTION_ALLOW_CHAT:
		case BMSECTION_CHECKIN:
		case BMSECTION_RSVP:
			return;
		case BMSECTION_LOGOUT:
			// Logging out clears the running activities, then opens HomeActivity with
			// FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing HomeActivity in the task
			// are removed.
			logoutClick();
			clearRunningActivity();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			clazz = HomeActivity.class;
			break;
		default: 
			return;
		}
		intent.setClass(this, clazz);				
		startActivity(intent);
	}
	
	/**
	 * menus
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The close item finishes this screen; any other item goes to the base handling.
		if( item.getItemId() == R.id.action_close) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Row count is fixed at construction from datas.size(), and every row view is freshly inflated
	 * and then filled from the outer datas list.
	 */
	public class SettingsLVAdapter extends MyBaseAdapter {

		public SettingsLVAdapter(Context context,
				List<BaseModel> datas) {
			super(context,datas.size(), "Settings");
			setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			// Inflated with no parent on each call, so no earlier row view is reused here.
			return inflater.inflate(R.layout.listview_item_with_choice, null);
		}

		@Override
		protected void fillDataToView(View cachedView, int position) {
			BaseModel bm = datas.get(position);
			final int selection = bm.getBmSection();
			TextView settingsTV = (TextView)cachedView.findViewById(R.id.settingsTV);
			settingsTV.setText(bm.getBmText());
			SwitchCompat switchButton = (SwitchCompat) cachedView.findViewById(R.id.switchButton);
			// Switch state comes from bits of getDirectoryOptout(). Bits 0x01, 0x02 and 0x04 are
			// opt-outs, so the switch is on when the bit is clear; 0x100 and 0x200 are opt-ins, so
			// it is on when the bit is set. Example: 0x105 gives show-me off, contact on, chat
			// off, check-in on, RSVP off.
			switch(bm.getBmSection()) {
			case BMSECTION_VIEW_EDIT_PROFILE:
			case BMSECTION_CHANGE_PASSWORD:
			case BMSECTION_LOGOUT:
				// Navigation rows hide the switch and return before any change listener is
				// attached.
				switchButton.setVisibility(View.GONE);
				return;
			case BMSECTION_SHOW_ME_ON_ATTENDEE_LIST:
				Attendee attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
				if(attendee!=null) {
					int preference = attendee.getDirectoryOptout();
					switchButton.setChecked((preference & 0x01) == 0 );
				}else {
					// Without an attendee both the label and the switch are hidden.
					settingsTV.setVisibility(View.GONE);
					switchButton.setVisibility(View.GONE);
				}
				
				break;
			case BMSECTION_ALLOW_CONTACT:
				attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
				if(attendee!=null) {
					int preference = attendee.getDirectoryOptout();
					switchButton.setChecked((preference & 0x02) == 0 );
				}else {
					settingsTV.setVisibility(View.GONE);
					switchButton.setVisibility(View.GONE);
				}
				
				break;
			case BMSECTION_ALLOW_CHAT:
				attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
				if(attendee!=null) {
					int preference = attendee.getDirectoryOptout();
					switchButton.setChecked((preference & 0x04) == 0 );
				}else {
					settingsTV.setVisibility(View.GONE);
					switchButton.setVisibility(View.GONE);
				}
				
				break;
			case BMSECTION_CHECKIN:
				attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
				String checkinSettingLabel = Configuration.findStringConfigByKey("checkinSettingLabel");
				if( attendee!=null || (checkinSettingLabel==null || checkinSettingLabel.length()==0) ) {
					int preference = attendee.getDirectoryOptout();
					switchButton.setChecked((preference & 0x100) != 0 );
				}else {
					settingsTV.setVisibility(View.GONE);
					switchButton.setVisibility(View.GONE);
				}
				
				break;
			case BMSECTION_RSVP:
				attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
				String rsvpSettingLabel = Configuration.findStringConfigByKey("rsvpSettingLabel");
				if( attendee!=null || (rsvpSettingLabel==null || rsvpSettingLabel.length()==0) ) {
					int preference = attendee.getDirectoryOptout();
					switchButton.setChecked((preference & 0x200) != 0 );
				}else {
					settingsTV.setVisibility(View.GONE);
					switchButton.setVisibility(View.GONE);
				}
				
				break;
				
			}

            // The listener is attached after setChecked, so setting the initial state does not go
            // through it. selection records which bit this row controls. Each change reloads the
            // attendee to start from the current word.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Attendee attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
					int preference = attendee.getDirectoryOptout();
					int value = preference;
					switch(selection) {
					case BMSECTION_SHOW_ME_ON_ATTENDEE_LIST:
						Configuration.logAction("pref changed", ""+user.getId(), "1", getDeviceInfo());
						// For the three opt-out rows, the other bits are kept and this bit is
						// added back when unchecked. Example: preference 0x107, chat switched on
						// gives (0x107 & ~0x04) = 0x103.
						value = (preference & ~0x01);
						value += isChecked? 0:1; 
						break;
					case BMSECTION_ALLOW_CONTACT:
						Configuration.logAction("pref changed", ""+user.getId(), "2", getDeviceInfo());
						value = (preference & ~0x02);
						value += isChecked? 0:2; 
						break;
					case BMSECTION_ALLOW_CHAT:
						Configuration.logAction("pref changed", ""+user.getId(), "4", getDeviceInfo());
						value = (preference & ~0x04);
						value += isChecked? 0:4; 
						break;
					case BMSECTION_CHECKIN:
						// Check-in changes the value only when the bit differs from the new switch
						// state, so a repeated state sends the word unchanged. Each real change is
						// logged and records confcheckin or confcheckin-. Example: 0x005 switched
						// on gives 0x105.
						if(isChecked) {
							if((preference & 0x100)==0) {
								value = preference + 0x100;
								Configuration.logAction("pref changed", ""+user.getId(), "256", getDeviceInfo());
                                Configuration.activityLogAction("confcheckin", conference.getId());
							}
						}else {
							if((preference & 0x100)!=0) {
								Configuration.logAction("pref changed", ""+user.getId(), "256", getDeviceInfo());
                                Configuration.activityLogAction("confcheckin-", conference.getId());
                                value = preference - 0x100;
							}
						}
						break;
					case BMSECTION_RSVP:
						 // RSVP uses bit 0x200 the same way but records no activity entry.
						 // Example: 0x305 switched off gives 0x105.
						 if(isChecked) {
                             if((preference & 0x200)==0) {
                                 Configuration.logAction("pref changed", "" + user.getId(), "512", getDeviceInfo());
                                 value = preference + 0x200;
                             }
                         }else {
                             if((preference & 0x200)!=0) {
								 Configuration.logAction("pref changed", ""+user.getId(), "512", getDeviceInfo());
                                 value = preference - 0x200;
                             }
                         }
						 break;
					default:
						 value = 0;
						 break;
					}
					
					// The whole preference word is sent with the conference id, attendee id and
					// user id, not only the changed bit.
					DataLoader.sSendUserPreference(conference.getId(), attendee.getAttendeeId(), user.getId(), value);
				}});		
		}
	}
	
	
}
