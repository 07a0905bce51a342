/*
 * The refresh header is a TextView whose layout height equals the pull distance: 0 hides it, and
 * comparing the height with triggerHeight picks its text. onTouchEvent tracks finger travel in
 * lastY, grows the header or the footerPull count while the finger moves, and on release decides
 * whether to start a refresh or a load. The refreshing and loading flags block a second start
 * until the matching stop call. Both listener callbacks run from inside touch or click handling.
 */
package com.dalrivel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a "load more" footer. The header sits at
 * position 0, so setSelection(1) is the first data row. Pulling the header past its height and
 * letting go calls onRefresh; pulling up at the end of the list or tapping the footer calls
 * onLoadMore. stopRefresh and stopLoadMore put both back to their idle texts.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this ratio, so the header grows more slowly than the finger
	 * moves.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;

	private TextView headerText;
	private TextView footerText;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;

	private String refreshTime = "";
	/**
	 * -1 means no position is recorded yet; the first event after a gesture ends sets it.
	 */
	private float lastY = -1;
	private float footerPull = 0;
	private int triggerHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The threshold is 60 dp, which is 120 px at density 2. It is the release threshold for
		// both the header and the footer.
		triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		int pad = triggerHeight / 6;

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextColor(0xFF666666);
		// The header starts at height 0, so it takes no space until pulled.
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The header is added as not selectable, so it cannot be clicked as a row.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(0xFF666666);
		footerText.setPadding(0, pad, 0, pad);
		// The footer stays hidden until setPullLoadEnable(true) is called.
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		updateHeaderText();
		footerText.setText("查看更多");
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			// Turning pulling off collapses a partly pulled header at once.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			// Clearing loading lets a later enable start a new load straight away.
			loading = false;
		}
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		updateHeaderText();
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		updateHeaderText();
	}

	private void updateHeaderText() {
		String state;
		if (refreshing) {
			state = "正在刷新...";
		} else if (getHeaderHeight() >= triggerHeight) {
			state = "松开刷新数据";
		} else {
			state = "下拉刷新";
		}
		// A non-empty refresh time adds a second line under the state.
		if (refreshTime != null && refreshTime.length() > 0) {
			state = state + "\n最近更新: " + refreshTime;
		}
		headerText.setText(state);
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		// Negative heights, which come from pushing the header back up, are held at 0.
		lp.height = height < 0 ? 0 : height;
		headerText.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// The call is ignored while loading, so repeated taps or pulls give only one onLoadMore
		// until stopLoadMore is called.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerText.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// lastY is recorded here as well because a child that handles the down event keeps it
			// from reaching onTouchEvent.
			lastY = ev.getRawY();
			footerPull = 0;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			footerPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header grows only when the first row is at the top and the header is either
			// already open or the finger is moving down. Once the header is open, an upward move
			// shrinks it.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				// At density 2, a 216 px downward drag adds 120 px, which reaches the threshold.
				setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
				updateHeaderText();
				// Returning true without calling super keeps the list itself from scrolling while
				// the header is pulled, and setSelection(0) keeps the header in view.
				setSelection(0);
				return true;
			}
			if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// dy is negative when the finger moves up, so subtracting it adds the upward
				// distance.
				footerPull -= dy;
				footerText.setText(footerPull / PULL_RATIO >= triggerHeight ? "松开载入更多" : "查看更多");
			}
			break;
		default:
			// Up, cancel and any other action end the gesture here.
			lastY = -1;
			if (pullRefreshEnable && !refreshing && getHeaderHeight() > 0) {
				// Releasing at or past the threshold holds the header open at triggerHeight and
				// starts the refresh; a shorter pull collapses it.
				if (getHeaderHeight() >= triggerHeight) {
					refreshing = true;
					setHeaderHeight(triggerHeight);
					updateHeaderText();
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
					updateHeaderText();
				}
			}
			// The footer uses the same threshold after division, which at density 2 is 216 px of
			// upward travel.
			if (footerPull / PULL_RATIO >= triggerHeight) {
				startLoadMore();
			} else if (!loading) {
				footerText.setText("查看更多");
			}
			// footerPull is reset so the next gesture starts counting from zero.
			footerPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
