/*
 * Shows one exhibitor's detail screen and runs the actions offered for it. onCreate takes the
 * exhibitor from the launching intent, reloads it by id together with the current user's id, fills
 * the layout through generateView and logs the view. onCreateOptionsMenu reveals menu items
 * according to the exhibitor's data and configuration flags. Both onOptionsItemSelected and
 * actionItemClick route choices to private handlers, which start other activities, toggle the
 * favorite bit or request a Twitter message. Several handlers send a user whose id is not positive
 * to LoginActivity, with a redirect key and the extras needed to resume the action.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;
import java.util.List;

public class ExhibitorDetailActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ExhibitorDetailActivity";

    /**
     * Starts null and is set only in onCreate. The handlers and the menu code read it without a
     * null check, so they rely on an exhibitor having been passed in the intent.
     */
    private Exhibitor exhibitor = null;
    /**
     * Only read by qrcodeClick, which sends it as the icon extra to the QR code screen.
     */
    private Bitmap mybitmap = null;

    /**
     * Reflective handles for the two Twitter callbacks. They are static, so one lookup is shared
     * by every instance of this activity, and they are filled lazily by the accessor methods of
     * the same names.
     */
    private static Method loadTwitterMsgCompletedMethod;
    private static Method loadTwitterMsgFailedMethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class inflates the exhibitor_detail layout and sets up the shared fields
        // (thisIntent, actionBar, user, conference) that this method reads next.
        super.initialize(savedInstanceState, R.layout.exhibitor_detail, -1);

        exhibitor = (Exhibitor) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor");
        if (actionBar != null) {
            // The generic title is set first, so the screen still has a title when no exhibitor
            // extra was passed and nothing else is built.
            actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Exibitor));
        }
        if (exhibitor != null) {
            if (actionBar != null) {
                actionBar.setTitle(exhibitor.getName());
            }
            // The exhibitor from the intent serves only as a key: it is replaced by the copy
            // Configuration loads for this id and user id, and every later method works on that
            // copy.
            exhibitor = Configuration.loadExhibitorById(exhibitor.getId(), user.getId());
            generateView();
            // Logged only after generateView has succeeded, with the exhibitor id sent as a
            // string.
            Configuration.logAction("exhibitor view", "" + exhibitor.getId(), exhibitor.getName(), getDeviceInfo());
        }
    }

    /**
     * Fills every view from the current exhibitor, top to bottom: logos, name, sponsor level,
     * booth, contact block, description and then products. The scroll view is revealed only at the
     * end.
     */
    private void generateView() {
        if (exhibitor != null) {
            ((RelativeLayout)findViewById(R.id.exhibitorDetailTop)).setVisibility(View.GONE);
            CustomNetworkImageView iv = (CustomNetworkImageView)findViewById(R.id.exhibitorDetailIV);
            // Image URL is the file prefix, then the conference id, then "&name=", then the
            // path-encoded logo file name. The logo is requested at 500 by 500 and fitted to the
            // centre.
            DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name=" + StringUtil.encodeUTF8ForPath(exhibitor.getLogo()),
                    iv, 0, ImageView.ScaleType.FIT_CENTER, exhibitor.getLogo(), 500, 500, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            ((RelativeLayout)findViewById(R.id.exhibitorDetailTop)).setVisibility(View.VISIBLE);
                        }
                    }
                    }, new Response.ErrorListener() {
                    // A failed logo load is ignored. The top area simply stays hidden unless the
                    // other image succeeds.
                    @Override
                    public void onErrorResponse(VolleyError error) { }
                    });

            CustomNetworkImageView membership_iv = (CustomNetworkImageView)findViewById(R.id.exhibitorDetailATAIV);
            // The membership-level logo uses the same URL pattern at 200 by 200 and can reveal the
            // same top area.
            DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name=" + StringUtil.encodeUTF8ForPath(exhibitor.getMembershipLevelLogo()),
                    membership_iv, 0, ImageView.ScaleType.FIT_CENTER, exhibitor.getMembershipLevelLogo(), 200, 200, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            ((RelativeLayout)findViewById(R.id.exhibitorDetailTop)).setVisibility(View.VISIBLE);
                        }
                    }
                    }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) { }
                    });

            TextView tv = (TextView)findViewById(R.id.exhibitorDetailNameTV);
            tv.setText(StringUtil.myTrim(exhibitor.getName()));

            tv = (TextView)findViewById(R.id.exhibitorDetailSponsorLevelTV);
            tv.setText(StringUtil.myTrim(exhibitor.getSponsorLevelName()));

            TextView boothTV = (TextView) findViewById(R.id.exhibitorDetailBoothTV);
            // An empty booth number leaves the view in the layout, one pixel high and invisible,
            // instead of removing it with GONE.
            if (StringUtil.isEmpty(exhibitor.getBoothNum())) {
                boothTV.setHeight(1);
                boothTV.setVisibility(View.INVISIBLE);
            }
            else {
                // The label and the number are joined directly, so any space between them must
                // come from the label string itself.
                boothTV.setText(I18nUtil.getStr(this, R.string.txt_Booth) + exhibitor.getBoothNum());
            }

            tv = (TextView)findViewById(R.id.exhibitorDetailAddressTV);
            String url = StringUtil.myTrim(exhibitor.getUrl());
            if (StringUtil.isNotEmpty(url)) {
                String urlUse = (StringUtil.isAUrl(url)) ? url : ("http://" + url);
                String tmpUrl = "<a href=\"" + urlUse + "\">" + url + "</a>";
                // Address, phone and link go on three lines joined by <br /> and parsed as HTML,
                // so the anchor becomes a clickable span.
                tv.setText(Html.fromHtml(String.format("%s<br />%s<br />%s",
                    StringUtil.myTrim(exhibitor.getAddress()), StringUtil.myTrim(exhibitor.getPhone()), tmpUrl)));
                tv.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);
                // LinkMovementMethod is what makes the spans in this TextView respond to taps.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else {
                // Without a URL only address and phone are shown, and phone numbers and web
                // addresses inside that text are left to the auto-link mask.
                String tmpUrl = String.format("%s<br />%s<br />", StringUtil.myTrim(exhibitor.getAddress()),
                    StringUtil.myTrim(exhibitor.getPhone()));
                tv.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);
                tv.setText(Html.fromHtml(tmpUrl));
            }

            WebView wv = (WebView) findViewById(R.id.exhibitorDetailDescWV);
            // The description is treated as HTML and handed to the base class's WebView loader.
            loadWebViewContent(wv, exhibitor.getDescription());

            List<Product> products = Configuration.loadProductsForExhibitor(exhibitor.getId());
            // The header row and the product lines are added only when at least one product
            // exists; null and empty lists both skip the whole table.
            if (products != null && products.size() > 0) {
                TableLayout productsTL = (TableLayout)findViewById(R.id.exhibitorDetailTL);
                TableRow trHeader = new TableRow(this);
                tv = new TextView(this);
                // Width MATCH_PARENT with weight 1 lets the header cell span the row.
                TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1);
                tv.setPadding(0, 10, 0, 10);
                lp1.setMargins(0, 0, 0, 0);
                tv.setLayoutParams(lp1);
                tv.setTextColor(Color.BLACK);
                tv.setText(I18nUtil.getStr(this, R.string.txt_ProductsServices));
                tv.setTextSize(15);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                trHeader.addView(tv);
                productsTL.addView(trHeader);
                // Each product gets its own inflated product_line view, which shows the name in
                // bold above its summary in a WebView.
                for (int i = 0; i < products.size(); i++) {
                    // Declared final so each click listener captures the product from its own pass
                    // through the loop.
                    final Product product = products.get(i);
                    final TableRow tr = new TableRow(this);
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                    final View myView = inflater.inflate(R.layout.product_line, null);
                    final View parentView = findViewById(R.id.exhibitorDetailTL);
                    wv = (WebView) myView.findViewById(R.id.productLineWV);
                    loadWebViewContent(wv, String.format("<b>%s</b><br />%s", product.getName(), product.getSummary()));
                    // The WebView fills the row and would take its taps: they go to the row.
                    wv.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return myView.onTouchEvent(event);
                        }
                    });
                    // A tap anywhere on the line, including taps forwarded from the WebView, opens
                    // ProductDetailActivity with the serialized product.
                    myView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.product", product);
                            intent.setClass(ExhibitorDetailActivity.this, ProductDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                    ((ViewGroup)parentView).addView(myView);
                    productsTL.addView(tr);
                }
            }
            // Shown only once every field is filled. If no exhibitor was passed, this line is
            // never reached and the scroll view keeps its initial visibility.
            findViewById(R.id.exhibitorDetailSV).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the base note handler with object type 3, the code this class
        // uses for exhibitors in notes, surveys and scorecards. The request code is not checked.
        super.onActivityResultForNote(requestCode, resultCode, "Exhibitor", exhibitor.getId(), 3);
    }

    /**
     * Bit 0 of the interests value is the favorite flag, and the other bits are kept. Removing
     * subtracts 1, which is safe only because the bit was just seen set: 5 becomes 4. Adding ORs
     * in 1: 4 becomes 5. Either way the favorites are synced for the user afterwards.
     */
    private void favoriteClick() {
        if (user.getId() > 0) {
            if ( (exhibitor.getInterests() & 1) > 0 ) { // remove from favorite
                exhibitor.setInterests(exhibitor.getInterests() - 1);
                // On removal the literal 1 is passed, while saving passes the whole updated
                // interests value.
                Configuration.removeFavoriteExhibitor(user.getId(), exhibitor.getId(), 1);

                Configuration.logAction("favorite exhibitor", "" + exhibitor.getId(), "-1", getDeviceInfo());
                Configuration.activityLogAction("favexhibitor-", exhibitor.getId());

                Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_RemovedFromMyFavorite), Toast.LENGTH_LONG).show();
            }
            else {
                exhibitor.setInterests(exhibitor.getInterests() | 1);
                Configuration.saveFavoriteExhibitor(user.getId(), exhibitor.getId() , exhibitor.getInterests());

                Configuration.logAction("favorite exhibitor", "" + exhibitor.getId(), "+1", getDeviceInfo());
                Configuration.activityLogAction("favexhibitor", exhibitor.getId());

                Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_AddedToMyFavorite), Toast.LENGTH_LONG).show();
            }
            DataLoader.syncFavoriteExhibitor(user.getId());
        }
        else {
            // A user who is not logged in goes to login with redirect "exhibitorDetail" and the
            // exhibitor, so the login screen can come back to this screen.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "exhibitorDetail");
            intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the note editor for object type 3 with request code 10000, and its result comes back
     * through onActivityResult. When the user is not logged in, the same extras go to
     * LoginActivity under redirect "noteView".
     */
    private void noteClick() {
        if (user.getId() > 0) {
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.objectId", exhibitor.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.type", 3);
            intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
            intent.setClass(this, NoteActivity.class);
            startActivityForResult(intent, 10000);
        }
        else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "noteView");
            intent.putExtra("com.solnovik.confpal.c.activity.objectId", exhibitor.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.type", 3);
            intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds an HTML send intent for a chooser. The single recipient is the contact user's email,
     * or an empty string when no contact user is found or the address is empty. The subject is
     * "Hello " followed by the exhibitor name.
     */
    private void mailClick() {
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mail.setType("text/html");
        User contactPerson = Configuration.findUserById(exhibitor.getContactUserId());
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{contactPerson != null &&
            StringUtil.isNotEmpty(contactPerson.getEmail()) ? contactPerson.getEmail() : ""});
        mail.putExtra(Intent.EXTRA_SUBJECT, "Hello " + exhibitor.getName());
        startActivity(Intent.createChooser(mail, I18nUtil.getStr(this, R.string.txt_SendEmail)));
    }

    private void contactClick() {
        // When getDirectContacted from the base class is true, a connect request with a greeting
        // goes straight to the contact user id and no screen opens.
        if (getDirectContacted()) {
            sendDirectConnRequest("connect", exhibitor.getContactUserId(),
                I18nUtil.getStr(this, R.string.txt_NiceMeetingYou));
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The contact user is looked up before the login check, so the business-card screen
            // and the login redirect both get the same value, which may be null.
            User contactPerson = Configuration.findUserById(exhibitor.getContactUserId());
            if (user.getId() > 0) {
                intent.putExtra("com.solnovik.confpal.c.activity.attendee", contactPerson);
                intent.setClass(this, BizCardActivity.class);
            }
            else {
                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "contactAction");
                intent.putExtra("com.solnovik.confpal.c.activity.attendee", contactPerson);
                intent.setClass(this, LoginActivity.class);
            }
            startActivity(intent);
        }
    }

    /**
     * Prefers navigation by map address. Only a non-zero location id whose map address is
     * non-empty and not the literal text "null" (checked without regard to case) opens the map
     * with that address and returns early.
     */
    private void mapClick() {
        Intent intent = new Intent();
        if (exhibitor.getLocationId() != 0) {
            String addressDirections = Configuration.findMapAddressByLocationId(exhibitor.getLocationId());
            if (addressDirections != null && addressDirections.length() > 0 && ! addressDirections.equalsIgnoreCase("null")) {
                intent.putExtra("com.solnovik.confpal.c.activity.address", addressDirections);
                intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
                intent.setClass(this, MapActivity.class);
                startActivity(intent);
                return;
            }
        }
        // The fallback runs on a zero location id or an unusable map address. With no Location
        // found and a non-empty street address, the address text is sent. In every other case the
        // location is sent, and it is null when no Location was found and the address was empty
        // too.
        Location location = Configuration.findLocationById(exhibitor.getLocationId());
        if (location == null && exhibitor.getAddress() != null && exhibitor.getAddress().length() > 0) {
            intent.putExtra("com.solnovik.confpal.c.activity.address", exhibitor.getAddress());
            intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
        }
        else {
            intent.putExtra("com.solnovik.confpal.c.activity.location", location);
        }
        intent.setClass(this, MapActivity.class);
        startActivity(intent);
    }

    /**
     * A logged-in user goes to the meeting screen with the exhibitor. Otherwise the user is sent
     * to login with redirect "redirectExhibitorMeeting". Unlike the other handlers, neither intent
     * sets CLEAR_TOP.
     */
    private void meetingClick() {
        if (user.getId() > 0) {
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
            intent.setClass(this, MyMeetingActivity.class);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectExhibitorMeeting");
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void surveyClick(final int exhibitSurveyId) {
        // Login is demanded only when the "surveyRequireLogin" flag is set and the user id is not
        // positive. The dialog has a single OK button, which carries every survey extra to
        // LoginActivity so the survey can open after login.
        if (Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(null);
            adb.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToFillSurvey));
            adb.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
                    intent.putExtra("com.solnovik.confpal.c.activity.survey_id", exhibitSurveyId);
                    intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", exhibitor.getId());
                    intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", 3);
                    intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
                    intent.putExtra("com.solnovik.confpal.c.activity.survey_title", exhibitor.getName());
                    intent.setClass(ExhibitorDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
            adb.show();
        }
        else {
            // This scorecard is a key (survey, user, exhibitor, type 3) for findScorecard. An
            // existing scorecard is opened to be resumed; otherwise this blank one starts a new
            // survey.
            Scorecard scorecard = new Scorecard();
            scorecard.setSurveyId(exhibitSurveyId);
            scorecard.setUserId(user.getId());
            scorecard.setObjectId(exhibitor.getId());
            scorecard.setObjectType(3);

            Scorecard sc0 = DataLoader.findScorecard(scorecard);
            if (sc0 == null) {
                sc0 = scorecard;
            }

            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.scorecard", sc0);
            intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
            intent.setClass(this, SurveyPageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Maps category ids to handlers: 1 favorite, 2 note, 3 mail, 4 contact, 5 and 15 map, 6
     * survey, 9 meeting, 10 QR code, 11 Twitter. Any other id does nothing. Icons are stored as
     * the decimal string of a drawable resource id.
     */
    protected void actionItemClick(Category tc) {
        if (tc.getId() == 1) {
            // The icon follows the favorite state as it is before favoriteClick toggles it: an
            // exhibitor already marked favorite shows my_favorites.
            if ( (exhibitor.getInterests() & 1) > 0 ) {
                tc.setIcon("" + R.drawable.my_favorites);
            }
            else {
                tc.setIcon("" + R.drawable.add_to_my_favorites);
            }
            favoriteClick();
        }
        else if (tc.getId() == 2) {
            // The note icon shows whether a non-empty note already exists, checked before the
            // editor opens.
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(exhibitor.getId(), 3, user.getId());
            if (note != null && StringUtil.isNotEmpty(note.getBody())) {
                tc.setIcon("" + R.drawable.my_sponsor_notes);
            }
            else {
                tc.setIcon("" + R.drawable.write_notes);
            }
            noteClick();
        }
        else if (tc.getId() == 3) {
            mailClick();
        }
        else if (tc.getId() == 4) {
            contactClick();
        }
        else if (tc.getId() == 5) {
            mapClick();
        }
        else if (tc.getId() == 15) {
            mapClick();
        }
        else if (tc.getId() == 6) {
            // A survey id that is not positive is passed on unchanged, because this path does not
            // check it the way the survey menu item does.
            surveyClick( Configuration.getSurveyId(Configuration.findSurveyOfType(3, exhibitor.getId())) );
        }
        else if (tc.getId() == 9) {
            meetingClick();
        }
        else if (tc.getId() == 10) { // QRCODE
            qrcodeClick();
        }
        else if (tc.getId() == 11) { // Twitter
            twitterClick();
        }
    }

    private void qrcodeClick() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The code string comes from the base class's generateQRCodeString with 1 and the
        // exhibitor id.
        intent.putExtra("com.solnovik.confpal.c.activity.code", generateQRCodeString(1,
            exhibitor.getId()));
        intent.putExtra("com.solnovik.confpal.c.activity.name", exhibitor.getName());
        intent.putExtra("com.solnovik.confpal.c.activity.icon", mybitmap);
        intent.setClass(this, QrCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Looks up a method by name and parameter type. It must match the public
     * loadTwitterMsgCompleted(Object) exactly; after a rename or a signature change it throws
     * NoSuchMethodException, which twitterClick catches and only logs.
     */
    public static Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgCompletedMethod != null) {
            return loadTwitterMsgCompletedMethod;
        }
        Class<ExhibitorDetailActivity> aClass = ExhibitorDetailActivity.class;
        loadTwitterMsgCompletedMethod = aClass.getDeclaredMethod("loadTwitterMsgCompleted", Object.class);
        return loadTwitterMsgCompletedMethod;
    }

    /**
     * Same lazy lookup for loadTwitterMsgFailed(ConfpalException).
     */
    public static Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgFailedMethod != null) {
            return loadTwitterMsgFailedMethod;
        }
        Class<ExhibitorDetailActivity> aClass = ExhibitorDetailActivity.class;
        loadTwitterMsgFailedMethod = aClass.getDeclaredMethod("loadTwitterMsgFailed", ConfpalException.class);
        return loadTwitterMsgFailedMethod;
    }

    /**
     * An id that is not positive skips the request entirely. Any exception from the reflective
     * lookups or from starting the request is logged and the share silently does nothing.
     */
    private void twitterClick() {
        int exhibitorId = exhibitor.getId();
        if (exhibitorId <= 0) {
            return;
        }
        try {
            loadTwitterMsg(exhibitorId, loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());
        }
    }

    /**
     * Sends a GET to the post-info URL for the current conference with the media type and the
     * exhibitor id as parameters. This activity and both reflective methods go to the listener,
     * whose result ends in one of the two callbacks below.
     */
    private void loadTwitterMsg(int exhibitorId, Method completedMethod, Method failedMethod) {
        String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();
        ConfpalListenerWithMethod resp = new ConfpalListenerWithMethod(this, 2,
            "message", SimpleMessage.class, -1, completedMethod, failedMethod);

        ConfpalParameters params = new ConfpalParameters();
        params.add("media", Constants.MEDIA_TWITTER);
        params.add("exhid", exhibitorId);

        AsyncRunner.request(2, url, params, "GET", resp);
    }

    /**
     * The result is cast to String, and a null message becomes an empty one. Sharing therefore
     * always proceeds, with or without prepared text.
     */
    public void loadTwitterMsgCompleted(Object msgObj) {
        String msg = (String)msgObj;
        if (msg != null) {
            sendToTwitter(msg);
        }
        else {
            sendToTwitter("");
        }
    }

    /**
     * A failed fetch is logged and sharing still opens with empty text, so the user can still
     * write their own.
     */
    public void loadTwitterMsgFailed(ConfpalException addressE) {
        Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + addressE.getMessage());
        sendToTwitter("");
    }

    /**
     * Items are only ever made visible here, never hidden. Favorite is always shown, with title
     * and icon following bit 0 of interests. The note item depends on "hideMyTab"; contact and
     * email need a positive contact id that resolves to a user.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exhibitordetail_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_favorite);
        if ( (exhibitor.getInterests() & 1) > 0 ) {
            menuItem.setTitle(I18nUtil.getStr(this, R.string.action_remove_from_favorite));
            menuItem.setIcon(R.drawable.my_favorites);
        }
        else {
            menuItem.setTitle(I18nUtil.getStr(this, R.string.action_add_to_favorite));
        }
        menuItem.setVisible(true);

        if ( !Configuration.findBoolConfigByKey("hideMyTab")) {
            menuItem = menu.findItem(R.id.action_note);
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(exhibitor.getId(), 3, user.getId());
            if (note != null && StringUtil.isNotEmpty(note.getBody())) {
                menuItem.setTitle(I18nUtil.getStr(this, R.string.action_edit_note));
                menuItem.setIcon(R.drawable.my_sponsor_notes);
            }
            else {
                menuItem.setTitle(I18nUtil.getStr(this, R.string.action_add_note));
            }
            menuItem.setVisible(true);
        }

        User contactPerson = Configuration.findUserById(exhibitor.getContactUserId());
        if (exhibitor.getContactUserId() > 0 && contactPerson != null) {
            menu.findItem(R.id.action_connect_as_contact).setVisible(true);
            menu.findItem(R.id.action_email).setVisible(true);
        }
        if (!Configuration.findBoolConfigByKey("disableSocialSharing")) {
            menu.findItem(R.id.action_share_on_twitter).setVisible(true);
        }
        // The map item appears only when a Location exists for the exhibitor. It is titled as
        // navigation, with the maps icon, when a usable map address exists, and as a plain map
        // otherwise.
        Location location = Configuration.findLocationById(exhibitor.getLocationId());
        if (location != null) {
            String addressDirections = Configuration.findMapAddressByLocationId(exhibitor.getLocationId());
            menuItem =  menu.findItem(R.id.action_map);
            if (addressDirections != null && addressDirections.length() > 0 && ! addressDirections.equalsIgnoreCase("null")) {
                menuItem.setTitle(I18nUtil.getStr(this, R.string.action_navigation));
                menuItem.setIcon(R.drawable.maps);
            }
            else {
                menuItem.setTitle(I18nUtil.getStr(this, R.string.action_map));
                menuItem.setIcon(R.drawable.maps_location);
            }
            menuItem.setVisible(true);
        }
        if (!Configuration.findBoolConfigByKey("noExhibitorMeeting")) {
            menu.findItem(R.id.action_meeting_request).setVisible(true);
        }
        // The survey item is shown only for a positive survey id of type 3 for this exhibitor.
        if (Configuration.getSurveyId(Configuration.findSurveyOfType(3, exhibitor.getId())) > 0) {
            menu.findItem(R.id.action_survey).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the favorite and note
        // titles and icons are rebuilt from the current state.
        if (id == R.id.action_favorite) {
            invalidateOptionsMenu();
            favoriteClick();
            return true;
        }
        else if (id == R.id.action_note) {
            invalidateOptionsMenu();
            noteClick();
            return true;
        }
        else if (id == R.id.action_connect_as_contact) {
            contactClick();
            invalidateOptionsMenu();
            return true;
        }
        else if (id == R.id.action_email) {
            // Email, meeting, map and survey do not return true here; after their handler runs,
            // they fall through to the base class's result.
            mailClick();
        }
        else if (id == R.id.action_meeting_request) {
            meetingClick();
        }
        else if (id == R.id.action_map) {
            mapClick();
        }
        else if (id == R.id.action_survey) {
            surveyClick(Configuration.getSurveyId(Configuration.findSurveyOfType(3, exhibitor.getId())));
        }
        else if (id == R.id.action_share_on_twitter) {
            twitterClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
