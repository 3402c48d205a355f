/*
 * Builds the attendee browsing menu as a list of rows and opens the matching screen when a row is
 * tapped. Each row is a BaseModel tagged with a section code. display fills the shared datas list
 * once, in a fixed order shaped by configuration flags, loaded badges and loaded groups. The inner
 * adapter draws each row from that same list by position, and onClickItem reads it by the tapped
 * position, so both rely on datas keeping the order it was built in. Rows with section -1 are
 * separators: they draw as headers and open nothing.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Badges;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class AttendeeGroupActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "AttendeeGroupActivity";

    /**
     * Section codes stored on each row; they pick both the row icon in fillDataToView and the
     * target screen in onClickItem. Separator rows use -1 instead, which lies outside this 100 to
     * 108 range.
     */
    public static final int BMSECTION_ALL_ATTENDEES = 100;
    public static final int BMSECTION_SPEAKERS = BMSECTION_ALL_ATTENDEES + 6; // 106
    public static final int BMSECTION_MY_CONTACTS = BMSECTION_ALL_ATTENDEES + 3; // 103
    public static final int BMSECTION_FAVORITIES_ATTENDEES = BMSECTION_ALL_ATTENDEES + 1;   // 101
    public static final int BMSECTION_ATTENDEE_MEMBER_GROUPS = BMSECTION_ALL_ATTENDEES + 2;  // 102
    public static final int BMSECTION_INCOMMING_CONNECTIONS = BMSECTION_ALL_ATTENDEES + 4;   // 104
    public static final int BMSECTION_OUTGOING_CONNECTIONS = BMSECTION_ALL_ATTENDEES + 5;   // 105
    public static final int BMSECTION_ATTENDEE_BADGE_GROUPS = BMSECTION_ALL_ATTENDEES + 7;  // 107
    public static final int BMSECTION_ACTIVE_CHAT_LIST = BMSECTION_ALL_ATTENDEES + 8;  // 108
    
    private ListView attendeeGroupView = null;
    private AttendeeGroupLVAdapter adapter = null;
    /**
     * Rows of the menu, shared by display, onClickItem and the adapter; it is filled only while
     * empty, so it is built once per activity instance.
     */
    List<BaseModel> datas = new ArrayList();
    private List<Group> groups = null;
    private List<Badges> badges;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // When initialization fails the method stops here, leaving the list view unset and no
        // click listener attached.
        if (!super.initialize(bundle, R.layout.attendee_group, R.string.title_home)) {
            return;
        }

        // Title precedence: the localized default, replaced by the attendeeTabLabel setting when
        // present, and that replaced by the passed title when the screen was opened with
        // YES_FOR_MY and a title. For example, with the setting present and paramForMy equal to
        // NO_FOR_MY, the setting wins.
        String title = I18nUtil.getStr(this, R.string.txt_Attendees);

        String configLabel = Configuration.findStringConfigByKey("attendeeTabLabel");
        if (configLabel  != null) {
            title = configLabel;
        }

        if (paramForMy == YES_FOR_MY && paramTitle != null) {
            title = paramTitle;
        }
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        attendeeGroupView = (ListView) findViewById(R.id.attendeeGroupView);

        AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                // The list position is used directly as an index into datas, separators included.
                onClickItem(arg2);
            }
        };
         
        attendeeGroupView.setOnItemClickListener(onItemClick);
    }

    @Override
    public void onResume() {
        // On later resumes the existing rows are redrawn, which reloads the incoming request count
        // and the unread chat count; on the first resume the adapter is still null and display
        // builds it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
        display();
    }

    private void display() {
        
        // The empty check keeps repeated resumes from appending the menu a second time.
        if (datas.size() == 0) {
        
            BaseModel seperator = BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_BrowseBy));
            datas.add(seperator);

            BaseModel all = new BaseModel();
            all.setBmSection(BMSECTION_ALL_ATTENDEES);

            String allLabel = Configuration.findStringConfigByKey("allAttendeesLabel");
            if (allLabel != null && allLabel.length() > 0) {
                all.setBmText(allLabel);
            } else {
                all.setBmText(I18nUtil.getStr(this, R.string.txt_AllAttendees));
            }
            datas.add(all);
            
            BaseModel speaker = new BaseModel();
            speaker.setBmSection(BMSECTION_SPEAKERS);
            // The speakersLabel setting only decides whether the Speakers row appears; its text
            // comes from the localized string, and the setting's value is used only when that
            // string is empty.
            String speakersLabel = Configuration.findStringConfigByKey("speakersLabel");
            if (speakersLabel != null && speakersLabel.length() > 0) {
                String speakerTitle = I18nUtil.getStr(this, R.string.txt_Speakers);
                if (speakerTitle != null && speakerTitle.length() > 0) {
                    speaker.setBmText(speakerTitle);
                } else {
                    speaker.setBmText(speakersLabel);
                }
                datas.add(speaker);
            }
            
            // One row per badge: bmId holds the badge id, bmString the icon name, other the icon
            // file path and bmDescription the short name, which onClickItem sends as the badge
            // filter.
            badges = Configuration.loadBadges(this);
            if (badges != null && badges.size() > 0) {
                for (int i = 0; i < badges.size(); i++) {
                    BaseModel badge = new BaseModel();
                    badge.setBmSection(BMSECTION_ATTENDEE_BADGE_GROUPS);
                    badge.setBmText(badges.get(i).getDname());
                    badge.setBmId(badges.get(i).getId());
                    badge.setBmString(badges.get(i).getIcon());
                    badge.setOther(badges.get(i).getIconFilePath());
                    badge.setBmDescription(badges.get(i).getSname());
                    datas.add(badge);
                }
            }
            
            if (Configuration.findBoolConfigByKey("supportMessaging")) {
                BaseModel chatList = new BaseModel();
                chatList.setBmSection(BMSECTION_ACTIVE_CHAT_LIST);
                chatList.setBmText(I18nUtil.getStr(this, R.string.txt_ActiveChatList));
                datas.add(chatList);
            }
            
            BaseModel favorites = new BaseModel();
            favorites.setBmSection(BMSECTION_FAVORITIES_ATTENDEES);
            favorites.setBmText(I18nUtil.getStr(this, R.string.txt_MyFavorites));
            datas.add(favorites);

            // The contacts, incoming and outgoing rows appear together, or none of them when
            // disableConnection is set.
            boolean isConnDisabled = Configuration.findBoolConfigByKey("disableConnection");
            if (!isConnDisabled) {
                BaseModel contacts = new BaseModel();
                contacts.setBmSection(BMSECTION_MY_CONTACTS);
                contacts.setBmText(I18nUtil.getStr(this, R.string.txt_MyContacts));
                datas.add(contacts);

                BaseModel incoming = new BaseModel();
                incoming.setBmSection(BMSECTION_INCOMMING_CONNECTIONS);
                incoming.setBmText(I18nUtil.getStr(this, R.string.txt_IncomingRequests));
                datas.add(incoming);

                BaseModel outgoing = new BaseModel();
                outgoing.setBmSection(BMSECTION_OUTGOING_CONNECTIONS);
                outgoing.setBmText(I18nUtil.getStr(this, R.string.txt_OutgoingRequests));
                datas.add(outgoing);
            }
            
            groups = Configuration.loadGroups(-1);

            // The group header and its rows are added only when at least one group is loaded; the
            // header text comes from groupSectionLabel.
            if (groups != null && groups.size() > 0) {
                String groupSectionLabel = Configuration.findStringConfigByKey("groupSectionLabel");

                seperator = BaseModel.getSeperator(groupSectionLabel);
                datas.add(seperator);

                for (int i = 0; i < groups.size(); i++) {
                    BaseModel tmp = new BaseModel();
                    tmp = new BaseModel();
                    tmp.setBmText(groups.get(i).getName());
                    tmp.setBmSection(BMSECTION_ATTENDEE_MEMBER_GROUPS);
                    tmp.setBmId(groups.get(i).getId());
                    tmp.setBmDescription(groups.get(i).getDescription());
                    datas.add(tmp);
                }
            }

            // The adapter is created after the last row is added and is given the row count at
            // that moment.
            adapter = new AttendeeGroupLVAdapter(this, datas);
            
            attendeeGroupView.setAdapter(adapter);
        }
    }

    /**
     * Builds an intent from the tapped row and its section, then logs the action and starts the
     * chosen screen. Every row sends its text as title, NO_FOR_MY and its bmId as category; the
     * section adds a group code (0 all, 2 favorites, 1 speakers, 6 member group, 7 badge) or a
     * contact tab. A separator or any other unlisted section returns before logging, so nothing
     * starts.
     */
    private void onClickItem(int index) {
        Intent intent = new Intent();
        Class toClass = null;
        BaseModel selectedModel = datas.get(index);
        
        intent.putExtra("com.solnovik.confpal.c.activity.title", selectedModel.getBmText());
        intent.putExtra("com.solnovik.confpal.c.activity.paramForMy", NO_FOR_MY);
        intent.putExtra("com.solnovik.confpal.c.activity.category", selectedModel.getBmId());
        
        int section = selectedModel.getBmSection();

        if (section == BMSECTION_ALL_ATTENDEES) {
            intent.putExtra("com.solnovik.confpal.c.activity.group", 0);
            toClass = AttendeeListActivity.class;
        } else if (section == BMSECTION_FAVORITIES_ATTENDEES) {
            toClass = AttendeeListActivity.class;
            intent.putExtra("com.solnovik.confpal.c.activity.group", 2);
        } else if (section == BMSECTION_MY_CONTACTS) {
            // Contact screens need a signed-in user; with an id of zero or less the user is sent
            // to login with a redirect to the contact list. For My Contacts, tab 0 is sent only on
            // this login path; the signed-in path sends no tab.
            if (user.getId() <= 0) {
                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "contactListAction");
                intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 0);   
                toClass = LoginActivity.class;
            } else {
                toClass = ContactListActivity.class;
            }
        } else if (section == BMSECTION_INCOMMING_CONNECTIONS) {
            // Tab 1 for incoming and tab 2 for outgoing are set before the sign-in check, so both
            // paths carry them.
            intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 1);
            if (user.getId() <= 0) {
                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "contactListAction");
                toClass = LoginActivity.class;
            } else {
                toClass = ContactListActivity.class;
            }
        } else if (section == BMSECTION_OUTGOING_CONNECTIONS) {
            intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 2);
            if (user.getId() <= 0) {
                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "contactListAction");
                
                toClass = LoginActivity.class;
            } else {
                toClass = ContactListActivity.class;
            }
        } else if (section == BMSECTION_ATTENDEE_MEMBER_GROUPS) {
            toClass = AttendeeListActivity.class;
            intent.putExtra("com.solnovik.confpal.c.activity.group", 6);
            // Member group rows also pass the group id, name and description; the title set
            // earlier is set again to the same text.
            intent.putExtra("com.solnovik.confpal.c.activity.member_group", selectedModel.getBmId());
            intent.putExtra("com.solnovik.confpal.c.activity.group_name", selectedModel.getBmText());
            intent.putExtra("com.solnovik.confpal.c.activity.group_desc", selectedModel.getBmDescription());
            intent.putExtra("com.solnovik.confpal.c.activity.title", selectedModel.getBmText());
            
        } else if (section == BMSECTION_SPEAKERS) {
            toClass = AttendeeListActivity.class;
            intent.putExtra("com.solnovik.confpal.c.activity.group", 1);
            
        } else if (section == BMSECTION_ATTENDEE_BADGE_GROUPS) {
            toClass = AttendeeListActivity.class;
            intent.putExtra("com.solnovik.confpal.c.activity.badge", selectedModel.getBmDescription());
            intent.putExtra("com.solnovik.confpal.c.activity.group", 7);
            
        } else if (section == BMSECTION_ACTIVE_CHAT_LIST) {
            toClass = ChatListActivity.class;
        } else {
            return;
        }
        
        // Reached only when a target screen was chosen; the row text is logged under the attendees
        // action.
        Configuration.logAction("attendees", "0", selectedModel.getBmText(), getDeviceInfo());
        
        intent.setClass(this, toClass);
        startActivity(intent);
    }

    /**
     * Draws rows straight from the activity's datas list rather than from a list of its own; the
     * list passed in is used only for its size.
     */
    public class AttendeeGroupLVAdapter extends MyBaseAdapter {

        public AttendeeGroupLVAdapter(Context context, List<BaseModel> list) {
            super(context, list.size(), "MyT");

            // Cached views are turned off; fillDataToView changes the visibility of the logo, the
            // count and the regular item for some rows and never restores it, so a reused view
            // could carry that into another row.
            super.setUseCachedView(false);
        }

        @Override
        protected void customView(View convertView, int index) {
        }

        protected View buildView(int index) {
            return inflater.inflate(R.layout.listview_item_withpic, null);
        }

        @Override
        protected void fillDataToView(View v, int position) {
            BaseModel selectFunction = datas.get(position);

            TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
            tv.setText(selectFunction.getBmText());

            ImageView logoView = (ImageView) v.findViewById(R.id.listItemLeftIV);

            TextView cntTv = (TextView)v.findViewById(R.id.txt_Counts);

            switch (selectFunction.getBmSection()) {
                case -1:
                    // separator rows are handled below
                    break;
                case BMSECTION_ALL_ATTENDEES:
                    logoView.setImageResource(R.drawable.all_attendees);
                    break;
                case BMSECTION_MY_CONTACTS:
                    logoView.setImageResource(R.drawable.my_contacts);
                    break;
                case BMSECTION_FAVORITIES_ATTENDEES:
                    logoView.setImageResource(R.drawable.my_favorites);
                    break;
                case BMSECTION_ATTENDEE_MEMBER_GROUPS:
                    logoView.setImageResource(R.drawable.groups);
                    break;
                case BMSECTION_INCOMMING_CONNECTIONS:
                    logoView.setImageResource(R.drawable.incoming_connection_requests);
                    // The count shows only for a signed-in user with at least one loaded request;
                    // otherwise the count view is left as the layout sets it.
                    int cnt = 0;
                    if (user.getId() > 0) {
                        List<ConnRequest> connRequests = Configuration.loadConnectionRequestsForUser(user.getId());
                        if (connRequests != null) {
                            cnt = connRequests.size();
                        }

                        // The count is padded to a fixed width: 7 becomes "  7" and 42 becomes "
                        // 42". A count of 100 or more is shown as it is.
                        if (cnt > 0) {
                            cntTv.setVisibility(View.VISIBLE);
                            if (cnt < 10) {
                                cntTv.setText("  " +cnt);
                            }
                            if (cnt >= 10 && cnt < 100) {
                                cntTv.setText(" " + cnt);
                            }
                            if (cnt >= 100) {
                                cntTv.setText("" + cnt);
                            }
                        }
                    }

                    break;
                case BMSECTION_OUTGOING_CONNECTIONS:
                    logoView.setImageResource(R.drawable.outgoing_connection_requests);
                    break;
                case BMSECTION_SPEAKERS:
                    logoView.setImageResource(R.drawable.speakers);
                    break;
                case BMSECTION_ATTENDEE_BADGE_GROUPS:
                    // A badge icon file, when a path is set, is loaded and scaled to 32 by 32;
                    // otherwise the icon name is looked up as a resource, with the all-attendees
                    // icon as fallback when the lookup gives a negative id.
                    if (selectFunction.getOther() != null && selectFunction.getOther().length() > 0) {
                        Utilities.setImageBitmapFromSDCard(logoView, selectFunction.getOther(), 32, 32);
                    } else {
                        int resId = getResIdByName(selectFunction.getBmString());
                        if (resId >= 0) {
                            logoView.setImageResource(resId);
                        } else {
                            logoView.setImageResource(R.drawable.all_attendees);
                        }
                    }
                    break;

                case BMSECTION_ACTIVE_CHAT_LIST: {

                    logoView.setImageResource(R.drawable.chat_conversations);

                    TextView nameTV = (TextView)v.findViewById(R.id.homeNameTV);
                    nameTV.setText(selectFunction.getBmText());

                    if (user.getId() > 0) {
                        // The chat groups are fetched asynchronously and the count is set later,
                        // when the response arrives; the response list itself is not read, only
                        // the new message count from Configuration. The count is padded like the
                        // incoming one, so 5 becomes "  5".
                        DataLoader.sloadChatGroups(user.getId(), new Response.Listener<List>() {
                            @Override
                            public void onResponse(List response) {

                                int unreadCnt = Configuration.getNewMsgCount();

                                TextView cntTV = (TextView) v.findViewById(R.id.txt_Counts);

                                if (unreadCnt > 0) {
                                    cntTV.setVisibility(View.VISIBLE);
                                    if (unreadCnt < 10) {
                                        cntTV.setText("  " +unreadCnt);
                                    } else if (unreadCnt >= 10 && unreadCnt < 100) {
                                        cntTV.setText(" " + unreadCnt);
                                    } else {
                                        cntTV.setText(""+unreadCnt);
                                    }
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                    }

                }
                    break;
            
                default:
                    // Sections with no case here show no logo.
                    logoView.setVisibility(View.GONE);
                    break;
            }

            // Separator rows replace the regular item with the header text on a dark gray
            // background.
            if (selectFunction.getBmSection() == -1) {
                TextView sepTV = (TextView)v.findViewById(R.id.separatorTV);
                sepTV.setText(selectFunction.getBmText());

                LinearLayout regularListItem = (LinearLayout)v.findViewById(R.id.regularListItemWithPicLL);
                regularListItem.setVisibility(View.GONE);
                sepTV.setVisibility(View.VISIBLE);
                v.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
            } 
        }
    }
}
