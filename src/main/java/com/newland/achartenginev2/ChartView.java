/*
 * Keeps one series, its labels and a visible x range measured in point units, and redraws whenever
 * that range changes. setData resets the range to show every point. The TouchHandler created here
 * receives every touch and moves the range through setXRange, which calls invalidate. onDraw takes
 * the y range from all the data, then draws the grid, the axes, a thinned row of x labels, and
 * finally the bars or the line with its dots, clipped to the plot area. getChartLeft and
 * getChartWidth define that plot area for both drawing and the handler's pan and zoom math.
 */
package com.newland.achartenginev2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws one series as a line chart or a bar chart on a Canvas, with a text label under each
 * point. Point i sits at x = i; the visible x range starts as all points and is then moved by the
 * TouchHandler this view creates (drag to pan, pinch to zoom). The y range follows the data.
 */
public class ChartView extends View {

    /**
     * onDraw draws bars only for TYPE_BAR; any other value is drawn as a line.
     */
    public static final int TYPE_LINE = 0;
    public static final int TYPE_BAR = 1;

    int type;
    int color;
    /**
     * The same index i is used in xLabels, so xLabels must be at least as long as yValues for
     * every visible index.
     */
    ArrayList<Float> yValues = new ArrayList<>();
    ArrayList<String> xLabels = new ArrayList<>();
    /**
     * In point units, so point i sits at x = i; setData pads half a point on each side, for
     * example 5 points give -0.5 to 4.5.
     */
    double xMin;
    double xMax;
    TouchHandler touchHandler;

    float density;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path path = new Path();

