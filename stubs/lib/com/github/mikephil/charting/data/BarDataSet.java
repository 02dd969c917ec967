// Stand-in for MPAndroidChart's BarDataSet (2.1.x API; not served by any registry here): the bars
// of one series with its legend label and colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
