// Stand-in for MPAndroidChart's BarData (2.1.x API; not served by any registry here): the x
// labels of a bar chart and one or more bar series drawn against them (several series are drawn
// side by side in groups, one group per x index).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets = new ArrayList<>();

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        if (dataSet != null) {
            dataSets.add(dataSet);
        }
    }

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        if (dataSets != null) {
            for (BarDataSet set : dataSets) {
                if (set != null) {
                    this.dataSets.add(set);
                }
            }
        }
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
