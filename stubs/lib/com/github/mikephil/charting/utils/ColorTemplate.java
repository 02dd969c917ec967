// Stand-in for MPAndroidChart's ColorTemplate (2.1.x API; not served by any registry here): a
// ready-made set of distinct colours for data sets.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {

    /** Five distinct opaque colours: crimson, orange, yellow, green, brown. */
    public static final int[] COLORFUL_COLORS = {
            0xFFC62851, 0xFFFF7F0E, 0xFFF2C500, 0xFF5E9C2A, 0xFF9C5B34
    };

    private ColorTemplate() {
    }
}
