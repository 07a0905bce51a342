// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting): called members only, nothing is drawn.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

/** The chart's description text; kept, not drawn. */
public class Description extends ComponentBase {

    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    /**
     * Ignored here, whereas MPAndroidChart draws the text at this point.
     */
    public void setPosition(float x, float y) {
    }

    public void setTextAlign(Paint.Align align) {
    }
}
