/*
 * Lists conference meeting slots for the signed-in user, either across all exhibitors or for one
 * exhibitor passed in the intent, and lets the user book or cancel a slot. onCreate reads the
 * intent extras and sets the title, then calls display, which picks a completion method and calls
 * loadSlots to send an asynchronous GET carrying an optional action. The request listener receives
 * cached reflective Method handles for the completion and failure methods. Each completion method
 * stores the slots in datas and calls showScreen, which sets the summary text, an empty-state tip
 * or an email request button, and builds a fresh adapter. The adapter and the click handler read
 * datas together with exhibitor, isExhibitorStaff, exhibitorStaff and myMeetingSlot; the book and
 * cancel buttons call display again, so every change reloads the list from the server response.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MyMeetingActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "MyMeetingActivity";
    private ListView homeTocListView = null;
    private HomeTocLVAdapter adapter = null;
    List<Slot> datas = new ArrayList<Slot>();
    private Exhibitor exhibitor = null;
    /**
     * True only when an exhibitor extra is present and the user is staff for that exhibitor;
     * unlike exhibitorStaff, it is not read from the intent.
     */
    private boolean isExhibitorStaff = false;
    /**
     * Id of the slot in datas that the user reserved at this exhibitor, or -1 for none; showScreen
     * recomputes it on every load.
     */
    private int myMeetingSlot = -1;
    /**
     * Read from the intent; without an exhibitor it switches the screen to the team-meeting view,
     * which uses the booked-only completion method.
     */
    private boolean exhibitorStaff = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything below reads thisIntent and views from the layout, so it must not run when
        // initialization fails.
        if (!super.initialize(savedInstanceState, R.layout.my_meetings, -1))
            return;

        this.exhibitorStaff = thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.exhibitorstaff", false);

        // The title is decided in three steps and the last one wins: this default, then paramTitle
        // when paramForMy equals NO_FOR_MY, then the exhibitor-specific title when an exhibitor
        // extra exists.
        String t = !exhibitorStaff ? I18nUtil.getStr(this, R.string.txt_MyExhibitorMeetings) : I18nUtil.getStr(this, R.string.txt_MeetingWithMyTeam);

        if (paramTitle != null && paramForMy == NO_FOR_MY) {
            t = paramTitle;
        }

        Button myMeetingRequestBtn = (Button) findViewById(R.id.myMeetingRequestBtn);
        // showScreen later sets this button to GONE, or to VISIBLE when an exhibitor has no slots.
        myMeetingRequestBtn.setVisibility(View.INVISIBLE);

        // if not go from Exhibitors, it's global
        exhibitor = (Exhibitor) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor");

        isExhibitorStaff = false;
        if (exhibitor != null) {
            t = String.format(I18nUtil.getStr(this, R.string.txt_MeetingSlots), exhibitor.getName());
            isExhibitorStaff = Configuration.isExhibitorStaff(BaseActivity.user.getId(), exhibitor.getId());
        }

        if (actionBar != null) {
            actionBar.setTitle(t);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        homeTocListView = (ListView) this.findViewById(R.id.myMeetingListLV);

        // clickListener
        OnItemClickListener listClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                onClickItem(position);
            }

        };
        homeTocListView.setOnItemClickListener(listClickListener);

        try {
            // The action is "action=staff" for staff without an exhibitor, or for staff of the
            // given exhibitor, and null otherwise. For example, no exhibitor and no staff flag
            // gives null. A failed reflective lookup in display is only logged, and the list stays
            // empty.
            display(exhibitor == null && exhibitorStaff ? "action=staff" : !isExhibitorStaff ? null : "action=staff");
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "Exception in onCreate: " + e.getMessage() + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private static Method loadBookedSlotsCompletedMethod;

    /**
     * Looks up the method once and caches it in the static field. The lookup needs an exact match
     * on name and the single Object parameter, so renaming loadBookedSlotsCompleted or changing
     * its signature makes display throw NoSuchMethodException.
     */
    public static Method loadBookedSlotsCompletedMethod() throws NoSuchMethodException {
        if (loadBookedSlotsCompletedMethod != null)
            return loadBookedSlotsCompletedMethod;

        loadBookedSlotsCompletedMethod = MyMeetingActivity.class.getDeclaredMethod("loadBookedSlotsCompleted", new Class[] { Object.class });
        return loadBookedSlotsCompletedMethod;
    }

    private static Method loadSlotsFailedMethod;

    public static Method loadSlotsFailedMethod() throws NoSuchMethodException {
        if (loadSlotsFailedMethod != null)
            return loadSlotsFailedMethod;

        // The parameter type must be exactly ConfpalException for this lookup to find
        // loadSlotsFailed.
        loadSlotsFailedMethod = MyMeetingActivity.class.getDeclaredMethod("loadSlotsFailed", new Class[] { ConfpalException.class });
        return loadSlotsFailedMethod;
    }

    private static Method loadSlotsCompletedMethod;

    public static Method loadSlotsCompletedMethod() throws NoSuchMethodException {
        if (loadSlotsCompletedMethod != null)
            return loadSlotsCompletedMethod;

        loadSlotsCompletedMethod = MyMeetingActivity.class.getDeclaredMethod("loadSlotsCompleted", new Class[] { Object.class });
        return loadSlotsCompletedMethod;
    }

    /**
     * Used only by the staff view without an exhibitor. It keeps just the slots whose reserved
     * value is nonzero: with reserved values 0, 1 and 2 it keeps the last two. A null result
     * yields an empty list.
     */
    public void loadBookedSlotsCompleted(Object slotObjs) {
        List<Slot> selectedSlots = new ArrayList<Slot>();

        List<Slot> allSlots = (List<Slot>) slotObjs;
        if (allSlots != null)
            for (int i = 0; i < allSlots.size(); i++) {
                Slot aSlot = allSlots.get(i);
                if (aSlot.getReserved() != 0) {
                    selectedSlots.add(aSlot);
                }
            }

        datas = selectedSlots;

        showScreen();
    }

    public void loadSlotsCompleted(Object slotObjs) {
        List<Slot> slots = new ArrayList<Slot>();

        slots = (List<Slot>) slotObjs;
        // A null result becomes an empty list, so showScreen can call size() and iterate without a
        // null check.
        if (slots == null)
            slots = new ArrayList<Slot>();

        datas = slots;

        showScreen();
    }

    private void showScreen() {
        // The reset drops an id left from an earlier load. If several slots report isReservedByMe,
        // the last one in datas wins.
        myMeetingSlot = -1; // set to invalid value first.

        if (exhibitor != null) {
            // for me, find which meeting slot I've got already
            for (Slot s : datas) {
                if (s.isReservedByMe()) {
                    myMeetingSlot = s.getId();
                }
            }
        }

        final TextView tip = (TextView) findViewById(R.id.tipTV);
        final View wholeLL = findViewById(R.id.myMeetingLL);
        final TextView myMeetingsInfo = (TextView) findViewById(R.id.myMeetingsInfo);
        final Button myMeetingRequestBtn = (Button) findViewById(R.id.myMeetingRequestBtn);
        tip.setVisibility(View.GONE);
        wholeLL.setVisibility(View.VISIBLE);
        myMeetingRequestBtn.setVisibility(View.GONE);

        // This default stays visible only when an exhibitor has no slots; every other branch
        // either replaces it or hides the panel.
        myMeetingsInfo.setText(I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_MeetingSlotNotAvailable));

        if (exhibitor == null) {
            // my meetings
            if (datas.size() == 0) { // show tips and no slot
                tip.setVisibility(View.VISIBLE);

                // Returning here skips setAdapter, so the previous adapter stays attached but
                // hidden. If the config text is null, the tip keeps whatever text it had.
                wholeLL.setVisibility(View.GONE);

                String txt = null;
                if (exhibitorStaff) {
                    txt = Configuration.findStringConfigByKey("MeetingswithMyTeamIntro");
                } else {
                    txt = Configuration.findStringConfigByKey("MyExhibitorMeetingsIntro");
                }
                if (txt != null) {
                    tip.setText(Html.fromHtml(txt, getImageGetter(), null));
                }

                return;
            } else {
                myMeetingsInfo.setText(String.format(I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_TotalMeetingReservations), datas.size()));
            }
        } else {
            // the exhibitor's slots
            if (datas.size() == 0) { // show 'request meeting' if none
                // Returning here also skips building a new adapter. The click listener below reads
                // exhibitor, conference and user when the click happens.
                myMeetingRequestBtn.setVisibility(View.VISIBLE);
                myMeetingRequestBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        email.setType("text/html");

                        User contactUser = Configuration.findUserById(exhibitor.getContactUserId());
                        // When the contact user is missing or has no email, the recipient falls
                        // back to an empty address.
                        email.putExtra(Intent.EXTRA_EMAIL, new String[] { contactUser != null && StringUtil.isNotEmpty(contactUser.getEmail()) ? contactUser.getEmail() : "" });
                        email.putExtra(Intent.EXTRA_SUBJECT, I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_MeetingRequest));
                        String notice = null;
                        notice = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_NoMeetingSlotsEmail);
                        // The string's placeholders 0 to 3 receive the exhibitor name, the
                        // conference name, and the user's first and last names.
                        notice = MessageFormat.format(notice, exhibitor.getName(), conference.getName(), user.getFirstName(), user.getLastName());

                        // Newlines become <br> because Html.fromHtml treats plain newlines as
                        // whitespace.
                        Spanned body = Html.fromHtml(notice.replaceAll("\n", "<br>"));

                        email.putExtra(Intent.EXTRA_TEXT, body);
                        startActivity(Intent.createChooser(email, I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_SendEmail)));
                    }
                });

                return;
            } else {
                int total = 0;
                int booked = 0;
                for (Slot s : datas) {
                    // Here reserved counts bookings per slot. For example, slots with (resources
                    // 3, reserved 1) and (resources 2, reserved 2) give total 5, booked 3 and 2
                    // free.
                    total += s.getResources();
                    booked += s.getReserved();
                }

                myMeetingsInfo.setText(MessageFormat.format(I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_SlotsNum), total, booked, total - booked));
            }
        }

        // A new adapter is needed on every load because the adapter fixes its row count from the
        // list size at construction.
        adapter = new HomeTocLVAdapter(this, datas);
        homeTocListView.setAdapter(adapter);
    }

    public void loadSlotsFailed(ConfpalException exception) {
        // This method serves both completion paths, although the log text names only the
        // booked-slots load.
        Log.e(LOG_PREFIX_CONFPAL, "loadBookedSlotsFailed: " + exception.getMessage());
        // datas keeps the slots the list shows, so after a failure the list stays as it was until
        // a new load succeeds.

        return;
    }

    private void loadSlots(int exhibitorId, String action, Method loadSlotsCompleted, Method loadSlotsFailed) {
        String url = Constants.URL_PREFIX_SLOTS + conference.getId();
        if (action != null) {
            // An action such as "action=reserve&slotid=7" is appended after an ampersand, so it
            // becomes part of the query string.
            url += "&" + action;
        }

        ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod<Slot>(this, 1, "slots", Slot.class, -1, loadSlotsCompleted, loadSlotsFailed);

        ConfpalParameters parameters = new ConfpalParameters();
        // exhid is 0 when no exhibitor was passed; userid is sent as a string.
        parameters.add("exhid", exhibitorId);
        parameters.add("userid", "" + user.getId());

        AsyncRunner.request(2, url, parameters, "GET", listener);
    }

    private void display(String action) throws Exception {
        // Only staff without an exhibitor get the reserved-only filter; every other view shows the
        // full slot list.
        if (exhibitor == null && exhibitorStaff) {
            // staff
            loadSlots(0, action, loadBookedSlotsCompletedMethod(), loadSlotsFailedMethod());
        } else {
            loadSlots(exhibitor != null ? exhibitor.getId() : 0, action, loadSlotsCompletedMethod(), loadSlotsFailedMethod());
        }
    }

    public class HomeTocLVAdapter extends MyBaseAdapter {
        public HomeTocLVAdapter(Context context, List<Slot> feeds) {
            // The row count is fixed here, while rows read the outer datas list directly, so datas
            // must not change size unless a new adapter replaces this one.
            super(context, feeds.size(), "MyMeetingsT");

            super.setUseCachedView(false);// Here should NOT cache it!
        }

        @Override
        protected View buildView(int listIndex) {
            return inflater.inflate(R.layout.listview_mymeetings_item, null);
        }

        @Override
        protected void fillDataToView(View view, int listIndex) {
            final Slot data = datas.get(listIndex);

            String str = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Slots);
            // Uses the singular label when resources is 0 or 1.
            if (data.getResources() < 2) {
                str = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Slot);
            }
            String available = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Available);
            String exhName = "";
            // The exhibitor name is shown only in lists that span exhibitors, where rows can
            // belong to different exhibitors.
            if (exhibitor == null) {
                exhName = data.getExhibitorName() + ", ";
            }

            String dt = getTimeStr(data);

            final TextView numL = (TextView) view.findViewById(R.id.mymeetingItemInfoLeftTV);
            numL.setText("");

            // For example, time "10:00", location "Hall A", 3 resources and 1 reserved give
            // "<b>10:00</b><br>Hall A<br>3 Slots, 2 Available" once newlines are replaced.
            String strInfo = String.format("<b>%s</b>\n%s%s\n%d %s, %d %s", dt, exhName, data.getLocation(), data.getResources(), str, data.getResources() - data.getReserved(), available);
            String strMeetingInfo = String.format("<b>%s</b>\n%s%s", dt, exhName, data.getLocation());

            // && binds tighter than ||. The short form without counts applies to the personal
            // list, and to the user's own slot when they view an exhibitor they are not staff for.
            if (exhibitor == null && !exhibitorStaff || (exhibitor != null && !isExhibitorStaff && data.getId() == myMeetingSlot)) {
                numL.append(Html.fromHtml(strMeetingInfo.replaceAll("\n", "<br>")));
            } else {
                numL.append(Html.fromHtml(strInfo.replaceAll("\n", "<br>")));
            }

            final TextView numR = (TextView) view.findViewById(R.id.mymeetingItemNumRightTV);
            final Button bookBtn = (Button) view.findViewById(R.id.myMeetingBookBtn);
            final Button cancelBtn = (Button) view.findViewById(R.id.myMeetingCancelBtn);
            // All three start hidden and the background is reset, and the branches below reveal
            // only what applies to this row.
            numR.setVisibility(View.GONE);
            bookBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);

            view.setBackgroundColor(Color.TRANSPARENT);

            // Staff see a reserved/resources ratio. The row is green when the slot is full and
            // yellow otherwise, and the trailing marker goes with the tap that opens the attendee
            // list in onClickItem.
            if (isExhibitorStaff || exhibitorStaff) {
                numR.setVisibility(View.VISIBLE);
                numR.setText("");

                String reserved = data.getReserved() + "/" + data.getResources();

                if (data.getReserved() == data.getResources()) {
                    view.setBackgroundColor(Color.GREEN);
                    reserved += " >";
                } else {
                    view.setBackgroundColor(Color.YELLOW);
                    reserved += " >";
                }
                numR.append(Html.fromHtml(reserved));
            } else if (exhibitor == null && !exhibitorStaff || (exhibitor != null && data.getId() == myMeetingSlot)) {// my meeting in progress
                if (data.getReserved() == 1) { // booked
                    cancelBtn.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(Color.YELLOW);

                    cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Cancelling reloads through display. The server response replaces
                                // datas, and showScreen rebuilds the list.
                                display(String.format("action=cancel&slotid=%d", data.getId()));
                            } catch (Exception e) {
                                Log.e("MyBaseAdapter", "display exception: " + e.getMessage());
                            }
                        }
                    });
                } else if (data.getReserved() == 2) { // completed
                    numR.setVisibility(View.VISIBLE);
                    numR.setText(I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Completed));
                    view.setBackgroundColor(Color.GREEN);
                } else if (data.getReserved() != 0) { // an error happend
                    Log.e("MyBaseAdapter", "Invalid reserved code: " + data.getReserved() + " for slot: " + data.getId());
                }
            } else if (data.isBookable() && data.getReserved() < data.getResources()) {
                // available, show book
                bookBtn.setVisibility(View.VISIBLE);
                bookBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            display(String.format("action=reserve&slotid=%d", data.getId()));
                        } catch (Exception e) {
                            Log.e("MyBaseAdapter", "display exception: " + e.getMessage());
                        }
                    }
                });
            } else { // not bookable, gray out
                // Rows that are not bookable or are full use the gray resource color and get no
                // button.
                view.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayMore));
            }
        }

        @Override
        protected void customView(View view, int listIndex) {

        }
    }

    private void onClickItem(int position) {
        // Only staff views react to taps, and only for slots with at least one reservation; other
        // taps are ignored.
        Slot slot = datas.get(position);
        // for one slot, show all attendees reserved.
        if (isExhibitorStaff || (exhibitor == null && exhibitorStaff)) {
            if (slot.getReserved() > 0) {
                Intent myIntent = new Intent();
                myIntent.putExtra("com.solnovik.confpal.c.activity.slot", slot);
                myIntent.setClass(MyMeetingActivity.this, ReservedAttendeesActivity.class);
                startActivity(myIntent);
            }
            return;
        }

    }
}
