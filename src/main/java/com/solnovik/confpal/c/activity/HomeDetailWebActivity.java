package com.solnovik.confpal.c.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.ui.CustomWebView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

/**
 * Shows one page: a web address, or HTML (TOC pages, misc items, announcements, the About page, a
 * local ad). A page from an exhibitor's ad offers that exhibitor's detail screen in the menu.
 */
public class HomeDetailWebActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "HomeDetailWebActivity";

	private CustomWebView webView = null;
	private Exhibitor exhibitor = null;
	/**
	 * The About page: its links open in the browser instead of replacing the page.
	 */
	private boolean about = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.home_detail_web, -1);

		String content = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.content");
		// The text before the caller's formatting; a misc item whose body is only a web address
		// gets that address here while content wraps it in HTML.
		String originalContent = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.originalContent");
		String title = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
		int type = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.type", 0);
		about = thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.about", false);
		exhibitor = (Exhibitor) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor");

		// Ads pass an empty title: the exhibitor's name, if any, is used instead.
		if (StringUtil.isEmpty(title) && exhibitor != null) {
			title = exhibitor.getName();
		}
		// The About page gets its fixed title only when neither the caller nor an exhibitor
		// supplied one.
		if (StringUtil.isEmpty(title) && about) {
			title = I18nUtil.getStr(this, R.string.txt_AboutThisApp);
		}
		if (actionBar != null && StringUtil.isNotEmpty(title)) {
			actionBar.setTitle(title);
		}

		webView = (CustomWebView) findViewById(R.id.homeDetailWebWV);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		webView.setWebChromeClient(new WebChromeClient());
		// Every link followed inside the page goes through overrideUrlLoading.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return overrideUrlLoading(url);
			}
		});

		// originalContent is checked before content, so a misc item whose body is a bare address
		// loads that address as a page instead of showing it as text inside the HTML wrapper.
		if (StringUtil.isAUrl(originalContent)) {
			webView.loadUrl(originalContent.trim());
		} else if (StringUtil.isAUrl(content)) {
			webView.loadUrl(content.trim());
		} else {
			String html = content == null ? "" : content;
			// A fragment gets the page head with the device-width viewport.
			if (!html.toLowerCase().contains("<html")) {
				html = Constants.HTML_START + html + Constants.HTML_END;
			}

			// Pages with local pictures load from a file base: relative names resolve to the
			// downloaded images, and file:///android_asset and file:///android_res work too.
			String baseUrl = null;
			if (type == HomeActivity.EXT_WITH_LOCAL_PIC) {
				// File access is turned on only for pages with local pictures.
				settings.setAllowFileAccess(true);
				baseUrl = "file://" + Configuration.DIR_IMAGE;
			}
			webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
		}
	}

	/**
	 * The special "go back" address closes the screen. Web links stay in the page, except on the
	 * About page; any other scheme (mailto:, tel:, market:) goes to the app that handles it.
	 */
	private boolean overrideUrlLoading(String url) {
		// The go-back check runs first, whatever the rest of the address looks like, so the
		// special address is never loaded.
		if (url.startsWith(Constants.URL_SPECIAL_GO_BACK)) {
			finish();
			return true;
		}

		if (StringUtil.isAUrl(url) && !about) {
			return false;
		}

		// file: addresses, such as local pictures and relative links on a file base, stay in the
		// WebView, even on the About page.
		if (url.startsWith("file:")) {
			return false;
		}

		// When no installed app handles the scheme, the tap is ignored. Returning true still keeps
		// the WebView from trying to load it.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_detail_web_menu, menu);
		// The item is visible only when an exhibitor came with the intent. The same object is
		// passed on to the exhibitor screen.
		menu.findItem(R.id.action_view_exhibitor).setVisible(exhibitor != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_view_exhibitor) {
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
			intent.setClass(this, ExhibitorDetailActivity.class);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back walks the pages opened from links before leaving the screen.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before super.onDestroy, while the activity still exists.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
