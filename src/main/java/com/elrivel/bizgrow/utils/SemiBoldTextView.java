/*
 * A text view that draws its text in the semibold Open Sans face. Each of the three constructors,
 * whether called from code or during XML inflation, loads OpenSans-Semibold.ttf from the app's
 * assets and sets it as the typeface, so every instance builds its own Typeface object. onDraw
 * adds nothing beyond the superclass drawing.
 */
package com.elrivel.bizgrow.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SemiBoldTextView extends AppCompatTextView {

    public SemiBoldTextView(Context context) {
        super(context);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Semibold.ttf");
        this.setTypeface(typeface);
    }

    public SemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Semibold.ttf");
        this.setTypeface(typeface);
    }

    public SemiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Semibold.ttf");
        this.setTypeface(typeface);
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }



}
