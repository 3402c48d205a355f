/*
 * Edits the signed-in user's note on one object, identified by the id and type passed in the
 * Intent. onCreate loads the stored note body into the editor. The save menu item stores the
 * trimmed text, logs the action, starts a note sync and closes with RESULT_OK. Users whose id is
 * not above zero see a login item instead of save.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class NoteActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "NoteActivity";

    private EditText message;
    /**
     * These are read from Intent extras, each defaulting to 0 when absent. authorId chooses whose
     * note is loaded, while saving always stores under the current user's id.
     */
    int objectId, type, authorId;
    String noteTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.initialize(savedInstanceState, R.layout.note, -1);

        objectId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.objectId", 0);
        type = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.type", 0);
        authorId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.noteAuthorId", 0);
        noteTitle = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");

        if (actionBar != null) {
            actionBar.setTitle(I18nUtil.getStr(NoteActivity.this, R.string.txt_Note));
        }

        // The editor is bound and filled only when a user and a title were passed, and sendClick
        // reads message, so saving relies on this branch having run. An object with no stored note
        // starts with an empty editor.
        if (user != null && noteTitle != null) {
            if (actionBar != null) {
                actionBar.setTitle(noteTitle);
            }

            Note n = Configuration.findNoteByObjectIdTypeAndUserId(objectId, type, authorId);
            message = (EditText) this.findViewById(R.id.noteBody);
            message.setText("");
            if (n != null) {
                message.setText(n.getBody());
            }
        }
    }

    /**
     * The note is saved even when it is empty after trimming; in that case the activity log
     * records the type's action name with a trailing "-". Type values outside the four listed add
     * no activity log entry.
     */
    private void sendClick() {
        String messageBodyStr = StringUtil.getTextStringTrim(message);

        Configuration.saveNote(messageBodyStr, user.getId(), objectId, type);

        Configuration.logAction("note saved", "" + objectId, "" + type, getDeviceInfo());

        // 1 = attendee, 2 = session, 3 = exhibitor, 4 = presentation
        if (type == 1) {
            if (messageBodyStr.length() > 0) {
                Configuration.activityLogAction("attendeenote", objectId);
            } else {
                Configuration.activityLogAction("attendeenote-", objectId);
            }

        } else if (type == 2) {
            if (messageBodyStr.length() > 0) {
                Configuration.activityLogAction("sessionnote", objectId);
            } else {
                Configuration.activityLogAction("sessionnote-", objectId);
            }

        } else if (type == 3) {
            if (messageBodyStr.length() > 0) {
                Configuration.activityLogAction("exhibitornote", objectId);
            } else {
                Configuration.activityLogAction("exhibitornote-", objectId);
            }

        } else if (type == 4) {
            if (messageBodyStr.length() > 0) {
                Configuration.activityLogAction("presentationnote", objectId);
            } else {
                Configuration.activityLogAction("presentationnote-", objectId);
            }

        }

        Toast.makeText(NoteActivity.this, I18nUtil.getStr(NoteActivity.this, R.string.txt_NoteSaved), Toast.LENGTH_LONG).show();

        DataLoader.syncNotes(user.getId());

        invalidateOptionsMenu();

        // ProgramDetailActivity refreshes its note item only on RESULT_OK
        setResult(RESULT_OK);
        this.finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.note_menu, menu);

        // Only one of the save and login items is made visible here, chosen by whether the user id
        // is positive.
        if (user.getId() > 0) {
            MenuItem menuitem = menu.findItem(R.id.action_save);
            menuitem.setVisible(true);
        } else {
            MenuItem menuitem = menu.findItem(R.id.action_login);
            menuitem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Login opens with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an existing
        // LoginActivity in the task instead of stacking another one.
        if (id == R.id.action_login) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(NoteActivity.this, LoginActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_save) {
            sendClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
