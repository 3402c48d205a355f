package com.solnovik.confpal.c.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps. With an address extra it hands the directions to the maps app and closes. With a location
 * it shows that location's floor map with the spot marked. Otherwise (Maps tab, Home TOC 9) it
 * lists the floor maps; tapping one shows it, and the "Google Map" entry (id -1) opens directions
 * to the conference.
 */
public class MapActivity extends BaseActivity {

	/**
	 * Tag for log lines written by this screen.
	 */
	public static final String LOG_PREFIX_CONFPAL = "MapActivity";

	/**
	 * Largest size asked for a floor map image; the marker is placed from the cached file's own
	 * size, so a smaller download still lines up.
	 */
	private static final int MAP_IMAGE_WIDTH = 2048;
	private static final int MAP_IMAGE_HEIGHT = 2048;

	/**
	 * Smallest side of the marker, in dp, so a point location (no width or height) still shows.
	 */
	private static final int MARKER_MIN_SIZE_DP = 24;

	private TextView mapInfoTV = null;
	private ListView mapListLV = null;
	private CustomNetworkImageView mapIV = null;
	private View mapMarkerV = null;

	private List<FloorMap> floorMaps = new ArrayList<FloorMap>();

	/**
	 * The floor map on screen, or null while the list is shown.
	 */
	private FloorMap shownFloorMap = null;
	/**
	 * The location to mark on shownFloorMap; null when a map was picked from the list.
	 */
	private Location location = null;
	/**
	 * Local file of the shown map image, as DataLoader reports it; null until it has loaded.
	 */
	private String mapLocalPath = null;
	/**
	 * True when the shown map was picked from the list, so Back returns to the list.
	 */
	private boolean openedFromList = false;
	/**
	 * Shown above the list: the name of a location whose floor map is unknown.
	 */
	private String listInfo = null;

