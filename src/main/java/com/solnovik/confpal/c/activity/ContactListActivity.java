/*
 * Shows the logged-in user's contacts under A–Z letter headers, or their incoming or outgoing
 * connection requests, in a table that generateView rebuilds from scratch. onCreate reads the tab
 * from the intent, cancels a notification and starts a contact load through DataLoader; the table
 * is first built when that load succeeds or fails. generateView records the group and keeps the
 * unfiltered objects it read from Configuration in lastDBObjects. The search box filters that list
 * by first or last name into searchObjects and rebuilds the table from it. Rows open an attendee
 * detail screen.
 */
package com.solnovik.confpal.c.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends BaseActivity {
  public static final String LOG_PREFIX_CONFPAL = "ContactListActivity";

  private EditText etSearch;
  
  Attendee attendee;
  /**
   * Holds the unfiltered objects that generateView last read from Configuration, flattened in
   * display order. Search filters only this list, so a search made before any unfiltered build
   * finds nothing.
   */
  private List lastDBObjects;
  /**
   * Holds the filtered search results; generateView shows these in place of stored data whenever
   * lastSearchString is not empty.
   */
  private List searchObjects = new ArrayList();
  private String lastSearchString = "";
  private TextView contactListTipTV;
  
  /**
   * NO_FOR_REQUEST equals TYPE_CONTACTS (0) and YES_FOR_REQUEST equals TYPE_INCOMING (1), so a tab
   * value can be passed straight to generateView as a group: 0 shows contacts and any other value
   * shows requests.
   */
  public static final int NO_FOR_REQUEST = 0;
  public static final int YES_FOR_REQUEST = 1;
  private int currentGroup = NO_FOR_REQUEST;
  
  public static final int TYPE_CONTACTS = 0;
  public static final int TYPE_INCOMING = 1;  //for incoming requests
  public static final int TYPE_OUTGOING = 2;  //for outgoing requests

  public static final String TAB_PARAM = "com.solnovik.confpal.c.activity.tabParam";
  
  /**
   * Set only in onCreate from the tab extra; the request row click uses it to decide whether the
   * other party is the sender or the receiver.
   */
  private int connType = TYPE_CONTACTS;
  
  /**
   * Lets the first onResume skip the rebuild, because the load callback from onCreate builds the
   * first view.
   */
  private boolean firstRun = true;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    super.initialize(savedInstanceState, R.layout.contact_list, -1);

    // title
    String title = I18nUtil.getStr(ContactListActivity.this, R.string.txt_Contacts);
    // A title extra, when present, replaces the default Contacts title.
    if (thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title") != null) {
      title = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
    }
    if (actionBar != null) {
      actionBar.setTitle(title);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    // noticeId
    int noticeId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.noticeId", 1);
    // The extra defaults to 1, so an ordinary launch without it still cancels notification id 1.
    if (noticeId > 0) {
      NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
      if (mNM != null) {
        mNM.cancel(noticeId);
      }
    }

    // connType
    int tabParam = connType = thisIntent.getIntExtra(TAB_PARAM, TYPE_CONTACTS);

    contactListTipTV = (TextView) findViewById(R.id.contactListTipTV);

    int userId = user.getId();
    loadingDialog = getNewLoadingDialog();
    loadingDialog.show();
    // The view is built once the load ends; on error it shows the contacts already stored.
    DataLoader.sloadContact(userId, new Response.Listener<List>() {
      @Override
      public void onResponse(List response) {
        // The response list itself is not used; generateView reads whatever the load has stored
        // through Configuration.
        generateView(tabParam);
        loadingDialog.dismiss();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        loadingDialog.dismiss();
        Log.e(LOG_PREFIX_CONFPAL, "sLoadContact: " + error.getLocalizedMessage());
        generateView(tabParam);
      }
    });
  }
  
  public void onResume() {
    super.onResume();
    if (firstRun) {
      firstRun = false;
    }
    else {
      // Rebuilds the group shown last, with any active search, so changes made on the detail
      // screen appear on return.
      generateView(currentGroup);
    }
  }
  
  private void generateView(int group) {
    // The group is stored before any early return, so later resumes and searches rebuild the same
    // group even when nothing is shown.
    this.currentGroup = group;

    long start = System.currentTimeMillis();
    
    TableLayout contactListTL = (TableLayout) findViewById(R.id.contactListTL);
    // Every call starts from an empty table; without this, each rebuild would add its rows below
    // the old ones.
    contactListTL.removeAllViews();
    
    int userId = user.getId();
    // A user id of 0 means no one is logged in: only the login tip is shown and the table stays
    // empty.
    if (userId == 0) {
      contactListTipTV.setVisibility(View.VISIBLE);
      contactListTipTV.setText(R.string.contactNoLogin);
      return;
    } 
    
    long s1 = System.currentTimeMillis();

    if (group == NO_FOR_REQUEST) {
      Map contacts = null;
      // contacts stays null while a search is active, and that null later selects the
      // searchObjects path.
      if (lastSearchString == null || lastSearchString.length() <= 0) {
        contacts = Configuration.loadContactsStartWith(userId);
        // check
        if (contacts.size() == 0) {
          contactListTipTV.setVisibility(View.VISIBLE);
          String intro = Configuration.findStringConfigByKey("MyContactsIntro");
          if (intro != null) {
            contactListTipTV.setText(Html.fromHtml(intro, getImageGetter(), null));
          } else {
            contactListTipTV.setText(R.string.contactNoContact);
          }
          return;
        }
        // load objects
        lastDBObjects = new ArrayList();
        // Only the keys 'A' through 'Z' (65 + i) are read, so contacts stored under any other key
        // are neither shown nor searchable.
        for (int i = 0; i < 26; i++) {
          char c = (char) (65 + i);
          List list = (List) contacts.get("" + c);
          if (list == null) {
            continue;
          }
          lastDBObjects.addAll(list);
        }

        // check
        contactListTipTV.setVisibility(View.GONE);
      }
      
      long s2 = System.currentTimeMillis();
      
      // contacts is null only when a search string is set; search results are drawn as one section
      // with no letter headers.
      if (contacts == null) {
        displayOneSection(contactListTL, searchObjects);
      }
      else {
        for (int i = 0; i < 26; i++) {
          char c = (char) (65 + i);
          String key = "" + c;
          List list = (List) contacts.get(key);
          if (list == null) {
            continue;
          }
          // char
          TableRow charRow = new TableRow(this);
          TextView tv = new TextView(ContactListActivity.this);
          TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
              TableRow.LayoutParams.WRAP_CONTENT, 1);
          param.setMargins(0, 0, 0, 0);
          tv.setLayoutParams(param);
          tv.setTextColor(Color.BLACK);
          tv.setText(" " + key);
          tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
          charRow.addView(tv);
          contactListTL.addView(charRow);
          // contacts of this letter
          displayOneSection(contactListTL, list);
        }
      }
    } 
    
    else {  //connection requests
      List requests = null;
      String introKey = null;
      // During a search, the filtered list is drawn as is, with no intro text and no reload; an
      // empty result leaves the table empty.
      if (lastSearchString != null && lastSearchString.length() > 0) {
        requests = searchObjects;
      } else {
        // Only group 1 loads requests sent to the user; any other non-zero group, such as 2, loads
        // requests sent by the user.
        if (group == TYPE_INCOMING) {
          introKey = "IncomingConnectionRequestsIntro";
          requests = Configuration.loadConnectionRequestsForUser(userId);
        }
        else {
          introKey = "OutgoingConnectionRequestsIntro";
          requests = Configuration.loadConnectionRequestsFromUser(userId);
        }
        // Saved so that a later search filters these requests rather than the contacts.
        lastDBObjects = requests;

        // check
        if (requests.size() == 0) {
          contactListTipTV.setVisibility(View.VISIBLE);
          String intro = Configuration.findStringConfigByKey(introKey);
          if (intro != null) {
            contactListTipTV.setText(Html.fromHtml(intro, getImageGetter(), null));
          } else {
            contactListTipTV.setText(R.string.contactNoConnRequest);
          }
          return;
        }
        contactListTipTV.setVisibility(View.GONE);
      }

      for (int i = 0; i < requests.size(); i++) {
        final ConnRequest connRequest = (ConnRequest) requests.get(i);
        TableRow currentRow = new TableRow(this);
        View lineView = getOneLineView();

        // icon
        if (connRequest.getPhoto() != null) {
          CustomNetworkImageView imageIV = (CustomNetworkImageView) lineView.findViewById(R.id.contactListIV);
          DataLoader.sGetNetworkImage(
              Constants.URL_PREFIX_FILE_USERPHOTO + connRequest.getId() + "&confid=" + conference.getId(),
              imageIV,
              R.drawable.unknown,
              ImageView.ScaleType.FIT_CENTER,
              connRequest.getPhoto(), 64, 80,
              null, null);
        }

        // star
        ImageView starIV = (ImageView) lineView.findViewById(R.id.contactListStarIV);
        if (connRequest.getInterests() > 0) {
          starIV.setVisibility(View.VISIBLE);
        }

        // note
        Note note = Configuration.findNoteByObjectIdTypeAndUserId(connRequest.getId(), 1, user.getId());
        // Notes are looked up with object type 1 for the current user; the note icon shows only
        // when the body is not empty.
        if (note != null && StringUtil.isNotEmpty(note.getBody())) {
          ImageView noticeIV = (ImageView) lineView.findViewById(R.id.contactListNoteIV);
          noticeIV.setVisibility(View.VISIBLE);
        }

        // name
        TextView nameTV = (TextView) lineView.findViewById(R.id.contactListTV);
        // The name is built as "First Last", plus ", Suffix" when a suffix is present.
        String contactName = connRequest.getFirstName() + " " + connRequest.getLastName();
        if (!StringUtil.isEmpty(connRequest.getSuffix())) {
          contactName += ", " + connRequest.getSuffix();
        }
        nameTV.setText(contactName);

        // credential
        TextView credentialTV = (TextView) lineView.findViewById(R.id.contactListOrgTV);
        // The second line reads organization, a dash, the localized "sent on" text and the
        // readable request time.
        credentialTV.setText(connRequest.getOrganization() + " - " + 
            I18nUtil.getStr(ContactListActivity.this, R.string.txt_SentOn) + " " + 
          TimeUtil.getReadableDate(connRequest.getRequestTime()));

        // callback for onClick 
        currentRow.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            Intent intent = new Intent();
            Attendee attendee = null;
            // For incoming requests the other party is the sender (fromUserId); for every other
            // tab it is the receiver (toUserId).
            if (connType == TYPE_INCOMING) {
              attendee = Configuration.loadAttendeeByUserId(connRequest.getFromUserId(), user.getId());
            }
            else {
              attendee = Configuration.loadAttendeeByUserId(connRequest.getToUserId(), user.getId());
            }
            intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
            intent.setClass(ContactListActivity.this, AttendeeDetailActivity.class);
            startActivity(intent);
          }
        });
        
        // add to row
        currentRow.addView(lineView);
        // add row to the table
        contactListTL.addView(currentRow);
      }
    }
  }

  /**
   * Draws one row per Contact with the same line layout as the request rows; the list must hold
   * only Contact objects, or the cast fails.
   */
  private void displayOneSection(TableLayout contactListTL, List list) {
    for (int j = 0; j < list.size(); j++) {
      final Contact contact = (Contact) list.get(j);
      TableRow currentRow = new TableRow(this);
      View lineView = getOneLineView();

      // icon
      if (contact.getPhoto() != null) {
        CustomNetworkImageView imageIV = (CustomNetworkImageView) lineView.findViewById(R.id.contactListIV);
        DataLoader.sGetNetworkImage(
            Constants.URL_PREFIX_FILE_USERPHOTO + contact.getId() + "&confid=" + conference.getId(),
            imageIV,
            R.drawable.unknown,
            ImageView.ScaleType.FIT_CENTER,
            contact.getPhoto(), 64, 80,
            null, null);
      }

      // star
      if (contact.getInterests() > 0) {
        ImageView starIV = (ImageView) lineView.findViewById(R.id.contactListStarIV);
        starIV.setVisibility(View.VISIBLE);
      }

      // note
      Note note = Configuration.findNoteByObjectIdTypeAndUserId(contact.getId(), 1, user.getId());
      if (note != null && StringUtil.isNotEmpty(note.getBody())) {
        ImageView noticeIV = (ImageView) lineView.findViewById(R.id.contactListNoteIV);
        noticeIV.setVisibility(View.VISIBLE);
      }

      // name
      TextView nameTV = (TextView) lineView.findViewById(R.id.contactListTV);
      // Unlike request rows, the name comes from the base activity's helper, and the second line
      // shows only the organization.
      nameTV.setText(this.getUserNameCredentials(contact));

      // credential
      TextView credentialTV = (TextView) lineView.findViewById(R.id.contactListOrgTV);
      credentialTV.setText(contact.getOrganization());

      // callback for onClick 
      currentRow.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Intent intent = new Intent();
          // The attendee is loaded by the contact's user id when the row is tapped, not when the
          // row is built.
          intent.putExtra("com.solnovik.confpal.c.activity.attendee", Configuration.loadAttendeeByUserId(contact.getUserId(), user.getId()));
          intent.setClass(ContactListActivity.this, AttendeeDetailActivity.class);
          startActivity(intent);
        }
      });
      
      // add to row
      currentRow.addView(lineView);
      // add row to the table
      contactListTL.addView(currentRow);
    }
  }

  protected View getOneLineView() {
    LayoutInflater mInflater = LayoutInflater.from(ContactListActivity.this);
    // The line is inflated with no parent, so its table-row layout params are set below; the cast
    // needs the layout's root to be a LinearLayout.
    View lineView = mInflater.inflate(R.layout.contact_list_line, null);
    TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
        TableRow.LayoutParams.WRAP_CONTENT, 1);
    LinearLayout ll = (LinearLayout) lineView;
    ll.setLayoutParams(layoutParam);
    return lineView;
  }

  /**
   * Please refer to: res/menu/contactlist_menu.xml 
   */
  // --- OPTIONS MENU ---
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.contactlist_menu, menu);

    // login item only when not logged in
    MenuItem loginItem = menu.findItem(R.id.action_login);
    int userId = user.getId();
    // The login item is shown only when the user id is 0 or less.
    if (userId > 0) {
      loginItem.setVisible(false);
    } else {
      loginItem.setVisible(true);
    }

    // Get the SearchView and set its query hint
    MenuItem searchItem = menu.findItem(R.id.action_search);
    SearchView searchView = (SearchView) searchItem.getActionView();
    // currentGroup starts at 0 and is set by generateView, so a menu built before the first load
    // finishes gets the contacts hint; group 1 gets the incoming hint, 2 the outgoing hint, and
    // any other value the attendees hint.
    if (currentGroup == NO_FOR_REQUEST) {
      searchView.setQueryHint(I18nUtil.getStr(ContactListActivity.this, R.string.action_search_contacts));
    }
    else {
      if (currentGroup == TYPE_INCOMING) {
        searchView.setQueryHint(I18nUtil.getStr(ContactListActivity.this, R.string.action_search_incoming_connections));
      }
      else if (currentGroup == TYPE_OUTGOING) {
        searchView.setQueryHint(I18nUtil.getStr(ContactListActivity.this, R.string.action_search_outgoing_connections));
      }
      else {
        searchView.setQueryHint(I18nUtil.getStr(ContactListActivity.this, R.string.action_search_attendees));
      }
    }
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      public boolean onQueryTextSubmit(String query) {
        // ---
        if (query.length() == 0) {
          return true;
        }
        // A query of only spaces trims to "", which skips the repeat check, clears
        // lastSearchString and leads to the no-input toast.
        query = query.trim();
        if (!query.equals("")) {
          if (query.equalsIgnoreCase(lastSearchString)) {
            return true;
          }
        }
        lastSearchString = query;

        // ---
        if (lastSearchString != null && lastSearchString.length() > 0) {
          // Matching is a case-insensitive substring test on first or last name, so "an" matches
          // both "Anna" and "Logan". Every stored object is cast to User, so contacts and requests
          // must both be User types.
          searchObjects.clear();
          String tmpSearch = lastSearchString.toLowerCase();
          if (lastDBObjects != null) {
            for (int i = 0; i < lastDBObjects.size(); i++) {
              User attendee = (User) lastDBObjects.get(i);
              if (("" + attendee.getFirstName()).toLowerCase().indexOf(tmpSearch) >= 0
                  || ("" + attendee.getLastName()).toLowerCase().indexOf(tmpSearch) >= 0) {
                searchObjects.add(attendee);
              }
            }
          }
          generateView(currentGroup);
        } else {
          Toast.makeText(ContactListActivity.this, I18nUtil.getStr(ContactListActivity.this, R.string.txt_TIPS_SEARCH_NO_INPUT),
              Toast.LENGTH_LONG).show();
        }
        return true;
      }

      public boolean onQueryTextChange(String query) {
        // Clearing the search text resets the filter and rebuilds the group from stored data;
        // other edits wait for a submit.
        if (query.length() == 0) {
          lastSearchString = "";
          generateView(currentGroup);
        }
        return true;
      }

    });

    MenuItem.OnActionExpandListener onActionExpandListener = new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        return true;
      }

      @Override
      public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
      }
    };

    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar actions click
    switch (item.getItemId()) {
    case R.id.action_search:
      // Returning true here leaves the search item to its SearchView.
      return true;
    case R.id.action_login:
      Intent intent = new Intent();
      // The redirect extra and the contacts tab are passed so that the login screen can return to
      // this list on the contacts tab.
      intent.putExtra("com.solnovik.confpal.c.activity.redirect", "contactListAction");
      intent.putExtra(TAB_PARAM, TYPE_CONTACTS);
      intent.setClass(this, LoginActivity.class);
      this.startActivity(intent);
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

}
