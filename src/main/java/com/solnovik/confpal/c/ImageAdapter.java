/*
 * Supplies image rows from a list of maps, reading each map's "adIV" entry as either a drawable
 * resource id or a Bitmap. Every row is inflated anew and set to half of the usable height.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;	
    private List<? extends Map<String, ?>> mDatas;
    private int visibleHeight = 300;
 
    public ImageAdapter(Context c, List<? extends Map<String, ?>> datas, int height){
        mContext = c;
        mDatas = datas;
		// Heights above 300 become height minus 20, e.g. 800 -> 780, giving rows 390 high. Smaller
		// heights keep 300, giving rows 150 high.
		if(height > visibleHeight){
			visibleHeight = height - 20;
		}
    }
 
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int index) {
        // getItem returns the position, not the map.
        return index;
    }
 
    @Override
    public long getItemId(int index) {
        return index;
    }
 
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
 
        ImageView imageView = null;
		// convertView is always replaced, so every call inflates a fresh row.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.ad_item, null);
        imageView = (ImageView) convertView.findViewById(R.id.adIV);
		
        Object imageM = mDatas.get(index).get("adIV");
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, visibleHeight/2));
        // Any value that is not an Integer is cast to Bitmap.
        if(imageM instanceof Integer){
        	imageView.setImageResource((Integer)imageM);
        }else{
        	imageView.setImageBitmap((Bitmap)imageM);
        }
        
        return convertView;
    }
 
}
