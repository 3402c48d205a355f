/*
 * Shows the current user's notes for the current conference as a list, either for sessions,
 * people, exhibitors or presentations, chosen by an int intent extra. onCreate reads the type and
 * wires the list, and onResume calls display, which loads notes from Configuration once and binds
 * them to the inner adapter. Each row looks up the object the note refers to and renders its
 * header with the note body as HTML. The export menu action rebuilds the same notes as one HTML
 * digest and hands it to an ACTION_SEND chooser addressed to the user.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyNotesListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "MyNotesListActivity";
	
	/**
	 * Intent extra key carrying one of the TYPE_NOTES_FOR_* values below; it selects which
	 * Configuration lookup and which text are used throughout.
	 */
	public static final String PARAM_NOTE_TYPE = "com.solnovik.confpal.c.activity.type";
	
	public static final int TYPE_NOTES_FOR_SESSION = 1;
	public static final int TYPE_NOTES_FOR_PEOPLE = 2;
	public static final int TYPE_NOTES_FOR_EXHIBITOR = 3;
	public static final int TYPE_NOTES_FOR_PRESENTATION = 4;
	
	private int type = TYPE_NOTES_FOR_SESSION;

	private ListView homeTocListView = null;
	private HomeTocLVAdapter adapter = null;
	/**
	 * Shared by display and the adapter's fillDataToView; once filled, the rows index into this
	 * list by position.
	 */
	List<Note> datas = new ArrayList<Note>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.mynotes_list,
				-1);

		String title = I18nUtil.getStr(this, R.string.txt_MyNotes);
		// A missing extra falls back to session notes, matching the field's initial value.
		type = thisIntent.getIntExtra(PARAM_NOTE_TYPE, TYPE_NOTES_FOR_SESSION);

		// A title passed by the caller replaces the localized "My Notes" default.
		if (paramTitle != null) {
			title = paramTitle;
		}
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		homeTocListView = (ListView) findViewById(R.id.myNotesListLV);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				onClickItem(position);
			}
		};
		homeTocListView.setOnItemClickListener(listener);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResume() {
		super.onResume();
		
		display();
	}
	
	private void display() {
		// Load notes by adapter
		if (datas.size() == 0) {
			datas = Configuration.loadNotes(type, user.getId(), conference.getId());
			
			adapter = new HomeTocLVAdapter(this, datas);
			homeTocListView.setAdapter(adapter);
		}

		// With still no notes, an intro dialog explains the section; its text is a config value
		// picked by type, and an unknown type leaves the message null.
		if (datas.size() == 0) {
			String sMessage = null;
			if (type == TYPE_NOTES_FOR_PEOPLE) {
				sMessage = Configuration.findStringConfigByKey("myPeopleNotesIntro");
				
			}
			else if (type == TYPE_NOTES_FOR_SESSION) {
				sMessage = Configuration.findStringConfigByKey("mySessionNotesIntro");
			}
			else if (type == TYPE_NOTES_FOR_EXHIBITOR) {
				sMessage = Configuration.findStringConfigByKey("myExhibitorNotesIntro");
			}	
			else if (type == TYPE_NOTES_FOR_PRESENTATION) {
				sMessage = Configuration.findStringConfigByKey("myPresentationNotesIntro");
			}
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					MyNotesListActivity.this);

			alertDialog.setTitle(null);

			alertDialog.setMessage(sMessage);

			alertDialog.setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}

					});

			alertDialog.show();
		}
	}

	public class HomeTocLVAdapter extends MyBaseAdapter {
		/**
		 * The constructor list only supplies the row count, fixed here; rows read the outer datas
		 * field, which display assigns to the same list just before construction.
		 */
		public HomeTocLVAdapter(Context context, List<Note> datas) {
			super(context, datas.size(), "MyNotesListT");
			setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			View cellView = this.inflater.inflate(R.layout.listview_notes_item,
					null);

			return cellView;
		}

		@Override
		protected void customView(View convertView, int position) {
		}

		@Override
		protected void fillDataToView(View convertView, int position) {
			Note note = datas.get(position);
			TextView titleTV = (TextView) convertView
					.findViewById(R.id.homeNameTV);
			
			String htmlContent = "";
			// Text is cleared first because the row is built with append, which would otherwise
			// add to whatever the view already shows.
			titleTV.setText("");
			if (type == TYPE_NOTES_FOR_SESSION) {
				// If the referenced session no longer resolves, htmlContent stays empty and the
				// row shows only the note body; the other types behave the same way.
				Session s = Configuration.findSessionById(note.getObjectId());
				if (s != null) {
					htmlContent = String.format("<b>%s</b><div style='font-size:10pt;'>%s, %s - %s</div>", 
							s.getName(), s.getDateStr(), 
							TimeUtil.getStringForTime(s.getStartTime()),
							TimeUtil.getStringForTime(s.getEndTime()));
				}
			}
			else if (type == TYPE_NOTES_FOR_PEOPLE) {
				User user = Configuration.findUserById(note.getObjectId());
				if (user != null) {
					htmlContent = String.format("<b>%s %s</b><div style='font-size:10pt;'>%s, %s</div>", 
							user.getFirstName(), user.getLastName(),
							user.getTitle(), user.getOrganization());
				}
			}
			else if (type == TYPE_NOTES_FOR_EXHIBITOR) {
				Exhibitor exhibit = Configuration.findExhibitorById(note.getObjectId());
				if (exhibit != null) {
					htmlContent = String.format("<b>%s</b><div style='font-size:10pt;'>%s</div>", 
							exhibit.getName(), exhibit.getPhone());
				}
			}
			else if (type == TYPE_NOTES_FOR_PRESENTATION) {
				Presentation presentation = Configuration.findPresentationById(note.getObjectId());
				if (presentation != null) {
					// A presentation whose session is missing still shows its own start and end
					// times, with an empty date before the comma.
					Session s = Configuration.findSessionById(presentation.getSessionId());
					htmlContent = String.format("<b>%s</b><div style='font-size:10pt;'>%s, %s - %s</div>", 
							presentation.getSubject(), s != null ? s.getDateStr() : "", 
							TimeUtil.getStringForTime(presentation.getPfromRtime()),
							TimeUtil.getStringForTime(presentation.getPtoRtime()));
				}
			}
			// Html.fromHtml collapses plain newlines, so they become <br>; for example "a\nb"
			// renders on two lines as "a<br>b".
			String sBody = note.getBody().replaceAll("\n", "<br>");
			htmlContent += sBody + "<br>";
			titleTV.append(Html.fromHtml(htmlContent));
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notelist_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Handle item selection
		if (id == R.id.action_export_notes) {
			// Each type has its own builder; an unrecognised type leaves notes null.
			String notes = null;
			if (type == TYPE_NOTES_FOR_PEOPLE) {
				notes = getPeopleNotesHTML();
			}
			else if (type == TYPE_NOTES_FOR_SESSION) {
				notes = getSessionNotesHTML();
			}
			else if (type == TYPE_NOTES_FOR_EXHIBITOR) {
				notes = getExhibitorNotesHTML();
			}	
			else if (type == TYPE_NOTES_FOR_PRESENTATION) {
				notes = getPresenationNotesHTML();
			}	
			
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setType("text/html");
			String userEmail = "";
			// Only a user with a positive id gets their own address as recipient; otherwise the
			// recipient array holds one empty string.
			if (MyNotesListActivity.user.getId() > 0) {
				userEmail = MyNotesListActivity.user.getEmail();
			}
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { userEmail });
			// The conference name is substituted into the localized txt_MyNotesFrom template to
			// form the subject.
			String subject = String.format(
					I18nUtil.getStr(this, R.string.txt_MyNotesFrom),  
					conference.getName());
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					subject);
			// The text extra is the styled result of Html.fromHtml, so bold headers survive in
			// apps that accept styled text.
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					Html.fromHtml(notes));
			startActivity(Intent.createChooser(intent,
					I18nUtil.getStr(this, R.string.txt_SendEmail)));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private String getPeopleNotesHTML() {
		// Export reloads notes from Configuration instead of using the cached field, so it
		// reflects what is stored at the moment of export; this local list shadows the field.
		List<Note> datas = Configuration.loadNotes(type, user.getId(), conference.getId());
		StringBuilder sb = new StringBuilder(I18nUtil.getStr(this, R.string.txt_Attendees));
		sb.append("<br><br>");
		
		for (int i=0; i < datas.size(); i++) {
			Note note = datas.get(i);
			String sBody = note.getBody().replaceAll("\n", "<br>");
			User user = Configuration.findUserById(note.getObjectId());
			if (user != null) {
				sb.append(String.format("<b>%s %s</b>", user.getFirstName(), user.getLastName()));
				// Unlike the list row, the title and organization line is written only when both
				// are non-null and non-empty, avoiding a dangling ", " in the mail.
				if (user.getTitle() != null && user.getOrganization() != null
					&& user.getTitle().length() > 0 && user.getOrganization().length() > 0) {
				sb.append(String.format("<div style='font-size:10pt;'><b>%s, %s</b></div>", 
						user.getTitle(), user.getOrganization()));
				}
				sb.append(String.format("%s<br>", sBody));
				// A dashed rule separates entries; notes whose user cannot be found are skipped
				// entirely, separator included.
				sb.append("-----------------------------<br>");
			}
		}
		
		return sb.toString();
	}
	
	private String getSessionNotesHTML() {
		List<Note> datas = Configuration.loadNotes(type, user.getId(), conference.getId());
		StringBuilder sb = new StringBuilder(I18nUtil.getStr(this, R.string.txt_Sessions));
		sb.append("<br><br>");
		
		for (int i=0; i < datas.size(); i++) {
			Note note = datas.get(i);
			String sBody = note.getBody().replaceAll("\n", "<br>");
			Session s = Configuration.findSessionById(note.getObjectId());
			if (s != null) {
				// Same header layout as the session row in the list, with the body and a line
				// break appended in one format call.
				sb.append(String.format("<b>%s</b><div style='font-size:10pt;'>%s, %s - %s</div>%s<br>", 
						s.getName(), s.getDateStr(), 
						TimeUtil.getStringForTime(s.getStartTime()),
						TimeUtil.getStringForTime(s.getEndTime()),
						sBody));
				sb.append("-----------------------------<br>");				
			}
		}
		
		return sb.toString();
	}
	
	private String getExhibitorNotesHTML() {
		List<Note> datas = Configuration.loadNotes(type, user.getId(), conference.getId());
		StringBuilder sb = new StringBuilder(I18nUtil.getStr(this, R.string.txt_Exhibits));
		sb.append("<br><br>");
		
		for (int i=0; i < datas.size(); i++) {
			Note note = datas.get(i);
			String sBody = note.getBody().replaceAll("\n", "<br>");
			Exhibitor exhibitor = Configuration.findExhibitorById(note.getObjectId());
			if (exhibitor != null) {
				// The exhibitor header carries the phone number as its second line, matching the
				// list row.
				sb.append(String.format("<b>%s</b><div style='font-size:10pt;'>%s</div>%s<br>", 
						exhibitor.getName(), exhibitor.getPhone(), 
						sBody));
				sb.append("-----------------------------<br>");				
			}
		}
		
		return sb.toString();
	}
	
	private String getPresenationNotesHTML() {
		List<Note> datas = Configuration.loadNotes(type, user.getId(), conference.getId());
		StringBuilder sb = new StringBuilder(I18nUtil.getStr(this, R.string.txt_Presentations));
		sb.append("<br><br>");
		
		for (int i=0; i < datas.size(); i++) {
			Note note = datas.get(i);
			String sBody = note.getBody().replaceAll("\n", "<br>");
			Presentation p = Configuration.findPresentationById(note.getObjectId());
			if (p != null) {
				// As in the list, a missing session gives an empty date while the presentation's
				// own times are still printed.
				Session s = Configuration.findSessionById(p.getSessionId());
				sb.append(String.format("<b>%s</b><div style='font-size:10pt;'>%s, %s - %s</div>%s<br>", 
						p.getSubject(), s != null ? s.getDateStr() : "", 
						TimeUtil.getStringForTime(p.getPfromRtime()),
						TimeUtil.getStringForTime(p.getPtoRtime()),
						sBody));
				sb.append("-----------------------------<br>");				
			}
		}
		
		return sb.toString();
	}
	
	private void onClickItem(int position) {
	}
}
