/*
 * Wraps one ChartView of a fixed colour. The caller first asks for a line or bar view, puts it in
 * a layout, and then passes data through updateView. Each call to getLineView or getBarView
 * creates a new view and makes it the one updateView draws to, so updateView must come after one
 * of them.
 */
package com.newland.wisdomhome.ui.view;

import android.content.Context;
import android.view.View;

import com.newland.achartenginev2.ChartView;

import java.util.ArrayList;

/**
 * One chart of one series in the given colour, as a line view or a bar view. The caller adds the
 * view to its layout and then fills it with updateView, which redraws the same view.
 */
public class AchartView {
    Context context;
    int color;
    /**
     * Set only by getLineView or getBarView; updateView needs one of them to have run first.
     */
    ChartView chartView;

    public AchartView(Context context, int color) {
        this.context = context;
        this.color = color;
    }

    /**
     * A new line chart view; updateView fills it from now on.
     */
    public View getLineView() {
        chartView = new ChartView(context, ChartView.TYPE_LINE, color);
        return chartView;
    }

    /**
     * A new bar chart view; updateView fills it from now on.
     */
    public View getBarView() {
        chartView = new ChartView(context, ChartView.TYPE_BAR, color);
        return chartView;
    }

    /**
     * Shows yValues with xLabels (index-aligned) on the view last returned and repaints it.
     */
    public void updateView(ArrayList<Float> yValues, ArrayList<String> xLabels) {
        // yValues and xLabels are matched by index, so both lists need the same length and order.
        chartView.setData(yValues, xLabels);
    }
}
