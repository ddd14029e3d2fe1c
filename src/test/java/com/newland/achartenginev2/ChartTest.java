/*
 * Robolectric tests that drive the chart screens through the app and check what each chart draws.
 * Each chart is rendered into Drawn, a Canvas that only records the bottom-row labels, the path
 * and rectangle counts, and the last colour. Helpers open screens, wait for data and build one-
 * and two-finger touches that carry only x coordinates. The touch test reads the x range back from
 * ChartView after each gesture to follow pans and zooms.
 */
package com.newland.achartenginev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.newland.achartenginev2.tools.ZoomEvent;
import com.newland.achartenginev2.tools.ZoomListener;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.StandInTest;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.activity.ConsumptionActivity;
import com.newland.wisdomhome.ui.activity.EnvirActivity;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.ui.view.AchartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chart package, the environment and consumption charts, and chart touch. */
public class ChartTest extends StandInTest {

    @Test
    public void newDataRedrawsTheSameView() {
        // A bar chart in opaque blue; getBarView hands out the single view that later calls to
        // updateView redraw.
        AchartView bars = new AchartView(RuntimeEnvironment.getApplication(), 0xFF0000FF);
        View view = bars.getBarView();
        bars.updateView(list(3f, -2f), list("x", "y"));
        assertEquals(list("x", "y"), draw(view, 1000).xLabels);
        // A completed draw clears the dirty flag, so the next check shows that updateView itself
        // invalidated the view.
        assertFalse(view.isDirty());
        bars.updateView(list(1f, 2f, 3f), list("p", "q", "r"));
        assertTrue("new data asks for a redraw", view.isDirty());
        Drawn drawn = draw(view, 1000);
        assertEquals(list("p", "q", "r"), drawn.xLabels);
        // One rectangle for each value.
        assertEquals(3, drawn.rects);
    }

    @Test
    public void roomEnvironmentShowsDayAndMonthChartsPerReading() {
        MainActivity main = signUp();
        waitFor(() -> main.findViewById(R.id.textEnvirChange) != null);
        tap(main.findViewById(R.id.textEnvirChange));
        EnvirActivity envir = next(main, EnvirActivity.class);
        int[] panels = {R.id.layoutwAir, R.id.layoutTemp, R.id.layoutHumi, R.id.layoutVoice, R.id.layoutLight};
        // Waits until every panel frame holds exactly one child, its chart, before any of them is
        // drawn.
        waitFor(() -> Arrays.stream(panels).allMatch(id -> ((FrameLayout) envir.findViewById(id)).getChildCount() == 1));
        for (int i = 0; i < panels.length; i++) {
            Drawn drawn = draw(chart(envir, panels[i]), 3000);
            // lines for air quality, temperature and humidity, bars for noise and light
            assertEquals(i < 3 ? list(1, 0) : list(0, drawn.xLabels.size()), list(drawn.paths, drawn.rects));
            for (int j = 0; j < drawn.xLabels.size(); j++) { // the stand-in reads hourly from midnight
                assertEquals(String.format("%02d:00", j), drawn.xLabels.get(j));
            }
        }

        View temp = envir.findViewById(R.id.layoutTemp);
        tap(envir.findViewById(R.id.checkboxTemp));
        assertEquals(View.GONE, temp.getVisibility());
        tap(envir.findViewById(R.id.checkboxTemp));
        assertEquals(View.VISIBLE, temp.getVisibility());

        ChartView day = chart(envir, R.id.layoutTemp);
        tap(envir.findViewById(R.id.textMonth));
        assertEquals(View.INVISIBLE, envir.findViewById(R.id.viewDay).getVisibility());
        // Switching to the month replaces the chart inside the frame, so the wait is for a
        // different instance.
        waitFor(() -> chart(envir, R.id.layoutTemp) != day);
        List<String> month = draw(chart(envir, R.id.layoutTemp), 3000).xLabels;
        assertEquals(30, month.size());
        assertTrue(month.toString(), month.stream().allMatch(s -> s.matches("\\d\\d-\\d\\d")));
    }

