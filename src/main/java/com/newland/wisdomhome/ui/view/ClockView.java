/*
 * Draws a round gauge sized to the smaller side of the view. It draws a grey 270° track, then an
 * arc in the value colour from the same start whenever the clamped degree is above zero, then the
 * value text in that colour. The setters only store and invalidate, so they can be called in any
 * order, and onDraw works out all geometry again on each pass.
 */
package com.newland.wisdomhome.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.newland.wisdomhome.R;

/**
 * Dial of this month's usage: a grey 270° ring open at the bottom, an arc in the value colour
 * filled clockwise from its left end by the complete degree (in degrees, 0 to 270), and the value
 * text in the middle in the same colour.
 */
public class ClockView extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so 135 starts at lower left and 135 + 270
     * ends at 45 at lower right, which leaves the 90° gap at the bottom.
     */
    static final float START_ANGLE = 135;
    static final float SWEEP_ANGLE = 270;

    int valueColor;
    String valueText = "";
    float completeDegree;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF oval = new RectF();

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (120 * density));
        setMinimumHeight((int) (120 * density));
    }

    public void setValueColor(int color, String valueText) {
        this.valueColor = color;
        this.valueText = valueText;
        invalidate();
    }

    /**
     * Degrees of the dial to fill; values outside 0..270 fill nothing or all of it.
     */
    public void setCompleteDegree(float completeDegree) {
        // Clamped into 0..270, so 300 becomes 270 and -5 becomes 0.
        this.completeDegree = Math.max(0, Math.min(completeDegree, SWEEP_ANGLE));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke straddles the oval, so for a size of 240 the stroke is 20, the radius 100 and
        // the outer edge 110, which keeps the ring and its round caps inside the view.
        float radius = size / 2 - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.m_white_ee));
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
        if (completeDegree > 0) {
            paint.setColor(valueColor);
            canvas.drawArc(oval, START_ANGLE, completeDegree, false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5);
        // The baseline sits a third of the text size below the centre so the digits look
        // vertically centred; for a size of 240 the text is 48 and the baseline is at cy + 16.
        canvas.drawText(valueText, cx, cy + paint.getTextSize() / 3, paint);
    }
}
