/*
 * Lets a list sit inside a scrolling page by measuring it at its full content height instead of
 * one screen.
 */
package com.dalrivel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, for use inside a scrolling page.
 */
public class CommListView extends ListView {

	public CommListView(Context context) {
		super(context);
	}

	public CommListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so the largest size it can carry is
		// MAX_VALUE shifted right by 2. AT_MOST with that size makes ListView measure every row,
		// so all rows are built at once.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
