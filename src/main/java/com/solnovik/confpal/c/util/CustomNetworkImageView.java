package com.solnovik.confpal.c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that can also show a local bitmap (a cached file). NetworkImageView replaces
 * the image with the default one on every layout while it has no URL, so a bitmap set through
 * setImageBitmap is kept until a URL, a resource or a default image is set.
 */
public class CustomNetworkImageView extends NetworkImageView {

    private Bitmap localBitmap = null;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        localBitmap = bm;
    }

    @Override
    public void setImageResource(int resId) {
        localBitmap = null;
        super.setImageResource(resId);
    }

    @Override
    public void setDefaultImageResId(int defaultImage) {
        localBitmap = null;
        super.setDefaultImageResId(defaultImage);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        localBitmap = null;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // NetworkImageView.onLayout only adds the image load to ImageView's (empty) layout, so
        // skipping it keeps the local bitmap.
        if (localBitmap == null) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
