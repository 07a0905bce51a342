/*
 * Holds the data list and the index of the selected item, and drawing reads both. Every user
 * change goes through move, which checks the bounds, redraws and notifies the listener. setData
 * and setSelected change the same state without notifying. Touch handling turns drag distance into
 * whole-row steps and carries the remainder forward.
 */
package com.dalrivel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalrivel.model.Pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of a list of Pickers. The selected item is drawn in the middle with its neighbours
 * above and below. A vertical drag moves the selection one item per row height; a tap above or
 * below the middle moves it by one. Each change made by the user is reported through onSelect.
 */
public class PickerScrollView extends View {

	public interface onSelectListener {
		void onSelect(Pickers pickers);
	}

	/**
	 * The given list is kept, not copied, so later changes by the caller show up on the next draw.
	 */
	private List<Pickers> data = new ArrayList<Pickers>();
	private int selected = 0;
	private onSelectListener listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int touchSlop;

	private float downY;
	private float lastY;
	private float moved;

	public PickerScrollView(Context context) {
		this(context, null);
	}

	public PickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<Pickers> list) {
		data = list != null ? list : new ArrayList<Pickers>();
		// An index left out of range by a shorter list falls back to the first item.
		if (selected >= data.size()) {
			selected = 0;
		}
		invalidate();
	}

	public void setSelected(int index) {
		// An out-of-range index is ignored, but the view still redraws.
		if (index >= 0 && index < data.size()) {
			selected = index;
		}
		invalidate();
	}

	public void setOnSelectListener(onSelectListener l) {
		listener = l;
	}

	private float rowHeight() {
		// One row is 40 dp, which is 80 px at density 2. Drawing and dragging use the same height.
		return 40 * density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data.isEmpty()) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// At most five items are drawn: the selected one and two on each side, skipping positions
		// past either end of the list.
		for (int offset = -2; offset <= 2; offset++) {
			int i = selected + offset;
			if (i < 0 || i >= data.size()) {
				continue;
			}
			boolean centre = offset == 0;
			paint.setTextSize((centre ? 20 : 16) * density);
			paint.setColor(centre ? 0xFF333333 : 0xFFAAAAAA);
			// Subtracting half of ascent plus descent shifts the baseline so the text is centred
			// on the row's line instead of sitting above it.
			float y = cy + offset * rowHeight() - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(data.get(i).getShowConetnt(), cx, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastY = downY;
			moved = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// moved collects the drag since the last step, and a downward drag is positive.
			moved += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down by one row selects the previous item. With 80 px rows, a 170 px drag
			// steps back twice and leaves 10 px.
			while (moved >= rowHeight()) {
				moved -= rowHeight();
				move(-1);
			}
			while (moved <= -rowHeight()) {
				moved += rowHeight();
				move(1);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Only a touch that moved less than the touch slop counts as a tap. A tap within half
			// a row of the middle changes nothing.
			if (Math.abs(event.getY() - downY) < touchSlop) {
				float cy = getHeight() / 2f;
				if (event.getY() < cy - rowHeight() / 2) {
					move(-1);
				} else if (event.getY() > cy + rowHeight() / 2) {
					move(1);
				}
			}
			return true;
		default:
			// Other actions, including cancel, go to View's default handling.
			return super.onTouchEvent(event);
		}
	}

	private void move(int step) {
		int next = selected + step;
		// At either end the step is ignored, although the drag distance has already been used up.
		if (next < 0 || next >= data.size()) {
			return;
		}
		selected = next;
		invalidate();
		if (listener != null) {
			listener.onSelect(data.get(selected));
		}
	}
}
