/*
 * Turns the raw MotionEvents of a ChartView into changes of its x range. It reads the range and
 * the plot size from the view and writes the result back through setXRange, which redraws. Between
 * events it keeps lastX for drags and lastDistance for pinches: the down events set them,
 * ACTION_MOVE compares against them, and the up events reset them. Listeners are called on the
 * same thread right after each change is applied.
 */
package com.newland.achartenginev2;

import android.view.MotionEvent;

import com.newland.achartenginev2.tools.PanListener;
import com.newland.achartenginev2.tools.ZoomEvent;
import com.newland.achartenginev2.tools.ZoomListener;

import java.util.ArrayList;

/**
 * Touch handling of a ChartView. A one-finger drag moves the x range with the finger and calls
 * every PanListener; a two-finger pinch scales the x range around the point between the fingers
 * and calls every ZoomListener with ZoomEvent(in, rate), where rate is the new finger distance
 * over the previous one (the visible span is divided by it) and in is rate > 1.
 */
public class TouchHandler implements ITouchHandler {

    ChartView chartView;
    ArrayList<PanListener> panListeners = new ArrayList<>();
    ArrayList<ZoomListener> zoomListeners = new ArrayList<>();
    /**
     * Screen x of the dragging finger at the last event.
     */
    float lastX;
    /**
     * Distance between the first two fingers at the last event; 0 while no pinch runs.
     */
    float lastDistance;

    public TouchHandler(ChartView chartView) {
        this.chartView = chartView;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts without any pinch, even if an earlier one ended without an
                // up event.
                lastX = event.getX();
                lastDistance = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Measures the first two pointers when a second finger lands, which gives the
                // pinch its starting distance.
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // While two fingers are down, moves only zoom and never pan.
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    // The lastDistance check skips a pinch with no start. Example: the fingers go
                    // from 200px apart to 250px, so rate = 1.25 and the span is divided by 1.25.
                    if (lastDistance > 0 && distance > 0 && distance != lastDistance) {
                        zoom(distance / lastDistance, (event.getX(0) + event.getX(1)) / 2);
                    }
                    // Updated on every move, so each rate is relative to the previous event rather
                    // than to the start of the pinch.
                    lastDistance = distance;
                } else if (event.getX() != lastX) {
                    pan(event.getX() - lastX);
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the pinch ends; with one finger left, dragging goes on from where it is
                lastDistance = 0;
                // getActionIndex is the finger being lifted, so the other of the first two fingers
                // becomes the drag anchor; without this the next move would jump by the distance
                // between the fingers.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastDistance = 0;
                break;
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Moves the x range by dx pixels of the chart (a drag to the right shows earlier points). The
     * range stops where only the first or the last point is still at its edge.
     */
    void pan(float dx) {
        float width = chartView.getChartWidth();
        if (width <= 0) {
            return;
        }
        double xMin = chartView.getXMin();
        double xMax = chartView.getXMax();
        // Negative so that a drag to the right lowers the range. Example: dx = 100px, width 400px,
        // span 4 gives a shift of -1.
        double shift = -dx / width * (xMax - xMin);
        // Example: xMax is 0.5 and the shift is -1; the shift becomes -0.5, so the range ends
        // exactly at the first point.
        if (xMax + shift < 0) {
            shift = -xMax;
        } else if (xMin + shift > chartView.getCount() - 1) {
            shift = chartView.getCount() - 1 - xMin;
        }
        // At a limit nothing is redrawn and no listener is called.
        if (shift == 0) {
            return;
        }
        chartView.setXRange(xMin + shift, xMax + shift);
        for (PanListener panListener : panListeners) {
            panListener.panApplied();
        }
    }

    /**
     * Divides the visible x span by rate, keeping the value under screen x focusX in place.
     */
    void zoom(float rate, float focusX) {
        float width = chartView.getChartWidth();
        if (width <= 0) {
            return;
        }
        double xMin = chartView.getXMin();
        double xMax = chartView.getXMax();
        // The data value under the fingers. Example: left 80, width 400, range 0 to 8, focusX 180
        // gives center 2; with rate 2 the new range is 1 to 5, and 2 still maps to screen x 180.
        double center = xMin + (focusX - chartView.getChartLeft()) / width * (xMax - xMin);
        chartView.setXRange(center - (center - xMin) / rate, center + (xMax - center) / rate);
        for (ZoomListener zoomListener : zoomListeners) {
            zoomListener.zoomApplied(new ZoomEvent(rate > 1, rate));
        }
    }

    static float distance(MotionEvent event) {
        // Only pointers 0 and 1 count; any further fingers are ignored.
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public void addPanListener(PanListener panListener) {
        // Duplicates are allowed, and a listener added twice is called twice.
        panListeners.add(panListener);
    }

    @Override
    public void removePanListener(PanListener panListener) {
        // ArrayList.remove removes only the first matching entry.
        panListeners.remove(panListener);
    }

    @Override
    public void addZoomListener(ZoomListener zoomListener) {
        zoomListeners.add(zoomListener);
    }

    @Override
    public void removeZoomListener(ZoomListener zoomListener) {
        zoomListeners.remove(zoomListener);
    }
}
