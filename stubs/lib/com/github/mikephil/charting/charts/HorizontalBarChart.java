// Stand-in for MPAndroidChart's HorizontalBarChart (2.1.x API; not served by any registry here):
// a BarChart whose bars grow from left to right, one row group per x index from the top, with
// the x labels to the left of the bars and the same legend line along the bottom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void drawBars(Canvas canvas, float left, float top, float right, float bottom) {
        List<BarDataSet> sets = getData().getDataSets();
        List<String> xVals = getData().getXVals();
        float textSize = paint.getTextSize();
        float labelWidth = 0f;
        for (String label : xVals) {
            labelWidth = Math.max(labelWidth, paint.measureText(String.valueOf(label)));
        }
        float axisX = left + labelWidth + textSize * 0.5f;
        float groupHeight = (bottom - top) / groupCount();
        float barHeight = groupHeight * 0.8f / sets.size();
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
                float width = (right - axisX) * Math.max(0f, e.getVal()) / max;
                float y = top + e.getXIndex() * groupHeight + groupHeight * 0.1f + s * barHeight;
                paint.setColor(set.getColor(j));
                canvas.drawRect(axisX, y, axisX + width, y + barHeight, paint);
            }
        }

        paint.setColor(TEXT_COLOR);
        canvas.drawLine(axisX, top, axisX, bottom, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(String.valueOf(xVals.get(i)), axisX - textSize * 0.25f,
                    top + (i + 0.5f) * groupHeight + textSize * 0.35f, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
