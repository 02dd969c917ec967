// Stand-in for MPAndroidChart's PieChart (2.1.x API; not served by any registry here): a View
// that draws its PieData as slices proportional to the values, clockwise from the top in the data
// set's colours, each slice carrying its x label, with the data set label as a legend line along
// the bottom. animateXY only redraws.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * This stub handles no touch, unlike MPAndroidChart's PieChart, which lets the user turn the pie
 * by dragging and highlights a tapped slice.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** No animation here: the chart is simply redrawn. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        PieDataSet set = data == null ? null : data.getDataSet();
        float total = 0f;
        if (set != null) {
            for (Entry e : set.getYVals()) {
                if (e != null) {
                    total += Math.max(0f, e.getVal());
                }
            }
        }
        if (total <= 0f) {
            BarChart.drawNoData(canvas, paint, (left + right) / 2, (top + bottom) / 2);
            return;
        }

        bottom -= BarChart.drawLegend(canvas, paint, left, bottom,
                new int[] {set.getColor(0)}, new String[] {set.getLabel()});
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2);
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        List<Entry> entries = set.getYVals();
        List<String> xVals = data.getXVals();
        float start = -90f;
        for (int j = 0; j < entries.size(); j++) {
            Entry e = entries.get(j);
            if (e == null || e.getVal() <= 0f) {
                continue;
            }
            float sweep = 360f * e.getVal() / total;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(j));
            // Each slice is drawn as a full sector with no hole in the middle and no value text,
            // unlike MPAndroidChart, whose PieChart by default leaves a centre hole and writes the
            // entry values on the slices.
            canvas.drawArc(oval, start, sweep, true, paint);

            int index = e.getXIndex();
            if (index >= 0 && index < xVals.size()) {
                double middle = Math.toRadians(start + sweep / 2);
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(xVals.get(index)),
                        cx + (float) Math.cos(middle) * radius * 0.65f,
                        cy + (float) Math.sin(middle) * radius * 0.65f + paint.getTextSize() * 0.35f,
                        paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
            start += sweep;
        }
    }
}
