// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting): called members only, nothing is drawn.
package com.github.mikephil.charting.animation;

public class Easing {

    /**
     * The library's EasingOption has many more values; only these two exist here.
     */
    public enum EasingOption {
        Linear, EaseInOutQuad
    }
}
