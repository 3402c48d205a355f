/*
 * Lists the reservations for one time slot, lets the user open an attendee's details, view
 * reservation times, and mark a reservation complete. The slot comes from the launching intent,
 * and generateView fetches reservations through DataLoader, passing an optional query string. Each
 * successful response refills datas and installs a new ProgramLVAdapter, whose fillDataToView
 * reads datas by position. Marking a reservation complete reuses generateView with a query, so the
 * list is redrawn from the response of that same request.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Reservation;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReservedAttendeesActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ReservedAttendees";

    private ListView reservedAttendeesLV = null;
    private ProgramLVAdapter adapter = null;
    /**
     * Shared by the adapter and the click handler; each row's position indexes into it.
     */
    List<Reservation> datas = new ArrayList<Reservation>();
    private Slot slot = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.reserved_attendees, -1);

        slot = (Slot) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.slot");
        // Without a slot there is no id to load reservations for, so the screen stays empty and no
        // list listener is set.
        if (slot == null) {
            return;
        }

        if (actionBar != null) {
            actionBar.setTitle(getTimeStr(slot));
        }

        reservedAttendeesLV = (ListView) findViewById(R.id.reservedAttendeesLV);

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onClickItem(position);
            }
        };
        reservedAttendeesLV.setOnItemClickListener(onItemClickListener);

        // A null query asks only for the current reservations, with no action attached.
        generateView(null);

    }

    @Override
    public void onResume() {
        super.checkStatusResource();
        super.onResume();
    }

    protected void generateView(String query) {
        // Cleared only when the response arrives, so the existing adapter keeps its rows while
        // the request runs or when it fails.
        DataLoader.sloadReservations(slot.getId(), query,
                new Response.Listener<List>() {
                    @Override
                    public void onResponse(List response) {
                        if (response != null) {
                            datas.clear();
                            datas.addAll(response);

                            // A new adapter is built for each response because ProgramLVAdapter
                            // passes the row count to its base class once, at construction, so
                            // reusing the old adapter would keep the old count.
                            adapter = new ProgramLVAdapter(
                                    ReservedAttendeesActivity.this, datas);
                            reservedAttendeesLV.setAdapter(adapter);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG_PREFIX_CONFPAL, "sloadReservations: " + error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Opens the attendee detail screen for the tapped row; rows without an attendee do nothing.
     */
    private void onClickItem(int whichItem) {
        Reservation r = datas.get(whichItem);

        if (r.getAttendee() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("com.solnovik.confpal.c.activity.attendee", r.getAttendee());
        intent.setClass(ReservedAttendeesActivity.this, AttendeeDetailActivity.class);
        startActivity(intent);
    }

    public class ProgramLVAdapter extends MyBaseAdapter {
        public ProgramLVAdapter(Context context, List<Reservation> datas) {
            // The count is read once from the list as it is now, so this adapter matches only the
            // data it was built with.
            super(context, datas.size(), "reserved");
            // Rows are not cached by the base adapter, so buildView and fillDataToView run for
            // each row as it is shown.
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            return inflater.inflate(R.layout.listview_reserved_item, null);
        }

        @Override
        protected void customView(View view, int position) {

        }

        @Override
        protected void fillDataToView(View view, int position) {
            final Reservation data = ReservedAttendeesActivity.this.datas.get(position);

            if (data.getAttendee() != null) {
                TextView reservedItemInfoTV = (TextView) view
                        .findViewById(R.id.reservedItemInfoTV);
                reservedItemInfoTV.setText("");
                // The text is cleared first and then appended to, so the name comes first in bold
                // and the optional address follows.
                reservedItemInfoTV.append(Html.fromHtml("<b>"+ getUserNameCredentials(data.getAttendee()) + "</b>"));
                if (Configuration.findBoolConfigByKey("displayAttendeeAddr")) {
                    String addr = StringUtil.getHalfFullAddress(data.getAttendee().getAddrCity(),
                            data.getAttendee().getAddrState(), data.getAttendee().getAddrCountry());
                    // The line break is added only when there is an address, so an empty address
                    // adds no blank line under the name.
                    if (addr != null && addr.length() > 0) {
                        addr = "<br>" + addr;
                    }
                    reservedItemInfoTV.append(Html.fromHtml(addr));
                }

                // The row itself opens the attendee detail, so rows with an attendee are handled
                // here as well as through onClickItem.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("com.solnovik.confpal.c.activity.attendee", data.getAttendee());
                        intent.setClass(ReservedAttendeesActivity.this, AttendeeDetailActivity.class);
                        startActivity(intent);
                    }
                });
            }

            Button reservedItemInfoBtn = (Button) view.findViewById(R.id.reservedItemInfoBtn);
            Button reservedItemCompleteBtn = (Button) view.findViewById(R.id.reservedItemCompleteBtn);

            // Shown by default so that only a completed reservation (status 2) hides it below.
            reservedItemCompleteBtn.setVisibility(View.VISIBLE);
            reservedItemInfoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String docText = I18nUtil.getStr(ReservedAttendeesActivity.this, R.string.txt_ReservedAt)
                            + " " + data.getReserveTime();
                    // Status 2 is the completed state in this screen, where the dialog also shows
                    // the completion time and the row is drawn green.
                    if (data.getStatus() == 2) {
                        docText += "\n"
                                + I18nUtil.getStr(ReservedAttendeesActivity.this, R.string.txt_CompletedAt) + " "
                                + data.getCompletionTime();
                    }
                    baseTips.setTitle(data.getAttendee() != null ? BaseActivity.getUserFullName(data.getAttendee()) : "");
                    baseTips.setMessage(docText);
                    baseTips.show();
                }
            });

            if (data.getStatus() == 2) {
                reservedItemCompleteBtn.setVisibility(View.GONE);
                view.setBackgroundColor(Color.GREEN);
            } else {
                reservedItemCompleteBtn
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the completion through the same load request, carrying the
                                // reservation id and the current user id in the query, and the
                                // response replaces the whole list.
                                generateView(String.format(
                                        "action=complete&resid=%d&userid=%d",
                                        data.getId(), user.getId()));
                            }
                        });
            }
        }
    }

}
