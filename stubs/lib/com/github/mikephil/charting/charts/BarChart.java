// Stand-in for MPAndroidChart's BarChart (2.1.x API; not served by any registry here): a View
// that draws its BarData as vertical bars scaled to the largest value, side by side in one group
// per x index when there are several data sets, with the x labels under the bars and a legend
// line (one colour square and label per data set) along the bottom. animateY only redraws.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    static final int TEXT_COLOR = Color.DKGRAY;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** No animation here: the chart is simply redrawn. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (data == null || entryCount() == 0) {
            drawNoData(canvas, paint, (left + right) / 2, (top + bottom) / 2);
            return;
        }
        List<BarDataSet> sets = data.getDataSets();
        int[] colors = new int[sets.size()];
        String[] labels = new String[sets.size()];
        for (int s = 0; s < sets.size(); s++) {
            colors[s] = sets.get(s).getColor(0);
            labels[s] = sets.get(s).getLabel();
        }
        float legendHeight = drawLegend(canvas, paint, left, bottom, colors, labels);
        drawBars(canvas, left, top, right, bottom - legendHeight);
    }

    /** Draws the bars and x labels inside the given area. */
    void drawBars(Canvas canvas, float left, float top, float right, float bottom) {
        List<BarDataSet> sets = data.getDataSets();
        List<String> xVals = data.getXVals();
        float textSize = paint.getTextSize();
        float axisY = bottom - textSize * 1.5f;
        float groupWidth = (right - left) / groupCount();
        float barWidth = groupWidth * 0.8f / sets.size();
        float max = maxValue();

        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            List<BarEntry> entries = set.getYVals();
            for (int j = 0; j < entries.size(); j++) {
                BarEntry e = entries.get(j);
                if (e == null || e.getXIndex() < 0) {
                    continue;
                }
                float height = (axisY - top) * Math.max(0f, e.getVal()) / max;
                float x = left + e.getXIndex() * groupWidth + groupWidth * 0.1f + s * barWidth;
                paint.setColor(set.getColor(j));
                canvas.drawRect(x, axisY - height, x + barWidth, axisY, paint);
            }
        }

        paint.setColor(TEXT_COLOR);
        canvas.drawLine(left, axisY, right, axisY, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(String.valueOf(xVals.get(i)), left + (i + 0.5f) * groupWidth,
                    axisY + textSize * 1.2f, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** Number of bar groups: one per x label, or more if an entry's x index goes past them. */
    int groupCount() {
        int groups = data.getXVals().size();
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getYVals()) {
                if (e != null) {
                    groups = Math.max(groups, e.getXIndex() + 1);
                }
            }
        }
        return Math.max(groups, 1);
    }

    /** The largest value over all data sets (1 if none is above zero), the full bar length. */
    float maxValue() {
        float max = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getYVals()) {
                if (e != null) {
                    max = Math.max(max, e.getVal());
                }
            }
        }
        return max > 0f ? max : 1f;
    }

    private int entryCount() {
        int count = 0;
        for (BarDataSet set : data.getDataSets()) {
            count += set.getEntryCount();
        }
        return count;
    }

    static void drawNoData(Canvas canvas, Paint paint, float centerX, float centerY) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TEXT_COLOR);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("No chart data available.", centerX, centerY, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Draws one legend line along the bottom edge, a colour square and a label per item, and
     * answers the height it took.
     */
    static float drawLegend(Canvas canvas, Paint paint, float left, float bottom, int[] colors,
            String[] labels) {
        float textSize = paint.getTextSize();
        float baseline = bottom - textSize * 0.4f;
        float square = textSize * 0.8f;
        float x = left;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i] == null ? "" : labels[i];
            paint.setColor(colors[i]);
            canvas.drawRect(x, baseline - square, x + square, baseline, paint);
            x += square + textSize * 0.4f;
            paint.setColor(TEXT_COLOR);
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + textSize;
        }
        return textSize * 1.6f;
    }
}
