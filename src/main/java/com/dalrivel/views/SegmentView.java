/*
 * Builds two equal-width TextViews in a horizontal row and colours them through select, the only
 * place the selected look is set. A click first updates the look and then notifies the listener.
 * The initial select(0) notifies no one. The selected part is not stored anywhere; it shows only
 * in the colours.
 */
package com.dalrivel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A two-part switch, "按日" (position 0, selected at start) and "按月" (position 1). A tap selects
 * that part and reports it to the listener.
 */
public class SegmentView extends LinearLayout {

	public interface onSegmentViewClickListener {
		void onSegmentViewClick(View v, int position);
	}

	private static final int COLOR_SELECTED = 0xFF1E88E5;
	private static final int COLOR_NORMAL = 0xFFFFFFFF;

	private final TextView[] parts = new TextView[2];
	private onSegmentViewClickListener listener;

	public SegmentView(Context context) {
		super(context);
		init(context);
	}

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		String[] texts = { "按日", "按月" };
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < parts.length; i++) {
			final int position = i;
			TextView tv = new TextView(context);
			tv.setText(texts[i]);
			tv.setGravity(Gravity.CENTER);
			// The horizontal padding is twice the vertical, 12 dp against 6 dp.
			tv.setPadding(pad * 2, pad, pad * 2, pad);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the part that is already selected still calls the listener.
					select(position);
					if (listener != null) {
						listener.onSegmentViewClick(v, position);
					}
				}
			});
			parts[i] = tv;
			// A width of 0 with weight 1 gives each part half the row, whatever the length of its
			// text.
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		select(0);
	}

	private void select(int position) {
		for (int i = 0; i < parts.length; i++) {
			boolean on = i == position;
			// The colours swap: the selected part is blue with white text, and the other is white
			// with blue text.
			parts[i].setBackgroundColor(on ? COLOR_SELECTED : COLOR_NORMAL);
			parts[i].setTextColor(on ? COLOR_NORMAL : COLOR_SELECTED);
		}
	}

	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}
}
