package com.solnovik.confpal.c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that can also show a local bitmap (a cached file) or a resource.
 * NetworkImageView replaces the image with the default one (or none) on every layout while it has
 * no URL, so a bitmap set through setImageBitmap or a resource set through setImageResource is
 * kept until a URL or a default image is set.
 */
public class CustomNetworkImageView extends NetworkImageView {

    /**
     * True while a local bitmap or resource is shown. Setting a URL or a default image clears it.
     */
    private boolean localImage = false;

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
        // A null bitmap hands layout back to NetworkImageView.
        localImage = bm != null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        localImage = true;
    }

    @Override
    public void setDefaultImageResId(int defaultImage) {
        // Cleared before super, so any layout that super triggers runs the load.
        localImage = false;
        super.setDefaultImageResId(defaultImage);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        localImage = false;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // NetworkImageView.onLayout only adds the image load to ImageView's (empty) layout, so
        // skipping it keeps the local image.
        if (!localImage) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
