/*
 * Shows a list of conferences, chosen by an integer list type that onCreate reads from the
 * launching intent. onResume fills the shared datas list from Configuration and attaches the
 * adapter, but only while datas is still empty, so later resumes keep the rows already loaded. The
 * inner adapter reads datas by index to fill each row with a network logo, the name, a date range
 * and the city. Tapping a row passes that conference to the detail screen.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ConferenceListActivity extends BaseActivity {
  public static final String LOG_PREFIX_CONFPAL = "ConferenceListActivity";

  private ListView listView = null;
  private ConferenceLVAdapter adapter = null;

  List<Conference> datas = new ArrayList<Conference>();
  
  /**
   * Stays 0 unless the intent carries the list-type extra; onResume compares it against the
   * Constants list types.
   */
  private int listType = 0;
  

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    super.initialize(savedInstanceState, R.layout.conference_list, -1);
    
    listView = (ListView) findViewById(R.id.conferenceListView);
    
    if (actionBar != null) {
      actionBar.setTitle(this.getSwitchConfLabel());
    }

    // param
    listType = this.getIntent().getIntExtra("com.solnovik.confpal.c.activity.list_type", 0);

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onClickItem(position);
      }
    };
    
    // register a callback function to handle the selection of an item
    listView.setOnItemClickListener(onItemClickListener);
  }

  @Override
  public void onResume() {
    checkStatusResource();

    // An empty result leaves datas empty, so the next resume tries the load again and builds a new
    // adapter.
    if (datas.size() == 0) {
      // ACTIVE_CONFERENCE_LIST and any unlisted value load nothing, so the screen shows an empty
      // list.
      if (listType == Constants.NEW_CONFERENCE_LIST) {
        List<Conference> tmp = Configuration.findNewConferences();
        datas.addAll(tmp);
      }  
      else if (listType == Constants.OTHER_CONFERENCE_LIST) {
        List<Conference> tmp = Configuration.loadOtherConferences();
        datas.addAll(tmp);
      }
      else if (listType == Constants.ALL_CONFERENCE_LIST) {
        List<Conference> tmp = Configuration.findAllConferences();
        datas.addAll(tmp);
      }
      else if (listType == Constants.NEW_ACTIVE_CONFERENCE_LIST) {
        List<Conference> tmp = Configuration.findNewActiveConferences();
        datas.addAll(tmp);
      }
      
      // The adapter is built only after datas is filled, because its row count is fixed from the
      // list size at construction.
      adapter = new ConferenceLVAdapter(ConferenceListActivity.this, datas);
      listView.setAdapter(adapter);
    }
    
    super.onResume();
  }

  private void onClickItem(int position) {
    // The position indexes datas directly, which works because the adapter shows datas in the same
    // order.
    Conference conf = datas.get(position);
    
    Intent intent = new Intent();
    intent.putExtra("com.solnovik.confpal.c.activity.conference", conf);
    intent.setClass(ConferenceListActivity.this, ConferenceDetailActivity.class);
    startActivity(intent);
  }
  
  public class ConferenceLVAdapter extends MyBaseAdapter {
    public ConferenceLVAdapter(Context context, List<Conference> items) {
      // Only the count goes to the base class; rows are filled from the outer datas list, not from
      // items.
      super(context, items.size(), "conferences");
      this.setUseCachedView(false);
    }

    @Override
    protected View buildView(int i) {
      return inflater.inflate(R.layout.listview_conferences_item, null);
    }

    @Override
    protected void fillDataToView(View view, int i) {
      Conference item = datas.get(i);

      // logo
      CustomNetworkImageView logo = (CustomNetworkImageView) view.findViewById(R.id.conferenceListIV);
      // The image path joins the conference id with the URL-encoded logo name; the raw logo name
      // and the logo size are passed as well, and globe_logo is the fallback drawable.
      DataLoader.sGetNetworkImage(
              Constants.URL_PREFIX_FILE_IMAGES + item.getId() + "&name=" + StringUtil.encodeUTF8ForPath(item.getLogo()),
              logo,
              R.drawable.globe_logo,
              ImageView.ScaleType.FIT_XY,
              item.getLogo(), Constants.CONFERENCE_LOGO_WIDTH, Constants.CONFERENCE_LOGO_HEIGHT,
              null, null);

      // name
      TextView name = (TextView) view.findViewById(R.id.conferenceListNameTV);
      name.setText(item.getName());

      // date and place
      TextView dateAndPlace = (TextView) view.findViewById(R.id.conferenceListDetailTV);
      // The text is reset first because the code below uses append, which adds to whatever text
      // the view already holds.
      dateAndPlace.setText("");
      if (item.getNumDays() > 0) {
        dateAndPlace.append(TimeUtil.getDateStr(item.getFromDateDate()));
        dateAndPlace.append(" - ");
        // The end date passes numDays - 1 as the offset, so a one-day conference passes 0 and a
        // three-day one passes 2.
        dateAndPlace.append(TimeUtil.getDateStr(TimeUtil.getDate(item.getFromDateDate(), item.getNumDays() - 1)));
        dateAndPlace.append("\n");
      }
      // The city goes on its own line after the dates, or stands alone when numDays is 0 or less.
      if (StringUtil.isNotEmpty(item.getCity())) {
        dateAndPlace.append(item.getCity());
      }
    }

    @Override
    protected void customView(View view, int i) {}
  }

}
