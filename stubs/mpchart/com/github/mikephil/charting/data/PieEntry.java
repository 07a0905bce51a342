// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting): called members only, nothing is drawn.
package com.github.mikephil.charting.data;

/** A pie slice: its value (the y), with an optional label or data object. */
public class PieEntry extends Entry {

    private String label;
    private Object data;

    public PieEntry(float value, Object data) {
        super(0f, value);
        this.data = data;
    }

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }
}
