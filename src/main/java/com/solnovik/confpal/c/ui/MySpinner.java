/*
 * Spinner with an extra listener that hears every programmatic setSelection(int), even when the
 * position does not change.
 */
package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class MySpinner extends Spinner {
    /**
     * Kept apart from the Spinner's own listener; null means no extra callback.
     */
    AdapterView.OnItemSelectedListener listener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // notify the listener even when the selection does not change
    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        if (listener != null)
            listener.onItemSelected(null, null, position, 0);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

}
