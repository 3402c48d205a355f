/*
 * Shows one conference passed in as a serialized intent extra: logo, name, date range and venue,
 * plus a button that logs the switch and calls switchConf. If the extra is missing, the layout
 * stays unfilled and no button handler is set.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

/**
 * shows the details of a conference and lets the user switch to it.
 */
public class ConferenceDetailActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "ConferenceDetailActivity";



	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		super.initialize(icicle, R.layout.conference_detail, -1);

		final Conference data = (Conference) getIntent().getSerializableExtra("com.solnovik.confpal.c.activity.conference");

		if (data != null) {

			if (actionBar != null) {
				actionBar.setTitle(data.getName());
			}
			
			final CustomNetworkImageView networkImageView = (CustomNetworkImageView) findViewById(R.id.conferenceDetailIV);			
			// The logo is fetched by conference id and UTF-8 encoded logo name at the fixed logo
			// size, with the globe image as placeholder.
			DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES + data.getId() + "&name="+ StringUtil.encodeUTF8ForPath(data.getLogo()), networkImageView , R.drawable.globe_logo, ImageView.ScaleType.FIT_XY,data.getLogo(),Constants.CONFERENCE_LOGO_WIDTH,Constants.CONFERENCE_LOGO_HEIGHT,null,null);
			
			
			final TextView nameText = (TextView) findViewById(R.id.conferenceDetailNameTV);
			nameText.setText(data.getName());
			
			final TextView detailsText = (TextView) findViewById(R.id.conferenceDetailDetailTV);
			detailsText.setText("");
			// With zero or fewer days the date line is left out; otherwise numDays − 1 is passed
			// to TimeUtil.getDate, e.g. a 3-day conference passes 2.
			if(data.getNumDays() > 0) {
				detailsText.append(TimeUtil.getDateStr(data.getFromDateDate()));
				detailsText.append(" - ");
				detailsText.append(TimeUtil.getDateStr(TimeUtil.getDate(data.getFromDateDate(), data.getNumDays()- 1)));
				detailsText.append("\n");				
			}
			detailsText.append(data.getConventionCenter());
			// The city is appended after a comma only when it is present, so the text never ends
			// in a bare comma.
			if(StringUtil.isNotEmpty(data.getCity())) {
				detailsText.append(", " + data.getCity());
			}
			final TextView confTitle = (TextView) findViewById(R.id.conferenceDetailName2TV);
			confTitle.setText(data.getName());
			confTitle.setVisibility(View.GONE);
			final Button loadBtn = (Button) findViewById(R.id.conferenceDetailLoadBtn);
			// With no conference loaded (null or id 0) the button reads Load; otherwise it keeps
			// the layout's text.
			if(conference==null||(conference!=null&&conference.getId()==0)){
				loadBtn.setText(I18nUtil.getStr(this,R.string.txt_Load));
			}
			loadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					//log switching conf
					Configuration.logAction("switch conference", ""+data.getId(), ""+data.getCid(),getDeviceInfo());
					switchConf(data);
				}
			});
		}
	}

}
