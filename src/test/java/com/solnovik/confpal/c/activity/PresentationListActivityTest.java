/*
 * Tests the My tab slide lists against the sample data. It covers the full downloadable list, its
 * sort by session name and its search, opening a slide in the PDF viewer, and the downloaded list,
 * which afterwards holds only the opened slide. A second test checks that the empty downloaded
 * list shows the mySlidesIntro config text in its tip view.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solnovik.confpal.c.AppHarness;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Presentation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The slide lists of the My tab: all downloadable and my downloaded slides. */
@RunWith(RobolectricTestRunner.class)
public class PresentationListActivityTest {

    private AppHarness h;

    @After
    public void stopServer() {
        h.server.stop();
    }

    /** The subjects the list shows, in order. */
    private List<String> subjects() {
        ExpandableListAdapter a = ((ExpandableListView) h.current().findViewById(R.id.presentationList)).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        // Reads only group 0's children; the getGroupCount guard gives an empty list when the
        // adapter has no groups, as in the empty-list test.
        for (int i = 0; a.getGroupCount() > 0 && i < a.getChildrenCount(0); i++) {
            out.add(((Presentation) a.getChild(0, i)).getSubject());
        }
        return out;
    }

    @Test
    public void listSortSearchAndDownloadSlides() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.startAtHome();
        h.logIn("alice@example.com", "alice123");
        h.openMyRow(R.string.txt_AllDownloadableSlides, PresentationListActivity.class);
        assertEquals(List.of("Platforms that last", "Sync with timestamps"), subjects());
        assertTrue(h.pick(R.id.action_sort_by_session_name));
        // Sorting by session name reverses the sample order, which shows the sort was applied.
        assertEquals(List.of("Sync with timestamps", "Platforms that last"), subjects());
        h.search("timestamps");
        assertEquals(List.of("Sync with timestamps"), subjects());

        h.tap("Sync with timestamps");
        // Opening the slide must end in the PDF viewer intent, and that open is what puts it in
        // the downloaded list.
        ProgramDetailPresentationWebActivityTest.pdfViewerIntent(h);
        // Two backs leave the viewer and the all-slides list before the downloaded list is opened.
        h.back();
        h.back();
        h.openMyRow(R.string.txt_MyDownloadedSlides, PresentationListActivity.class);
        assertEquals(List.of("Sync with timestamps"), subjects());
    }

    @Test
    public void withNoDownloadedSlidesTheIntroShows() throws Exception {
        h = new AppHarness(AppHarness.sampleData());
        h.server.getStore().put(1, "configs", new JSONObject("{id:91,key:mySlidesIntro,value:'Slides you open are kept here.'}"));
        h.startAtHome();
        // There is no login in this test, and the downloaded list must still open, empty.
        h.openMyRow(R.string.txt_MyDownloadedSlides, PresentationListActivity.class);
        TextView tip = h.current().findViewById(R.id.tipTV);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("Slides you open are kept here.", tip.getText().toString());
        assertEquals(List.of(), subjects());
    }
}
