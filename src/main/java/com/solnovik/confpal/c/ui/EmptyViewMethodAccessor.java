/*
 * Declares two ways to attach an empty-state view, one named internal.
 */
package com.solnovik.confpal.c.ui;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyViewInternal(View emptyView);
    public void setEmptyView(View emptyView);
     
}
