/*
 * Slices are kept in the order they were added, and every add, clear or thickness change calls
 * invalidate so the view repaints from the list. onDraw sums the values, fits a square centred in
 * the view and strokes one arc per slice, each starting where the previous one ended.
 */
package com.prilarex.offside.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring chart: each slice takes an arc in proportion to its value, clockwise from the top. With
 * no slices, or only zero values, nothing is drawn.
 */
public class PieGraph extends View {

    private final List<PieSlice> mSlices = new ArrayList<PieSlice>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mThickness = 50;

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void removeSlices() {
        mSlices.clear();
        invalidate();
    }

    /**
     * The ring's width in pixels.
     */
    public void setThickness(int thickness) {
        mThickness = thickness;
        invalidate();
    }

    public void addSlice(PieSlice slice) {
        mSlices.add(slice);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieSlice slice : mSlices) {
            total += slice.mValue;
        }
        // This return also keeps the sweep division below from dividing by a zero total.
        if (total <= 0) {
            return;
        }
        float half = mThickness / 2f;
        float size = Math.min(getWidth(), getHeight());
        // The oval is inset by half the stroke so the ring stays inside the square: a 300x200 view
        // with thickness 50 gives size 200 and an oval spanning 25..175.
        mOval.set(half, half, size - half, size - half);
        // This centres the square: in that 300x200 view, x moves by (300 - 200) / 2 = 50 and y by
        // 0.
        mOval.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        mPaint.setStrokeWidth(mThickness);
        // In Canvas angles -90 is the top, and positive sweeps run clockwise.
        float start = -90;
        for (PieSlice slice : mSlices) {
            // For values 1 and 3 the total is 4, which gives sweeps of 90 and 270.
            float sweep = 360 * slice.mValue / total;
            mPaint.setColor(slice.mColor);
            canvas.drawArc(mOval, start, sweep, false, mPaint);
            start += sweep;
        }
    }
}
