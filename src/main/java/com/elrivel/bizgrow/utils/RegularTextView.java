/*
 * Applies the OpenSans-Regular font from the app's assets in every constructor, whether the view
 * is created in code or inflated from a layout.
 */
package com.elrivel.bizgrow.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's regular font, like SemiBoldTextView with the regular-weight asset.
 */
public class RegularTextView extends AppCompatTextView {

    public RegularTextView(Context context) {
        super(context);
        // Each view reads the font asset again on creation, because no typeface is cached between
        // instances.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        this.setTypeface(typeface);
    }

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        this.setTypeface(typeface);
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        this.setTypeface(typeface);
    }
}
