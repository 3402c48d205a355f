/*
 * Draws a column of index letters and turns a finger's vertical position into one of them. Row
 * height and strip top are recomputed from the view size on each draw and touch, so onDraw and
 * onTouchEvent agree on where each letter sits. Touches set mTouchedIndex, onDraw shows it as a
 * shaded background and a bold letter, and release clears it.
 */
package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical strip of index letters, centred in the view's height. Touching or sliding over it
 * reports the letter under the finger, once each time it changes.
 */
public class AlphabetIndexerBar extends View {

    /**
     * Receives a one-character String each time the touched letter changes.
     */
    public interface OnIndexerChangedListener {
        public void onIndexerChanged(String indexName);
    }

    /** Largest height of one letter's row, in dp; fewer letters leave space above and below. */
    private static final int MAX_ROW_HEIGHT_DP = 20;
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int PRESSED_BACKGROUND = 0x33000000;

    private OnIndexerChangedListener mOnIndexerChangedListener;
    private String mLetters = "";
    private Paint mPaint;
    /**
     * -1 means no finger is down; otherwise it is the row shown bold.
     */
    private int mTouchedIndex = -1;

    public AlphabetIndexerBar(Context context) {
        super(context);
        init();
    }

    public AlphabetIndexerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(TEXT_COLOR);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnIndexerChangedListener(OnIndexerChangedListener listener) {
        mOnIndexerChangedListener = listener;
    }

    /**
     * Shows one row per character of letters, top to bottom.
     */
    public void setAlphabetPortrait(String letters) {
        mLetters = letters;
        // Cleared because an old index could lie past the end of a shorter alphabet. letters must
        // not be null, since draw and touch call its length.
        mTouchedIndex = -1;
        invalidate();
    }

    /**
     * With 500 px free at density 2, the cap is 40 px. 26 letters give about 19.2 px each, while 5
     * letters are capped at 40 px. Callers check that there is at least one letter first.
     */
    private float getRowHeight() {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        float max = MAX_ROW_HEIGHT_DP * getResources().getDisplayMetrics().density;
        return Math.min(max, available / mLetters.length());
    }

    private float getStripTop(float rowHeight) {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Continuing with 5 rows of 40 in 500 px: 300 px are spare, so the strip starts 150 px
        // below the top padding.
        return getPaddingTop() + (available - rowHeight * mLetters.length()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouchedIndex >= 0) {
            canvas.drawColor(PRESSED_BACKGROUND);
        }
        if (mLetters.length() == 0) {
            return;
        }
        float rowHeight = getRowHeight();
        float top = getStripTop(rowHeight);
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        mPaint.setTextSize(Math.min(rowHeight, getWidth()) * 0.7f);
        // Offset from a row's centre to the baseline that centres the glyphs vertically.
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
        for (int i = 0; i < mLetters.length(); i++) {
            // Set on every row because the Paint is shared; otherwise bold would carry over to
            // later letters.
            mPaint.setFakeBoldText(i == mTouchedIndex);
            canvas.drawText(mLetters.substring(i, i + 1), x, top + rowHeight * i + rowHeight / 2 + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float rowHeight = getRowHeight();
                // With y at 230, top at 150 and rows of 40, 80 / 40 gives index 2, the third
                // letter.
                int index = (int) ((event.getY() - getStripTop(rowHeight)) / rowHeight);
                // Above the first or below the last row counts as that row.
                index = Math.max(0, Math.min(mLetters.length() - 1, index));
                if (index != mTouchedIndex) {
                    mTouchedIndex = index;
                    invalidate();
                    if (mOnIndexerChangedListener != null) {
                        mOnIndexerChangedListener.onIndexerChanged(mLetters.substring(index, index + 1));
                    }
                }
                // Returning true from ACTION_DOWN is what keeps the later move and up events
                // coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release clears the highlight but sends no callback; the last reported letter
                // stands.
                mTouchedIndex = -1;
                invalidate();
                return true;
        }
        return true;
    }
}
