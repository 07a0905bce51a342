// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting): called members only, nothing is drawn.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** A marker made from a layout, which is inflated into this view. Subclasses fill it in refreshContent. */
public class MarkerView extends RelativeLayout implements IMarker {

    private MPPointF mOffset = new MPPointF(0f, 0f);

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    @Override
    public MPPointF getOffset() {
        return mOffset;
    }

    /**
     * Empty here, whereas MPAndroidChart's version measures and lays out the view.
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
    }
}
