/*
 * Drives the app from launch to its main screen through LaunchApp, then checks which activity was
 * reached and the centre texts of the two home-page pie charts.
 */
package com.dalrivel.xhdlsm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;

public class StartTest extends AppTest {

    /** Splash, login, main screen: the home tab shows the first user's line and device counts. */
    @Test
    public void startReachesMainScreenWithCounts() {
        Activity main = LaunchApp.startToMain(false);
        assertEquals(MainEntranceActivity.class, main.getClass());
        // getCenterText returns a CharSequence, so toString is needed for assertEquals to compare
        // it with a String.
        assertEquals("4条", ((PieChart) main.findViewById(R.id.home_page_pie_lineCount)).getCenterText().toString());
        assertEquals("7台", ((PieChart) main.findViewById(R.id.home_page_pie_deviceCount)).getCenterText().toString());
    }
}
