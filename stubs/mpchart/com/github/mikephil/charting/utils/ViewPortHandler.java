// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting): called members only, nothing is drawn.
package com.github.mikephil.charting.utils;

/** The chart's drawing area; only passed to value formatters here. */
public class ViewPortHandler {
}
