// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting): called members only, nothing is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Base of all charts: a plain view that keeps its data, description, legend, marker and selection
 * listener. Nothing is drawn and nothing is animated; style setters only accept the value.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected IMarker mMarker;
    protected OnChartValueSelectedListener mSelectionListener;
    protected boolean mTouchEnabled = true;
    protected boolean mHighLightPerTapEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library also recomputes the chart from the new data here; this stub only keeps the
     * reference.
     */
    public void setData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /** Drops the data. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Sets the marker shown at a selected value. */
    public void setMarkerView(IMarker v) {
        mMarker = v;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    /**
     * A tap selects an entry of the first data set: the view's width is split into equal slots, one
     * per entry in order. The marker is refreshed with it and the listener is told.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        // Unlike the library, which picks the entry nearest the touch, a second tap on the same
        // entry selects it again instead of clearing the selection, and onNothingSelected is never
        // called.
        if (event.getAction() == MotionEvent.ACTION_UP && mHighLightPerTapEnabled && mData != null
                && mData.getDataSetCount() > 0 && getWidth() > 0) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(0);
            int count = set.getEntryCount();
            if (count > 0) {
                int i = Math.max(0, Math.min(count - 1, (int) (event.getX() * count / getWidth())));
                Entry e = set.getEntryForIndex(i);
                Highlight h = new Highlight(e.getX(), e.getY(), 0);
                if (mMarker != null) {
                    mMarker.refreshContent(e, h);
                }
                if (mSelectionListener != null) {
                    mSelectionListener.onValueSelected(e, h);
                }
            }
        }
        return true;
    }

    /** Sets or (with null) clears the highlighted values; nothing is drawn. */
    public void highlightValues(Highlight[] highs) {
        // The array is ignored, so no highlight is kept, while the library stores it.
        invalidate();
    }

    /** Recomputes ranges for drawing; nothing is drawn. */
    public void notifyDataSetChanged() {
    }

    public void animateX(int durationMillis) {
    }

    public void animateX(int durationMillis, Easing.EasingOption option) {
    }

    public void animateY(int durationMillis, Easing.EasingOption option) {
    }

    public void setNoDataText(String text) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setDragDecelerationFrictionCoef(float newValue) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setExtraBottomOffset(float offset) {
    }
}
