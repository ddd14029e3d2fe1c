/*
 * Snaps a horizontally scrolled row to one of two rest positions. Moves go to HorizontalScrollView
 * unchanged. On a lift or a cancel the gesture is ended as a cancel, and the row jumps to its end
 * or its start by comparing the scroll offset with half of threshold. threshold must be set before
 * the first drag, or it stays 0.
 */
package com.newland.wisdomhome.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll row that holds a content part and, to its right, an action part. It never
 * rests half open: when the finger lifts it snaps open (scrolled to the end, the action part
 * shown) if it was dragged past half the threshold, and back to the start otherwise.
 */
public class ElasticHorizontalScrollView extends HorizontalScrollView {

    /**
     * Width of the action part in pixels, set by the adapter once it is measured.
     */
    int threshold = 0;

    public ElasticHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Scrolls back to the start, hiding the action part.
     */
    public void reset() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(ev);
        }
        // The lift reaches the parent as a cancel, which ends the drag without starting a fling
        // that would carry the row past the snap position.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // With a threshold of 200, a lift at scrollX 120 opens the row and one at 100 closes it;
        // with a threshold of 0, any scroll at all opens it.
        if (getScrollX() > threshold / 2) {
            // Clamped to the end of the row, which shows the whole action part.
            scrollTo(getChildAt(0).getWidth(), 0);
        } else {
            scrollTo(0, 0);
        }
        // The lift is consumed here whichever way the row snaps.
        return true;
    }
}
