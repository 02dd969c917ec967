// Stand-in for MPAndroidChart's PieDataSet (2.1.x API; not served by any registry here): the
// slices of a pie with its legend label and colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
