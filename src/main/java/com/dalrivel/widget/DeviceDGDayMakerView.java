/*
 * Marker popup for a chart with one point per hour. When a point is highlighted, the chart library
 * calls refreshContent, which writes that point's hour and value into tvContent. getOffset then
 * places the popup centred above the point.
 */
package com.dalrivel.widget;

import android.content.Context;
import android.widget.TextView;

import com.dalrivel.xhdlsm.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * The marker of the grounding device's day chart: the hour of the picked point, labelled like
 * the x axis ("H:00"), and its value.
 */
public class DeviceDGDayMakerView extends MarkerView {
	private TextView tvContent;

	public DeviceDGDayMakerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// The x value is cut to an int, so x 13.0 shows as "13:00" and x 13.7 also shows as
		// "13:00".
		tvContent.setText((int) e.getX() + ":00\n" + e.getY());
		super.refreshContent(e, highlight);
	}

	@Override
	public MPPointF getOffset() {
		// Offset (-width/2, -height) puts the popup's bottom centre on the point; a 120 by 60 px
		// marker is shifted by (-60, -60).
		return new MPPointF(-(getWidth() / 2f), -getHeight());
	}
}
