// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting): called members only, nothing is drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Keeps the chart's data sets. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<T> mDataSets;

    public ChartData(List<T> sets) {
        mDataSets = sets;
    }

    protected static <S> List<S> arrayToList(S[] sets) {
        return new ArrayList<S>(Arrays.asList(sets));
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /**
     * MPAndroidChart skips a null set and updates its min and max first, whereas this stub adds
     * anything, null too.
     */
    public void addDataSet(T d) {
        mDataSets.add(d);
    }

    /** Recomputes value ranges for drawing; nothing is drawn. */
    public void notifyDataChanged() {
    }

    /** Sets the formatter of every data set held. */
    public void setValueFormatter(IValueFormatter f) {
        for (T set : mDataSets) {
            set.setValueFormatter(f);
        }
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }
}
