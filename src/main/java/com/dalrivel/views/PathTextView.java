/*
 * Keeps items and the row's children in the same order, with the root at index 0. Every change
 * goes through add or removeLast, so the two lists never drift apart. Each level's click handler
 * finds its own position at tap time, so it stays correct after levels are added or dropped.
 */
package com.dalrivel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A breadcrumb: a horizontal row of levels, root first (id -1). A tap on a level drops the levels
 * after it and calls the listener with that level's id and the number of levels dropped.
 */
public class PathTextView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onClick(long currentId, int backCount);
	}

	private static final long ROOT_ID = -1;

	private final LinearLayout row;
	private final List<TextView> items = new ArrayList<TextView>();
	private OnItemClickListener listener;

	public PathTextView(Context context) {
		this(context, null);
	}

	public PathTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	/** Clears the path and shows the root level. */
	public void initRoot(String text) {
		row.removeAllViews();
		items.clear();
		add(ROOT_ID, text);
	}

	/** Adds a level after the last one. */
	public void append(long id, String text) {
		add(id, text);
	}

	/** Drops the last level. */
	public void backParent() {
		backParent(1);
	}

	/** Drops the last count levels; the root stays. */
	public void backParent(int count) {
		// The size check keeps the root, so a count larger than the depth stops at the root. A
		// count of 0 or less drops nothing.
		for (int i = 0; i < count && items.size() > 1; i++) {
			removeLast();
		}
	}

	private void add(final long id, String text) {
		// The padding is 4 dp converted to pixels, which is 8 px at density 2.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		final TextView tv = new TextView(getContext());
		// Only the first level is shown without the " > " separator.
		tv.setText(items.isEmpty() ? text : " > " + text);
		tv.setTextColor(0xFF1E88E5);
		tv.setPadding(pad, pad, pad, pad);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = items.indexOf(tv);
				// With root, A and B shown, a tap on the root gives index 0 and drops 2 levels. A
				// tap on B drops 0, and the listener is still called.
				int backCount = items.size() - 1 - index;
				backParent(backCount);
				// The listener runs after the levels are dropped, so it sees the shortened path.
				if (listener != null) {
					listener.onClick(id, backCount);
				}
			}
		});
		items.add(tv);
		row.addView(tv);
		// The scroll is posted so it runs after the new child has been laid out; called directly,
		// it would use the old width.
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(FOCUS_RIGHT);
			}
		});
	}

	private void removeLast() {
		int last = items.size() - 1;
		row.removeView(items.get(last));
		items.remove(last);
	}
}
