// Stand-in for MPAndroidChart's DataSet base class (2.1.x API; not served by any registry here):
// a labelled list of entries with the colours to draw them in. Colours are used in turn, one per
// entry, starting again from the first when there are more entries than colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private static final int DEFAULT_COLOR = 0xFF8CEAFF;

    private final List<T> yVals;
    private final String label;
    private int[] colors = {DEFAULT_COLOR};

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals != null ? yVals : new ArrayList<T>();
        this.label = label;
    }

    /** Uses these colours in turn; null or empty leaves the current colours. */
    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
        }
    }

    /** Draws every entry in this one colour. */
    public void setColor(int color) {
        this.colors = new int[] {color};
    }

    /** The colour for the entry at this position in the list. */
    public int getColor(int index) {
        return colors[Math.abs(index) % colors.length];
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public List<T> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }
}
