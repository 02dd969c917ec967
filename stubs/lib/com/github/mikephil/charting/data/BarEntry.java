// Stand-in for MPAndroidChart's BarEntry (2.1.x API; not served by any registry here): an Entry
// drawn as one bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