    public ChartView(Context context, int type, int color) {
        super(context);
        this.type = type;
        this.color = color;
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * density);
        textPaint.setColor(0xFF666666);
        // Keeps the chart visible when its parent measures it without a size, e.g. in a ScrollView.
        setMinimumHeight((int) (200 * density));
        // The handler keeps a reference back to this view and reads its range and size on every
        // gesture.
        touchHandler = new TouchHandler(this);
    }

    /**
     * Replaces the series and its labels (the same length) and shows all points again.
     */
    public void setData(ArrayList<Float> yValues, ArrayList<String> xLabels) {
        this.yValues = yValues;
        this.xLabels = xLabels;
        // Gives each point a slot one unit wide centred on it: 4 points give -0.5 to 3.5, a span
        // of 4. With no points the span is 0, but onDraw returns on an empty series before it
        // divides by that span.
        setXRange(-0.5, yValues.size() - 0.5);
    }

    public double getXMin() {
        return xMin;
    }

    public double getXMax() {
        return xMax;
    }

    public ITouchHandler getTouchHandler() {
        return touchHandler;
    }

    /**
     * Used by TouchHandler; no limits are applied here, so callers keep the range within bounds
     * themselves.
     */
    void setXRange(double xMin, double xMax) {
        this.xMin = xMin;
        this.xMax = xMax;
        invalidate();
    }

    int getCount() {
        return yValues.size();
    }

    float getChartLeft() {
        return 40 * density;
    }

    float getChartWidth() {
        // 12dp of right margin; the result can be zero or negative on a narrow view, which onDraw,
        // pan and zoom all check.
        return getWidth() - 12 * density - getChartLeft();
    }

    /**
     * Screen x of the point at value x.
     */
    float toScreenX(double x) {
        // Example: range -0.5 to 3.5, left 80px, width 400px; x = 1 maps to 80 + 1.5 / 4 * 400 =
        // 230.
        return (float) (getChartLeft() + (x - xMin) / (xMax - xMin) * getChartWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every gesture goes to the handler, and its true return keeps the following events of the
        // gesture coming to this view.
        return touchHandler.handleTouch(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = yValues.size();
        float left = getChartLeft();
        float right = left + getChartWidth();
        float top = 12 * density;
        // 28dp below the plot is kept for the x labels.
        float bottom = getHeight() - 28 * density;
        // Returns before any drawing, so the divisions below never see an empty series or a plot
        // without room.
        if (count == 0 || right <= left || bottom <= top) {
            return;
        }

        // y range from the data; bars grow from 0, so their range always holds 0
        float yMin = yValues.get(0);
        float yMax = yValues.get(0);
        // Uses all points, not only the visible ones, so panning and zooming never rescale y.
        for (Float value : yValues) {
            yMin = Math.min(yMin, value);
            yMax = Math.max(yMax, value);
        }
        // For example, bar values 3 to 8 become a range of 0 to 8, so every bar has a baseline on
        // screen.
        if (type == TYPE_BAR) {
            yMin = Math.min(yMin, 0);
            yMax = Math.max(yMax, 0);
        }
        // A flat series, for example all 5, becomes 5 to 6, which keeps yScale finite.
        if (yMax == yMin) {
            yMax = yMin + 1;
        }
        // A line from 0 to 10 gets margin 1 and the range -1 to 11; bars get only the top margin,
        // so a 0 baseline stays on the x axis.
        float margin = (yMax - yMin) * 0.1f;
        yMax += margin;
        if (type == TYPE_LINE) {
            yMin -= margin;
        }
        // Pixels per unit of y.
        float yScale = (bottom - top) / (yMax - yMin);

        // horizontal grid lines with their y labels
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Five lines at quarters of the padded range; a label's baseline is moved down by a third
        // of the text size so it sits near the centre of its line.
        for (int i = 0; i <= 4; i++) {
            float value = yMin + (yMax - yMin) * i / 4;
            float y = bottom - (value - yMin) * yScale;
            paint.setColor(0xFFEEEEEE);
            canvas.drawLine(left, y, right, y, paint);
            canvas.drawText(formatValue(value), left - 4 * density, y + textPaint.getTextSize() / 3, textPaint);
        }
        paint.setColor(0xFF888888);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // the points in the x range, and the labels under them, as many as fit side by side
        int first = (int) Math.max(0, Math.ceil(xMin));
        int last = (int) Math.min(count - 1, Math.floor(xMax));
        // Pixels per point.
        float unit = getChartWidth() / (float) (xMax - xMin);
        float labelWidth = 0;
        for (int i = first; i <= last; i++) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(xLabels.get(i)));
        }
        // Example: widest label 50px, 6dp = 18px at density 3, unit 30px; ceil(68 / 30) = 3, so
        // every third index gets a label. Testing i % step rather than counting from first keeps
        // the same indices labelled while panning.
        int step = Math.max(1, (int) Math.ceil((labelWidth + 6 * density) / unit));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = first; i <= last; i++) {
            if (i % step == 0) {
                canvas.drawText(xLabels.get(i), toScreenX(i), bottom + textPaint.getTextSize() + 6 * density, textPaint);
            }
        }

        // Every point is drawn even when it lies outside the range, and the clip keeps them inside
        // the plot; restore below removes the clip.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setColor(color);
        if (type == TYPE_BAR) {
            paint.setStyle(Paint.Style.FILL);
            // Each bar covers 60% of its slot.
            float half = unit * 0.3f;
            // Pixel y of value 0; min and max put top and bottom in order for both positive and
            // negative bars.
            float base = bottom - (0 - yMin) * yScale;
            for (int i = 0; i < count; i++) {
                float x = toScreenX(i);
                float y = bottom - (yValues.get(i) - yMin) * yScale;
                canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), paint);
            }
        } else {
            // The same Path object is reused on every draw, so reset clears the previous line
            // first.
            path.reset();
            for (int i = 0; i < count; i++) {
                float x = toScreenX(i);
                float y = bottom - (yValues.get(i) - yMin) * yScale;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // The style is still STROKE from the grid at this point; it switches to FILL for the
            // dots, and the grid code sets STROKE again on the next draw.
            paint.setStrokeWidth(2 * density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(toScreenX(i), bottom - (yValues.get(i) - yMin) * yScale, 3 * density, paint);
            }
        }
        canvas.restore();
    }

    /**
     * Whole numbers without decimals, others with one, e.g. 25 → "25", 2.25 → "2.3".
     */
    static String formatValue(float value) {
        // True when value has no fraction, for example 25.0 equals its rounding 25.
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.format("%.1f", value);
    }
}