	private MenuItem navigationItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.map, -1);

		String address = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.address");
		String title = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
		location = (Location) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.location");

		mapInfoTV = (TextView) findViewById(R.id.mapInfoTV);
		mapListLV = (ListView) findViewById(R.id.mapListLV);
		mapIV = (CustomNetworkImageView) findViewById(R.id.mapIV);
		mapMarkerV = findViewById(R.id.mapMarkerV);

		GradientDrawable markerDrawable = new GradientDrawable();
		// Fill is red at alpha 64 of 255, so the map stays visible under it; the 3 dp outline is
		// solid red.
		markerDrawable.setColor(Color.argb(64, 255, 0, 0));
		markerDrawable.setStroke(getDp(3), Color.RED);
		mapMarkerV.setBackground(markerDrawable);

		// Placed again whenever the image view gets a new size or position.
		mapIV.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				placeMarker();
			}
		});

		mapListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes floorMaps, the same list the adapter was built from.
				onClickFloorMap(position);
			}
		});

		// Directions by address: the maps app shows them, this screen is not needed.
		if (StringUtil.isNotEmpty(address)) {
			// Directions by address have no floor map, so the action is logged with id "0".
			Configuration.logAction("map click", "0", address, getDeviceInfo());
			// When no app can show directions the screen stays open with the address as text.
			if (openDirections(address)) {
				finish();
				return;
			}
			setTitleText(title);
			mapInfoTV.setText(address);
			mapInfoTV.setVisibility(View.VISIBLE);
			mapListLV.setVisibility(View.GONE);
			return;
		}

		if (location != null) {
			FloorMap floorMap = Configuration.findFloormapById(location.getFloormapId());
			String locName = StringUtil.isNotEmpty(title) ? title : location.getLocName();
			if (floorMap != null) {
				setTitleText(locName);
				showFloorMap(floorMap);
				return;
			}
			// No floor map for the location: name it above the list of maps.
			listInfo = locName;
			// Cleared so a map picked later from the list gets no marker and no map name above it.
			location = null;
		}

		showFloorMapList();
	}

	private void setTitleText(String title) {
		if (actionBar != null && StringUtil.isNotEmpty(title)) {
			actionBar.setTitle(title);
		}
	}

	private void showFloorMapList() {
		shownFloorMap = null;
		mapLocalPath = null;
		mapIV.setVisibility(View.GONE);
		mapMarkerV.setVisibility(View.GONE);
		mapListLV.setVisibility(View.VISIBLE);

		if (StringUtil.isNotEmpty(listInfo)) {
			mapInfoTV.setText(listInfo);
			mapInfoTV.setVisibility(View.VISIBLE);
		} else {
			mapInfoTV.setVisibility(View.GONE);
		}

		String title = Configuration.findStringConfigByKey(Constants.S_MAPS_TAB_LABEL);
		if (StringUtil.isEmpty(title)) {
			title = I18nUtil.getStr(this, R.string.label_tab_maps);
		}
		setTitleText(title);

		// The list is loaded once and reused on every return to it; an empty result is loaded
		// again next time.
		if (floorMaps.size() == 0) {
			floorMaps = Configuration.loadFloorMaps();
			mapListLV.setAdapter(new FloorMapLVAdapter(this, floorMaps));
		}

		updateNavigationItem();
	}

	private void onClickFloorMap(int position) {
		FloorMap floorMap = floorMaps.get(position);

		Configuration.logAction("map click", "" + floorMap.getId(), floorMap.getName(), getDeviceInfo());

		// The first entry of loadFloorMaps is the conference itself on Google Maps.
		if (floorMap.getId() == -1) {
			// The destination is "latitude,longitude", e.g. 52.5 and 13.4 give "52.5,13.4".
			if (!openDirections(conference.getLatitude() + "," + conference.getLongitude())) {
				Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_NoMapApp), Toast.LENGTH_LONG).show();
			}
			return;
		}

		// Set only here, so Back returns to the list only for maps picked from it.
		openedFromList = true;
		setTitleText(floorMap.getName());
		showFloorMap(floorMap);
	}

	/**
	 * Shows the floor map image from the server (cached by its file name) in place of the list.
	 * The marker is drawn once the image has arrived.
	 */
	private void showFloorMap(final FloorMap floorMap) {
		shownFloorMap = floorMap;
		mapLocalPath = null;
		mapListLV.setVisibility(View.GONE);
		mapMarkerV.setVisibility(View.GONE);
		mapIV.setVisibility(View.VISIBLE);

		// With a location the title names it, so the map's name goes above the image.
		if (location != null && StringUtil.isNotEmpty(floorMap.getName())) {
			mapInfoTV.setText(floorMap.getName());
			mapInfoTV.setVisibility(View.VISIBLE);
		} else {
			mapInfoTV.setVisibility(View.GONE);
		}

		// The file path is both the URL name parameter (encoded) and the cache key passed below.
		String url = Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name=" + StringUtil.encodeUTF8ForPath(floorMap.getFilePath());
		DataLoader.sGetNetworkImage(url, mapIV, R.drawable.maps_floor_plan, ImageView.ScaleType.FIT_CENTER, floorMap.getFilePath(), MAP_IMAGE_WIDTH, MAP_IMAGE_HEIGHT, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// A late answer for a map that is no longer shown is dropped.
				if (shownFloorMap != floorMap) {
					return;
				}
				// With no local file, mapLocalPath stays null, so placeMarker keeps the marker
				// hidden.
				if (result == null) {
					mapIV.setImageResource(R.drawable.maps_floor_plan);
					return;
				}
				mapLocalPath = result;
				// Posted, so the image is in the view and laid out before the marker is placed.
				mapIV.post(new Runnable() {
					@Override
					public void run() {
						placeMarker();
					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The placeholder is set only when this map is still the one shown.
				if (shownFloorMap == floorMap) {
					mapIV.setImageResource(R.drawable.maps_floor_plan);
				}
			}
		});

		updateNavigationItem();
	}

	/**
	 * Frames the location's area (x, y, width, height in the map image's pixels) over the image.
	 * The image is shown FIT_CENTER, so the area is scaled by the same factor and shifted by the
	 * letterbox offset. A location without coordinates gets no marker.
	 */
	private void placeMarker() {
		if (location == null || shownFloorMap == null || mapLocalPath == null
				|| (location.getX() <= 0 && location.getY() <= 0 && location.getWidth() <= 0 && location.getHeight() <= 0)) {
			mapMarkerV.setVisibility(View.GONE);
			return;
		}

		int viewWidth = mapIV.getWidth();
		int viewHeight = mapIV.getHeight();
		// Before the first layout the view has no size; the layout listener calls this again once
		// it has one.
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}

		// The size of the image as stored, which is what the coordinates refer to; the shown
		// drawable's size is the fallback when the file cannot be read.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the file's width and height, without decoding the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mapLocalPath, options);
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		if (imageWidth <= 0 || imageHeight <= 0) {
			Drawable drawable = mapIV.getDrawable();
			if (drawable == null) {
				return;
			}
			imageWidth = drawable.getIntrinsicWidth();
			imageHeight = drawable.getIntrinsicHeight();
			if (imageWidth <= 0 || imageHeight <= 0) {
				return;
			}
		}

		// E.g. view 1080x1500 and image 2000x1000: scale = min(0.54, 1.5) = 0.54, drawn 1080x540,
		// offsetX = 0, offsetY = (1500 - 540) / 2 = 480.
		float scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
		float offsetX = (viewWidth - imageWidth * scale) / 2;
		float offsetY = (viewHeight - imageHeight * scale) / 2;

		int minSize = getDp(MARKER_MIN_SIZE_DP);
		// Area 100x50 at scale 0.54 is 54x27; at a density of 3, the 24 dp minimum is 72 px, so
		// the marker is 72x72.
		int markerWidth = Math.max((int) (location.getWidth() * scale), minSize);
		int markerHeight = Math.max((int) (location.getHeight() * scale), minSize);
		// Area at x 500, y 200: centerX = 0 + (500 + 50) * 0.54 = 297, centerY = 480 + (200 + 25)
		// * 0.54 = 601.5.
		float centerX = offsetX + (location.getX() + location.getWidth() / 2f) * scale;
		float centerY = offsetY + (location.getY() + location.getHeight() / 2f) * scale;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(markerWidth, markerHeight);
		// The margins count from the parent's top-left while the offsets count from mapIV's, so
		// both corners must coincide; the cast truncates, e.g. 601.5 - 36 gives 565.
		params.leftMargin = (int) (centerX - markerWidth / 2f);
		params.topMargin = (int) (centerY - markerHeight / 2f);
		mapMarkerV.setLayoutParams(params);
		mapMarkerV.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens Google Maps directions to the destination (an address or "latitude,longitude"), in
	 * the Maps app when installed, else in any app that takes the web address. False when none
	 * can.
	 */
	private boolean openDirections(String destination) {
		Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/dir//" + Uri.encode(destination));
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		// Tried first with the Maps package, so the Maps app opens directly.
		mapIntent.setPackage("com.google.android.apps.maps");
		try {
			startActivity(mapIntent);
			return true;
		} catch (ActivityNotFoundException e) {
		}

		// Clearing the package lets any app that can view the web address handle it.
		mapIntent.setPackage(null);
		try {
			startActivity(mapIntent);
			return true;
		} catch (ActivityNotFoundException e) {
		}

		return false;
	}

	/**
	 * The floor map address; the text "null" counts as none, as in the detail screens.
	 */
	private String getShownMapAddress() {
		if (shownFloorMap == null) {
			return null;
		}
		String address = shownFloorMap.getAddress();
		if (StringUtil.isEmpty(address) || address.equalsIgnoreCase("null")) {
			return null;
		}
		return address;
	}

	private void updateNavigationItem() {
		if (navigationItem != null) {
			navigationItem.setVisible(getShownMapAddress() != null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_menu, menu);
		// The item exists only after the menu is built, so the updates before this point do
		// nothing.
		navigationItem = menu.findItem(R.id.action_navigation);
		updateNavigationItem();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_navigation) {
			String address = getShownMapAddress();
			if (address != null && !openDirections(address)) {
				Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_NoMapApp), Toast.LENGTH_LONG).show();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// A map picked from the list goes back to the list first.
		if (openedFromList && shownFloorMap != null) {
			openedFromList = false;
			// Also resets the title and shows listInfo again, which is kept across picks.
			showFloorMapList();
			return;
		}
		super.onBackPressed();
	}

	public class FloorMapLVAdapter extends MyBaseAdapter {

		public FloorMapLVAdapter(Context ctx, List<FloorMap> list) {
			// The count is fixed here at the list's size; floorMaps is replaced only while empty,
			// so it stays in step.
			super(ctx, list.size(), "MapT");
			setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			return inflater.inflate(R.layout.listview_item_withpic, null);
		}

		@Override
		protected void fillDataToView(View convertView, int position) {
			FloorMap floorMap = floorMaps.get(position);

			TextView nameTV = (TextView) convertView.findViewById(R.id.homeNameTV);
			nameTV.setText(floorMap.getName());

			ImageView listItemLeftIV = (ImageView) convertView.findViewById(R.id.listItemLeftIV);
			// The id -1 entry (directions to the conference) gets the map icon, every floor map
			// the floor plan icon.
			if (floorMap.getId() == -1) {
				listItemLeftIV.setImageResource(R.drawable.maps);
			} else {
				listItemLeftIV.setImageResource(R.drawable.maps_floor_plan);
			}
		}
	}
}
