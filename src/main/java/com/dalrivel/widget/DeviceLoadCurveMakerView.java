/*
 * Marker popup for the load curves. On each highlight, refreshContent looks up the time label for
 * the point's x index in the caller's xLabels list and writes it above the y value. getOffset
 * centres the popup above the point.
 */
package com.dalrivel.widget;

import android.content.Context;
import android.widget.TextView;

import com.dalrivel.xhdlsm.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * The marker of the load curves: the time label of the picked point (xLabels at its x index,
 * read when shown, so later refills of the list count) and its value.
 */
public class DeviceLoadCurveMakerView extends MarkerView {
	private TextView tvContent;
	/**
	 * Only the reference is stored, so labels the caller adds to or replaces in this list later
	 * are used by the next highlight.
	 */
	private List<String> xLabels;

	public DeviceLoadCurveMakerView(Context context, int layoutResource, List<String> xLabels) {
		super(context, layoutResource);
		this.xLabels = xLabels;
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		int index = (int) e.getX();
		// An x outside the list, such as index 24 when there are 24 labels, shows an empty label
		// instead of throwing.
		String label = index >= 0 && index < xLabels.size() ? xLabels.get(index) : "";
		tvContent.setText(label + "\n" + e.getY());
		super.refreshContent(e, highlight);
	}

	@Override
	public MPPointF getOffset() {
		return new MPPointF(-(getWidth() / 2f), -getHeight());
	}
}
