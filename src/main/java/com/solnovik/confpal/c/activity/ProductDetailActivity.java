/*
 * Shows one product passed in through the launching intent: its name as the title, a photo fetched
 * over the network, the name and description, and a table of downloadable attachments. onCreate
 * reads the product extra and, only when it is present, calls generateView to fill the layout.
 * generateView reveals the scroll view last. Tapping an attachment wraps it in a minimal
 * Presentation and hands it to the inherited loadingPdfAndShow. The code relies on thisIntent,
 * actionBar, conference and loadingDialog from BaseActivity, so initialize must run before
 * anything else.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.solnovik.confpal.c.model.Attachment;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class ProductDetailActivity extends BaseActivity {	
	public static final String LOG_PREFIX_CONFPAL = "ProductDetailActivity";
	private Product product = null;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.product_detail, -1);
		
		// The extra may be missing. Then the generic title stays and generateView is never called,
		// so this code never makes the content visible.
		product = (Product) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.product");
		
		if(actionBar!=null)
			actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Product));
		
		if(product!=null) {
			if(actionBar!=null)
				actionBar.setTitle(product.getName());
			generateView();
			// The id is logged as a string, for example id 42 becomes "42", and only for a product
			// that was actually shown.
			Configuration.logAction("product view", product.getId()+"", product.getName(), getDeviceInfo());
		}
    }

	private void generateView()
	{
		if(product != null) {
			final CustomNetworkImageView ivPhoto = (CustomNetworkImageView)findViewById(R.id.productDetailIV);
			// The URL is the image prefix, then the conference id, then "&name=" and the
			// URL-encoded photo name, requested at 300x300 with no placeholder. A null response or
			// any load error hides the image view, so no empty frame is left in the layout.
			DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name=" + StringUtil.encodeUTF8ForPath(product.getPhoto()), 
					ivPhoto, 0, ImageView.ScaleType.FIT_CENTER, product.getPhoto(), 300, 300,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if(response==null)//empty response
								ivPhoto.setVisibility(View.GONE);
						}
					}, 
					new Response.ErrorListener() {							
						@Override
						public void onErrorResponse(VolleyError error) {
							ivPhoto.setVisibility(View.GONE);
						}
					});

			
			TextView v = (TextView)findViewById(R.id.productDetailNameTV);
			v.setText(StringUtil.myTrim(product.getName()));
	
			loadWebViewContent((WebView)findViewById(R.id.productDetailDescWV), product.getDescription());
			
			// Attachments are looked up by the product's attachment list id. The bold header row
			// and the rows after it are only built when at least one attachment exists.
			List<Attachment> attachments = Configuration.loadAttachmentsForProduct(product.getAttachmentlistId());
			if(attachments.size() > 0)
			{
				TableLayout tb = (TableLayout) findViewById(R.id.productDetailTL);
	
				TableRow tr = new TableRow(this);
	
				//add static header line
				TextView tvs = new TextView(this);
				// MATCH_PARENT width with weight 1.0 lets the single header cell stretch across
				// the whole row.
				TableRow.LayoutParams lps = new TableRow.LayoutParams(
	                    TableRow.LayoutParams.MATCH_PARENT,
	                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
				lps.setMargins(0, 0, 0, 0);
				tvs.setLayoutParams(lps);
				tvs.setPadding(0, 10, 0, 10);
				tvs.setTextColor(Color.BLACK);
				tvs.setText(I18nUtil.getStr(this, R.string.txt_ProductMaterials));
				tvs.setTypeface(Typeface.DEFAULT_BOLD);
				tvs.setTextSize(15.0f);
				tvs.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				tr.addView(tvs);		
				tb.addView(tr);
	
				for(int i=0; i<attachments.size(); i++) 
				{
					// Declared final so that the click listener below can capture this row's
					// attachment.
					final Attachment a = attachments.get(i);
					tr = new TableRow(this);
					
					LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View line = inflater.inflate(R.layout.product_detail_slide_line, null);
					// This looks up the same view id as tb, so each inflated line is appended to
					// the same table, below the header.
					View tl = findViewById(R.id.productDetailTL);
					TextView slideTV = (TextView)line.findViewById(R.id.productDetailSlideContentTV);
					slideTV.setText(a.getFileName());
					line.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	// An attachment list id below 1 only shows a toast. Any other value
	                    	// starts the download path.
	                    	if(a.getAttachmentlistId()<1) 
	                    	{
	                    		Toast.makeText(ProductDetailActivity.this, I18nUtil.getStr(ProductDetailActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB), Toast.LENGTH_LONG).show();
	                    	} 
	                    	else 
	                    	{
		        				// The loading dialog is shown before the download is requested, so
		        				// the user gets feedback at once.
		        				loadingDialog = getNewLoadingDialog();
		        				loadingDialog.show();
	                    		
		                    	// Every id except the attachment id is set to 0, so the PDF loader
		                    	// has only the attachment id and the file name (as subject) to go
		                    	// on.
		                    	Presentation s = new Presentation();
		                    	s.setId(0);
		                    	s.setSubject(a.getFileName());
		                    	s.setAttachmentlistId(0);
		                    	s.setAttachmentId(a.getId());
		                    	s.setSessionId(0);
	            				Configuration.logAction("product slide download", a.getId()+"", a.getFileName(), getDeviceInfo());
	            				Configuration.activityLogAction("dlproduct", a.getId());
		                    	loadingPdfAndShow(s, null);
	                    	}
	                    }
					});
					((ViewGroup) tl).addView(line);
	
					tb.addView(tr);
				}
			}//of if
			
			// The scroll view is made visible only after all content has been filled in.
			View scr = findViewById(R.id.productDetailSV);
			scr.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * No menu resource is inflated; returning true still tells the framework a menu should be
	 * displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}

	
	/**
	 * Every selection goes to the base class, which handles any shared actions.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}
}
