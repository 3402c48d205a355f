/*
 * Shows the questions asked for one session, lets the user send a new one, and keeps the list
 * current while the screen is in the foreground. The session comes from the launching intent, and
 * the questions come from the local store through Configuration. The list field is the one source
 * for the adapter, the click handler and the refresh handler; a send or a refresh replaces it with
 * a new list, after restoreQuestionData has copied each question's selection mark across by id.
 * onResume starts a timer that reloads questions every 15 seconds and posts to a UI-thread
 * handler, and onPause cancels it, so refreshing happens only while the screen is visible.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionBoardActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "QuestionBoardActivity";

    /**
     * The value of Message.what that the timer task posts and the handler checks, so the handler
     * ignores any other message.
     */
    private static final int REFRESH_MSG = 10000;
    private ListView listView = null;
    private QuestionBoardLVAdapter adapter = null;
    /**
     * Read by the adapter on every getCount and getView call, so assigning a new list and then
     * calling notifyDataSetChanged is enough to redraw the rows.
     */
    private List<Question> list = new ArrayList<>();
    private Session session;
    private Timer refreshTimer;
    private Handler refreshHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.question_board_list, -1);
        session = (Session) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.program");
        if (actionBar != null) {
            String title = Configuration.findStringConfigByKey("sessionQuestionsLabel");
            actionBar.setTitle(title);
        }

        // Loads what the local store already holds for this session and user, so the list can show
        // before any network refresh runs.
        list = Configuration.loadQuestionsForSession(session.getId(), user.getId());

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Question question = list.get(position);
                ViewHolder holder = (ViewHolder) view.getTag();
                // The value 0 is View.VISIBLE, so a marked question becomes unmarked and any other
                // value becomes marked.
                if (question.getSelectedVisibility() == 0) {
                    question.setSelectedVisibility(View.INVISIBLE);
                } else {
                    question.setSelectedVisibility(View.VISIBLE);
                }

                // The row on screen is updated directly so the mark shows at once without a
                // notifyDataSetChanged; the model field set above keeps the mark when the row is
                // reused for another position.
                if (holder.selected.getVisibility() == 0) {
                    holder.selected.setVisibility(View.INVISIBLE);
                } else {
                    holder.selected.setVisibility(View.VISIBLE);
                }
            }
        };

        listView = (ListView) findViewById(R.id.quesitonBoardListView);
        listView.setOnItemClickListener(onItemClickListener);
        adapter = new QuestionBoardLVAdapter(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //确认文本框内容并提交
        final EditText questionBodyET = (EditText) findViewById(R.id.questionBody);
        final Button sendButton = (Button) findViewById(R.id.sendQuestionBtn);

        questionBodyET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a send, so one key press sends once
                // rather than twice.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qbody = StringUtil.getTextStringTrim(questionBodyET);
                if (StringUtil.isNotEmpty(qbody)) {
                    // Disabled until one of the two callbacks runs, so a second tap cannot send
                    // the same text again while the request is pending.
                    sendButton.setEnabled(false);
                    DataLoader.sSendQuestion(conference.getId(), user.getId(),
                            session.getId(), qbody,
                            new Response.Listener<List>() {

                                @Override
                                public void onResponse(List response) {
                                    // 恢复状态
                                    restoreQuestionData(response);

                                    questionBodyET.setText("");
                                    Toast.makeText(QuestionBoardActivity.this,
                                            I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_QuestionSubmitted),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    // Assigned only after restoreQuestionData has read the
                                    // previous list, since that method matches against the current
                                    // field; assigning first would leave it nothing to copy marks
                                    // from.
                                    list = response;
                                    Configuration.logAction("ask question", "" + session.getId(), qbody, getDeviceInfo());
                                    Configuration.activityLogAction("askquestion", session.getId());
                                    adapter.notifyDataSetChanged();
                                    sendButton.setEnabled(true);
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Re-enabled here as well, because otherwise a failed send
                                    // would leave the button disabled for good.
                                    sendButton.setEnabled(true);
                                    Toast.makeText(QuestionBoardActivity.this,
                                            I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_SendQuestionFailed), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                } else {
                    Toast.makeText(QuestionBoardActivity.this,
                            I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_PleaseInputQuestion),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Runs on the UI thread. Each instance has its own, and its timer task posts through it,
        // so a destroyed instance is not kept by a static field. The list is reloaded only when
        // the count changes, so edits that keep the count the same are not shown.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == REFRESH_MSG) {
                    List<Question> ntmpList = Configuration.loadQuestionsForSession(session.getId(), user.getId());
                    if (ntmpList.size() != list.size()) {
                        // Run before the field is replaced, for the same reason as after a send,
                        // so questions the user had marked stay marked.
                        restoreQuestionData(ntmpList);
                        list = ntmpList;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    /**
     * Starts the periodic refresh for this screen, and is called from onResume.
     */
    private void startReresh() {
        if (refreshTimer != null) {
            // Any earlier timer is cancelled first, so repeated resumes never leave two timers
            // posting refreshes.
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer(
                "refreshTimer_" + getClass().getSimpleName());
        TimerTask refreshTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer's own thread, not the UI thread, so it only fetches data and
                // leaves list and adapter changes to refreshHandler. The catch keeps an exception
                // in one run from ending the timer thread, which would stop all later runs.
                try {
                    // 重新加载问题列表
                    DataLoader.sLoadQuestions(conference.getId(), session.getId());
                    // 如果和原来的本地的不一样，就更新页面
                    refreshHandler.sendEmptyMessage(REFRESH_MSG);
                } catch (Exception ex) {

                }
            }
        };
        // First run after 1000 ms, then every 15000 ms: at about 1 s, 16 s, 31 s and so on after
        // resume.
        refreshTimer.schedule(refreshTask, 1000, 15000);

    }

    /**
     * Called from onPause, so no refresh message is posted while the screen is hidden.
     */
    private void cancelReresh() {
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception ex) {
            Log.e(LOG_PREFIX_CONFPAL, "refreshTimer cancel ex:" + ex, ex);
        }
    }

    @Override
    public void onResume() {
        super.checkStatusResource();

        // Reloads only when the list is empty, which keeps any marks already set on a non-empty
        // list across a pause and resume.
        if (list.size() == 0) {
            list.addAll(Configuration.loadQuestionsForSession(session.getId(), user.getId()));
            adapter.notifyDataSetChanged();
        }

        startReresh();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelReresh();
    }

    /**
     * Caches a row's three text views in the row's tag, so a reused row needs no findViewById
     * calls.
     */
    static class ViewHolder {
        TextView title;
        TextView info;
        TextView selected;
    }

    /**
     * Copies the selection mark from each question in the current list to the question with the
     * same id in newQuestions. For example, if the current list has id 7 marked VISIBLE and
     * newQuestions holds a fresh copy of id 7, that copy becomes VISIBLE; questions with no match
     * keep the value they already have.
     */
    private void restoreQuestionData(List<Question> newQuestions) {
        Map<Object, Question> tmp = new HashMap<Object, Question>(list.size());
        for (Question q : list) {
            tmp.put(q.getId(), q);
        }

        for (Question q : newQuestions) {
            Question oldQ = tmp.get(q.getId());
            if (oldQ != null) {
                q.setSelectedVisibility(oldQ.getSelectedVisibility());
            }
        }
    }

    private class QuestionBoardLVAdapter extends BaseAdapter {
        private Context context;

        private QuestionBoardLVAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself is the id, so ids are not stable when the list is replaced with
            // a list in a different order.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when the ListView has none to reuse; otherwise the holder
            // stored in the tag is used.
            if (view == null) {
                LayoutInflater flater = LayoutInflater.from(context);
                view = flater.inflate(R.layout.listview_item_twolines, null);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.title = (TextView) view
                        .findViewById(R.id.twolinesTV1);
                holder.info = (TextView) view
                        .findViewById(R.id.twolinesTV2);
                holder.selected = (TextView) view
                        .findViewById(R.id.twolinesTVSelected);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Question question = list.get(position);
            holder.title.setText(String.format("%s", question.getBody()));

            // The stored time is in seconds and the formatter takes milliseconds, so 90 seconds
            // becomes 90000; the L suffix keeps the product in long arithmetic.
            long mtimes = question.getCreateTimeSecs() * 1000L;
            String timeStr = TimeUtil.getFormattedLocalDateTime(mtimes);

            holder.info.setText(String.format(I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_From) + " %s - %s",
                    question.getAuthorName(), timeStr));
            // Set on every bind, because a reused row still shows the mark of the question it held
            // before.
            holder.selected.setVisibility(question.getSelectedVisibility());
            return view;
        }

    }

}
