/*
 * Renders one day of conference sessions as rows of a TableLayout, for a track (displayType 1), a
 * category (displayType 2) or a poster board (displayType 5). onCreateView copies the fragment
 * arguments into fields and calls generateView. generateView derives the day from the conference
 * start date, loads time periods and sessions, and adds one grey header row per time period, each
 * followed by the rows built by displayOneSection. These steps read the static
 * BaseActivity.conference and BaseActivity.user. Tapping a session row opens
 * ProgramDetailActivity, and the host activity must implement OnFragmentInteractionListener or
 * onAttach throws.
 */
package com.solnovik.confpal.c.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solnovik.confpal.c.CachedDatas;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.ProgramDetailActivity;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.TimePeriod;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProgramListFragment extends Fragment {
   private static final String LOG_PREFIX_CONFPAL = "ProgramListFragment";
    /**
     * Host activity, set in onAttach and cleared in onDetach; it is null while detached, which
     * onButtonPressed checks before use.
     */
    private OnFragmentInteractionListener mListener;
    public View sessionLineClickedView = null;
    /**
     * Day offset most recently passed to generateView.
     */
    int currentDate = 0;

    /**
     * Filled from the arguments in onCreateView and copied into every detail intent. A missing
     * argument leaves -1, and a value of 0 or less is logged as "0".
     */
    private int trackId = 0;
    private int categoryId = 0;
    /**
     * Selects the branch in generateView: 1 for track, 2 for category, 5 for poster board. Any
     * other value, including the -1 default, leaves the table empty.
     */
    private int displayType = -1;
    private String name = null;
    /**
     * Day being shown, computed in generateView as the conference start plus the day offset. It is
     * null until then and is passed to the detail screen.
     */
    private Date selectedDate = null;

    /**
     * Keys written by newInstance. onCreateView reads none of these; it reads the
     * com.solnovik.confpal.c.activity.* keys, and each of those falls back to -1 when absent.
     */
    private static final String ARG_PARAM1 = "dateDiff";
    private static final String ARG_PARAM2 = "searchString";
    private static final String ARG_PARAM3 = "intent";

    public ProgramListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the three values as fragment arguments so they survive re-creation of the fragment;
     * dateDiff and searchString go in as strings.
     */
    public static ProgramListFragment newInstance(String dateDiff, String searchString, Serializable intent) {
        ProgramListFragment fragment = new ProgramListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, dateDiff);
        args.putString(ARG_PARAM2, searchString);
        args.putSerializable(ARG_PARAM3, intent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() must be non-null here. Each int falls back to -1 when its key is absent,
        // and name falls back to null.
        trackId = getArguments().getInt("com.solnovik.confpal.c.activity.trackId", -1);
        categoryId = getArguments().getInt("com.solnovik.confpal.c.activity.categoryId", -1);
        name = getArguments().getString("com.solnovik.confpal.c.activity.name");
        displayType = getArguments().getInt("com.solnovik.confpal.c.activity.displayType", -1);
        int dateDiff = getArguments().getInt("com.solnovik.confpal.c.activity.dateDiff", -1);

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.program_list_fragment, container, false);
        generateView(dateDiff, v);

        return v;
    }

    private void generateView(int dateDiff, View v) {
        currentDate = dateDiff;
        TableLayout programTable = (TableLayout) v.findViewById(R.id.programListTL);
        // The table is cleared before the conference check, so without conference data it stays
        // empty and only the toast is shown.
        programTable.removeAllViews();
        LinearLayout currentLine = new LinearLayout(getActivity());
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        tableRowParams.setMargins(1, 20, 1, 20);
        currentLine.setLayoutParams(tableRowParams);
        currentLine.setGravity(Gravity.CENTER);


        // Without loaded conference data there is no start date to offset from, so the method
        // shows a short toast and stops.
        if (BaseActivity.conference == null) {
            Toast.makeText(this.getActivity(), I18nUtil.getStr(getActivity(), R.string.txt_NoConferenceData), Toast.LENGTH_SHORT).show();
            return;
        } else {
            this.selectedDate = TimeUtil.addDays(BaseActivity.conference.getFromDateDate(), dateDiff);
            // The cache key joins trackId and the date string with an underscore; for example,
            // track 3 gives "3_" followed by the date. The category view also uses this
            // trackId-based key.
            String sessionListMapKey = trackId + "_" + TimeUtil.getDateStr(selectedDate);
            Map<Integer, List<Session>> sessionListMap = CachedDatas.sessionListMapss.get(sessionListMapKey);
            List<TimePeriod> timePeriodList = null;
            // Track view: time periods are always loaded fresh, and sessions are loaded for the
            // track and the current user only when the cache has no map for this key.
            if (displayType == 1) {
                timePeriodList = Configuration.loadTimePeriodsForDate(selectedDate, trackId);
                if (sessionListMap == null) {
                    sessionListMap = Configuration.loadSessionsByDate(selectedDate, trackId, null,
                            BaseActivity.user.getId());
                }
                if (trackId > 0)
                    Configuration.logAction("track list", "" + trackId, name + "-" + TimeUtil.getDateStr(selectedDate), BaseActivity.getDeviceInfo());
                else
                    Configuration.logAction("track list", "0", name + "-" + TimeUtil.getDateStr(selectedDate), BaseActivity.getDeviceInfo());

            } else if (displayType == 2) {
                // Category view mirrors the track view using categoryId, but a cache hit still
                // comes from the trackId-based key built above.
                timePeriodList = Configuration.loadTimePeriodsForDateCategoryId(selectedDate, categoryId);
                if (sessionListMap == null) {
                    sessionListMap = Configuration.loadSessionsByDateCategoryId(selectedDate, categoryId,
                            null, BaseActivity.user.getId());
                }
                if (categoryId > 0)
                    Configuration.logAction("category list", "" + categoryId, name + "-" + TimeUtil.getDateStr(selectedDate), BaseActivity.getDeviceInfo());
                else
                    Configuration.logAction("category list", "0", name + "-" + TimeUtil.getDateStr(selectedDate), BaseActivity.getDeviceInfo());
            }

        // timePeriodList stays null for display types other than 1 and 2, which sends them to the
        // poster-board check instead.
        if (timePeriodList != null) {
            // An empty list produces a single grey row with the no-sessions message instead of any
            // session rows.
            if (timePeriodList.size() == 0) {
                TableRow timeRow = new TableRow(getActivity());
                TextView timeView = new TextView(getActivity());
                TableRow.LayoutParams timeParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                timeParams.setMargins(0, 0, 0, 1);
                timeView.setLayoutParams(timeParams);
                timeView.setTextColor(Color.BLACK);
                String contentStr = " " + I18nUtil.getStr(getActivity(), R.string.txt_no_sessions_for_this_day);
                timeView.setText(contentStr);
                timeView.setBackgroundColor(getActivity().getResources().getColor(R.color.tsdarkgray));
                timeRow.addView(timeView);
                programTable.addView(timeRow);
            } else {
                for (int i = 0; i < timePeriodList.size(); i++) {
                    TimePeriod tp = timePeriodList.get(i);
                    // Sessions are looked up by a key built from the period's start and end times,
                    // so the map must use the same StringUtil.getTimeKey form. A period with no
                    // entry yields null and gets no session rows.
                    List<Session> sessionList = sessionListMap.get(StringUtil.getTimeKey(tp.getStartTime(), tp.getEndTime()));
                    TableRow timeRow = new TableRow(getActivity());
                    TextView timeView = new TextView(getActivity());
                    TableRow.LayoutParams timeParams = new TableRow.LayoutParams(
                            TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    // A 1-pixel bottom margin is added only when no session rows will follow this
                    // header.
                    timeParams.setMargins(0, 0, 0, (sessionList == null) ? 1 : 0);
                    timeView.setLayoutParams(timeParams);
                    timeView.setTextColor(Color.BLACK);
                    // The header text is a leading space, the start and end times joined by " - ",
                    // two spaces, then the readable form of the selected date.
                    String contentStr = " " + TimeUtil.getStringForTime(tp.getStartTime()) + " - "
                            + TimeUtil.getStringForTime(tp.getEndTime()) + "  " + TimeUtil.getReadableDateMonth(TimeUtil.getDateStr(selectedDate));
                    timeView.setText(contentStr);
                    timeView.setBackgroundColor(getActivity().getResources().getColor(R.color.tsdarkgray));

                    timeRow.addView(timeView);
                    programTable.addView(timeRow);

                    // This period's session rows are appended directly under its header;
                    // displayTrack false makes each row show the location.
                    displayOneSection(programTable, sessionList, dateDiff, false);
                }
            }
        } else if (displayType == 5) {
            // Poster-board sessions are loaded by track and user without a date. The log entry
            // uses the bare name rather than name plus date.
            List<Session> sessionList = Configuration.loadPosterBoardSessions(trackId, BaseActivity.user.getId());
            Configuration.logAction("track list", "" + trackId, name, BaseActivity.getDeviceInfo());
            displayOneSection(programTable, sessionList, dateDiff, false);
        }
        }
    }

    /**
     * Appends one clickable row per session to programTable, in list order; a null list adds
     * nothing. When displayTrack is true, the second text shows two lines of date info; otherwise
     * it shows one line with the session location.
     */
    private void displayOneSection(TableLayout programTable, List<Session> sessionList, int dateDiff, boolean displayTrack) {
        if (sessionList == null)
            return;

        for (int i = 0; i < sessionList.size(); i++) {
            final Session program = sessionList.get(i);

            TableRow speakerRow = new TableRow(getActivity());
            TableRow.LayoutParams speakerRowParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            // The layout is inflated with no parent, so it carries no row layout params of its
            // own; the params set on the next line take effect instead.
            LinearLayout line = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.program_list_line, null);
            line.setLayoutParams(speakerRowParams);
            // The row background comes from the session's own colour value, converted by
            // StringUtil.
            line.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));
            TextView contentTV = (TextView) line.findViewById(R.id.programListContentTV);
            String contentStr = program.getName();
            contentTV.setText(contentStr);

            TextView addrTV = (TextView) line.findViewById(R.id.programListAddrTV);
            if (displayTrack) {
                addrTV.setLines(2);
                addrTV.setText(BaseActivity.getSessionDateInfo(program, 1));
            } else {
                addrTV.setLines(1);
                addrTV.setText(BaseActivity.getSessionLocation(program));
            }

            // interest bit 4: checked in, bit 2: in schedule
            if ((program.getInterests() & 4) > 0) {
                ImageView checkedIn = (ImageView) line.findViewById(R.id.programListCheckedInIV);
                checkedIn.setVisibility(View.VISIBLE);
            }
            // The two bits are tested independently. For example, interests 6 shows both icons,
            // while 2 shows only the schedule icon.
            if ((program.getInterests() & 2) > 0) {
                ImageView icon = (ImageView) line.findViewById(R.id.programListScheduleIV);
                icon.setVisibility(View.VISIBLE);
            }
            // One lookup per row: the current user's note on this session, with object type 2. The
            // note icon appears only when that note exists and its body is non-empty.
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(program.getId(), 2, BaseActivity.user.getId());
            if (note != null && StringUtil.isNotEmpty(note.getBody())) {
                ImageView icon = (ImageView) line.findViewById(R.id.presentationNoteIV);
                icon.setVisibility(View.VISIBLE);
            }
            // program is declared final inside the loop, so each row's listener keeps its own
            // session.
            speakerRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    getArguments().getInt("com.solnovik.confpal.c.activity.dateDiff", -1);
                    // The intent repeats the fragment's track, category, name and display type
                    // along with the tapped session and the selected date. Because the session
                    // goes in as an extra, Session must be Serializable or Parcelable.
                    intent.putExtra("com.solnovik.confpal.c.activity.trackId", trackId);
                    intent.putExtra("com.solnovik.confpal.c.activity.categoryId", categoryId);
                    intent.putExtra("com.solnovik.confpal.c.activity.name", name);
                    intent.putExtra("com.solnovik.confpal.c.activity.displayType", displayType);
                    intent.putExtra("com.solnovik.confpal.c.activity.program", program);
                    intent.putExtra("com.solnovik.confpal.c.activity.selectedDate", selectedDate);
                    intent.setClass(getActivity(), ProgramDetailActivity.class);
                    // Started from the host activity with request code 18000, so the result is
                    // delivered to the activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(intent, 18000);
                }
            });
            speakerRow.addView(line);
            programTable.addView(speakerRow);
        }

    }

    /**
     * Forwards uri to the host only while attached; before onAttach or after onDetach the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException when the host does not implement the
        // listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference after detach keeps the fragment from holding on to the old
        // activity.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
