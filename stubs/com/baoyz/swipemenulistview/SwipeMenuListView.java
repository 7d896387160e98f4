package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stands in for the swipe menu list view library (com.baoyz.swipemenulistview); only its XListView-style
 * use is needed: a ListView with one refresh header row (position 0, not clickable) and one load-more
 * footer row (the last position), both built in code.
 * Pulling down with the header fully shown calls onRefresh(); pulling up with the footer fully shown
 * calls onLoadMore(). Tapping the footer is an ordinary item click on the last position (the callers'
 * onItemClick loads the next page there), so it does not call onLoadMore() as well.
 */
public class SwipeMenuListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String HEADER_HINT = "下拉刷新";

	private IXListViewListener listener;
	private TextView headerText;
	private TextView headerTime;
	private TextView footerText;
	private int pullDistance;
	private float topY = -1;
	private float bottomY = -1;
	private boolean refreshing;
	private boolean loading;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density);
		pullDistance = (int) (60 * density);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, padding, 0, padding);
		headerText = new TextView(context);
		headerText.setText(HEADER_HINT);
		headerTime = new TextView(context);
		headerTime.setTextSize(12);
		header.addView(headerText);
		header.addView(headerTime);
		addHeaderView(header, null, false);

		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, padding, 0, padding);
		footerText.setText("加载更多");
		addFooterView(footerText, null, true);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
		headerText.setText(HEADER_HINT);
	}

	public void stopLoadMore() {
		loading = false;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setListViewFooterTextViewText(String text) {
		footerText.setText(text);
	}

	public void setListViewFooterTextViewColor(int color) {
		footerText.setTextColor(color);
	}

	public void setListViewHeaderTextViewColor(int color) {
		headerText.setTextColor(color);
	}

	public void setListViewHeaderTimeTextViewColor(int color) {
		headerTime.setTextColor(color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
			float y = ev.getRawY();
			// distance pulled since the header came fully into view
			if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0) {
				if (topY < 0) {
					topY = y;
				} else if (y - topY > pullDistance && !refreshing && listener != null) {
					refreshing = true;
					headerText.setText("正在刷新...");
					listener.onRefresh();
				}
			} else {
				topY = -1;
			}
			// distance pushed up since the footer came fully into view
			if (getLastVisiblePosition() == getCount() - 1
					&& getChildAt(getChildCount() - 1).getBottom() <= getHeight()) {
				if (bottomY < 0) {
					bottomY = y;
				} else if (bottomY - y > pullDistance && !loading && listener != null) {
					loading = true;
					listener.onLoadMore();
				}
			} else {
				bottomY = -1;
			}
		} else if (ev.getAction() != MotionEvent.ACTION_MOVE) {
			topY = -1;
			bottomY = -1;
		}
		return super.onTouchEvent(ev);
	}
}
