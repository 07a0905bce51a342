// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting): called members only, nothing is drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

    public enum ValuePosition {
        OUTSIDE_SLICE
    }

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /**
     * Ignored here, whereas MPAndroidChart clamps it to 0..20 dp and keeps it.
     */
    public void setSliceSpace(float spaceDp) {
    }

    public void setValueLinePart1OffsetPercentage(float offset) {
    }

    public void setValueLinePart1Length(float length) {
    }

    public void setValueLinePart2Length(float length) {
    }

    public void setYValuePosition(ValuePosition pos) {
    }
}
