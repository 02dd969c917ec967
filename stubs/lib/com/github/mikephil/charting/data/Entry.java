// Stand-in for MPAndroidChart's Entry (2.1.x API; not served by any registry here): one value
// at an x index, the index tying it to the label at the same position in the chart data's xVals.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