    @Test
    public void consumptionShowsFigureMonthChartAndYearList() {
        ConsumptionActivity water = openWater();
        int blue = water.getResources().getColor(R.color.m_blue_line);
        assertEquals("家庭用水量情况", text(water, R.id.textView_title));
        assertEquals("吨", text(water, R.id.textElec));
        // The dial's only text is its value, so xLabels holds just that value and color is the
        // value colour.
        Drawn clock = draw(water.findViewById(R.id.clockview), 400);
        assertEquals(list(BaseData.waterBean.getUseVal()), clock.xLabels);
        assertEquals(blue, clock.color);

        Drawn month = draw(chart(water, R.id.achartview), 3000);
        assertEquals(blue, month.color);
        assertEquals(30, month.xLabels.size());
        assertTrue(month.xLabels.stream().allMatch(s -> s.matches("\\d{4}-\\d\\d-\\d\\d")));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void yearListLaysOutEveryMonthOfEachTypeAndTheScreenScrollsToTheLast() {
        MainActivity main = signUp();
        int[] links = {R.id.linearElec, R.id.linearGas, R.id.linearWater};
        String[] types = {"POWER", "GAS_CONSUMPTION", "WATER"};
        for (int i = 0; i < links.length; i++) {
            List<String> months = new ArrayList<>();
            // The expected months come straight from the API, in order, and the rows on screen
            // must match them for each consumption type.
            ApiContent.getYearCon(types[i]).blockingFirst().getData().forEach(m -> months.add(m.getCreate_date()));
            assertEquals(12, months.size());
            tap(main.findViewById(links[i]));
            RecyclerView year = next(main, ConsumptionActivity.class).findViewById(R.id.listCom);
            // Waits until the adapter holds all twelve months and no layout is pending, so the
            // child rows read below are current.
            waitFor(() -> year.getAdapter().getItemCount() == 12 && !year.isLayoutRequested());
            List<String> rows = new ArrayList<>();
            for (int j = 0; j < year.getChildCount(); j++) {
                rows.add(((TextView) year.getChildAt(j).findViewById(R.id.textMonth)).getText().toString());
            }
            assertEquals(types[i], months, rows);

            FrameLayout screen = (FrameLayout) year.getParent().getParent();
            // The list's grandparent is the screen's scrolling container; scrolling it by its
            // content's height brings the bottom into view, where the last row must be wholly
            // visible.
            screen.scrollTo(0, screen.getChildAt(0).getHeight());
            Rect shown = new Rect();
            assertTrue(year.getChildAt(11).getGlobalVisibleRect(shown));
            assertEquals(year.getChildAt(11).getHeight(), shown.height());
        }
    }

    @Test
    public void dragPansAndPinchZoomsWithinTheData() {
        ChartView chart = chart(openWater(), R.id.achartview);
        draw(chart, 1000);
        float left = chart.getChartLeft();
        // Pixels per x unit, because the plot shows a span of 30 units across its width.
        float unit = chart.getChartWidth() / 30;
        // A one-element array lets the lambda count pans.
        int[] pans = {0};
        List<ZoomEvent> zooms = new ArrayList<>();
        chart.getTouchHandler().addPanListener(() -> pans[0]++);
        chart.getTouchHandler().addZoomListener(new ZoomListener() {
            public void zoomReset() {
            }

            public void zoomApplied(ZoomEvent e) {
                zooms.add(e);
            }
        });

        drag(chart, 500, 500 - 3 * unit);
        // A drag of three units to the left moves the range three units to the right, ending at
        // 2.5..32.5.
        assertRange(chart, 2.5, 32.5);
        pinch(chart, left + 15 * unit, 100, 200); // fingers over 17.5
        // Fingers 100 then 200 apart zoom by 2 about the value 17.5, so the span of 30 becomes 15:
        // 17.5 − 7.5 = 10 and 17.5 + 7.5 = 25.
        assertRange(chart, 10, 25);
        pinch(chart, left + 15 * unit, 200, 100);
        // Pinching back from 200 to 100 zooms by 0.5 and restores the span of 30 about the same
        // value.
        assertRange(chart, 2.5, 32.5);
        assertTrue(zooms.get(0).isZoomIn());
        assertEquals(2, zooms.get(0).getZoomRate(), 1e-3);
        assertFalse(zooms.get(1).isZoomIn());
        assertEquals(0.5, zooms.get(1).getZoomRate(), 1e-3);
        pinch(chart, left, 50, 100); // keeps the value under the fingers
        // The fingers sit over the left edge, value 2.5, so that end stays put while the span
        // halves to 15.
        assertRange(chart, 2.5, 17.5);
        assertEquals("only the drag pans", 1, pans[0]);

        // Panning is clamped: however far the drag goes, the 15-unit span ends at 0 here and
        // starts at 29 below.
        drag(chart, 100, 100 + 100 * chart.getWidth());
        assertRange(chart, -15, 0); // the first point at the right edge
        drag(chart, 900, 900 - 100 * chart.getWidth());
        assertRange(chart, 29, 44); // the last point at the left edge
        // The two long drags add two pans, three in all; the pinches added none.
        assertEquals(3, pans[0]);
    }

    /**
     * Opens the water screen from a fresh sign-up. It first waits for the water reading that the
     * dial shows, then for the month chart to be placed in its frame.
     */
    private ConsumptionActivity openWater() {
        MainActivity main = signUp();
        waitFor(() -> BaseData.waterBean.getUseVal() != null);
        tap(main.findViewById(R.id.linearWater));
        ConsumptionActivity water = next(main, ConsumptionActivity.class);
        waitFor(() -> ((FrameLayout) water.findViewById(R.id.achartview)).getChildCount() == 1);
        return water;
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static ChartView chart(Activity activity, int frame) {
        return (ChartView) ((FrameLayout) activity.findViewById(frame)).getChildAt(0);
    }

    private static void assertRange(ChartView chart, double min, double max) {
        assertEquals(min, chart.getXMin(), 1e-3);
        assertEquals(max, chart.getXMax(), 1e-3);
    }

    /**
     * Lays the view out at exactly width × 400 pixels and renders it once into a new Drawn of the
     * same size.
     */
    private static Drawn draw(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 400);
        Drawn drawn = new Drawn(width);
        view.draw(drawn);
        return drawn;
    }

    private static void drag(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    /** Two fingers around x, first `from` pixels apart, then `to`. */
    private static void pinch(View view, float x, float from, float to) {
        // Action codes carry the pointer index in their upper bits; this marks the second finger,
        // index 1, for POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // First finger down, second finger down, both move to the new gap, the second lifts, then
        // the first lifts.
        touch(view, MotionEvent.ACTION_DOWN, x - from / 2);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, x - from / 2, x + from / 2);
        touch(view, MotionEvent.ACTION_MOVE, x - to / 2, x + to / 2);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, x - to / 2, x + to / 2);
        touch(view, MotionEvent.ACTION_UP, x - to / 2);
    }

    private static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
        }
        // Pointer ids follow the order of xs, y stays 0, and the down time and event time are 0
        // for every event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Notes what a view draws: the texts on the lowest baseline (a chart's x labels), paths, rectangles, last colour. */
    static final class Drawn extends Canvas {
        final List<String> xLabels = new ArrayList<>();
        /**
         * Starts below any on-screen baseline, so the first text always starts the list.
         */
        float bottom = -1;
        int paths;
        int rects;
        int color;

        Drawn(int width) {
            // Backed by a real bitmap, 400 pixels high like the layout in draw, so the Canvas
            // calls that are not overridden still work.
            super(Bitmap.createBitmap(width, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            color = paint.getColor();
            // A lower baseline (larger y) restarts the list, an equal one joins it, and a higher
            // one is ignored: texts at y 380, 380 and 390 leave only the one at 390. Every text
            // still sets color.
            if (y > bottom) {
                bottom = y;
                xLabels.clear();
            }
            if (y == bottom) {
                xLabels.add(text);
            }
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paths++;
            color = paint.getColor();
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects++;
            color = paint.getColor();
        }
    }
}
