/*
 * Shows a vertical list of attendees, with photo, name, titles and bio on each row. onCreate takes
 * an optional title and group id from the intent. It loads the attendees badged with that group
 * id, or the keynote speakers when none is given. generateView then adds one table row per
 * attendee in list order, and tapping a row opens that attendee's detail screen.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class HomeDetailKeynoteSpeakersActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "HomeDetailKeynote";

    private List<Attendee> keynoteSpeakers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initialize(savedInstanceState, R.layout.home_keynote_speakers, R.string.title_home_keynote_speakers);

        // Both stay null when there is no intent, which leads to the default title and the keynote
        // speaker list.
        String title = null;
        String groupId = null;
        if (thisIntent != null) {
            title = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
            groupId = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.content");
        }

        if (StringUtil.isNotEmpty(title)) {
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }

        // A non-empty "content" extra is treated as a group id and selects the badged attendees
        // for the current user; otherwise the keynote speakers are loaded.
        if (StringUtil.isNotEmpty(groupId)) {
            keynoteSpeakers = Configuration.loadBadgedAttendees(groupId, user.getId());
        } else {
            keynoteSpeakers = Configuration.loadKeynoteSpeakers();
        }
        generateView();

    }

    /**
     * Appends rows to the existing table without clearing it first, so it is meant to run once per
     * screen.
     */
    private void generateView() {

        TableLayout tl = findViewById(R.id.homeKeynoteSpeakersView);

        int length = keynoteSpeakers.size();

        for (int i = 0; i < length; i++) {

            final Attendee keynoteSpeaker = keynoteSpeakers.get(i);

            TableRow tr = new TableRow(this);
            TableRow.LayoutParams param = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT
                    , TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

            View v = LayoutInflater.from(this).inflate(R.layout.home_keynote_speakers_line, null);
            LinearLayout ll = (LinearLayout) v;
            ll.setLayoutParams(param);

            CustomNetworkImageView homePictureIV = v
                    .findViewById(R.id.homeKeynoteSpeakersIV);
            // The photo URL is built from the user-photo prefix, the attendee's user id and
            // "&confid=" with the conference id. The unknown drawable is passed as the fallback
            // image.
            DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO + keynoteSpeaker.getUserId()
                            + "&confid=" + conference.getId(), homePictureIV
                    , R.drawable.unknown, ImageView.ScaleType.FIT_CENTER, keynoteSpeaker.getPhoto(), Constants.SPEAKER_PHOTO_WIDTH, Constants.SPEAKER_PHOTO_HEIGHT, null, null);

            // set the name

            String name = keynoteSpeaker.getFirstName() + " " + keynoteSpeaker.getLastName();
            TextView keynoteSpeakersTV = v.findViewById(R.id.homeKeynoteSpeakersTV);
            keynoteSpeakersTV.setText(name);
            keynoteSpeakersTV = v.findViewById(R.id.homeKeynoteSpeakersTV2);
            keynoteSpeakersTV.setText(this.getUserTitles(keynoteSpeaker));

            keynoteSpeakersTV = v.findViewById(R.id.homeKeynoteSpeakersTV3);
            // HTML bios are trimmed and rendered as formatted text; any other bio is shown as is.
            if (StringUtil.isHtml(keynoteSpeaker.getBio())) {
                keynoteSpeakersTV.setText(Html.fromHtml(StringUtil.myTrim(keynoteSpeaker.getBio())));
            } else {
                keynoteSpeakersTV.setText(keynoteSpeaker.getBio());
            }
            // Clicks are attached to the row, and the final local captures this attendee for the
            // detail screen's intent extra.
            tr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent nextActivityIntent = new Intent();
                    nextActivityIntent.putExtra("com.solnovik.confpal.c.activity.attendee", keynoteSpeaker);
                    nextActivityIntent.setClass(HomeDetailKeynoteSpeakersActivity.this, AttendeeDetailActivity.class);
                    startActivity(nextActivityIntent);
                }
            });

            tr.addView(v);

            tl.addView(tr);
        }

    }

}
