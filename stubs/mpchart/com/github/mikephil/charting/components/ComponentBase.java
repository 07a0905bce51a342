// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting): called members only, nothing is drawn.
package com.github.mikephil.charting.components;

/** Base of the axes, legend and description. Their look is not drawn, so style setters only accept the value. */
public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Ignored here, whereas MPAndroidChart clamps size to 6..24 dp.
     */
    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
