/*
 * A vertical wheel that draws adapter items around a centred selection band, VISIBLE_ITEMS rows of
 * itemHeight each. A drag moves scrollOffset, and scrollItems turns each half row of offset into a
 * one-step change of currentItem. On release the offset is zeroed, so the wheel settles on
 * currentItem. Scroll listeners hear when a drag starts and ends; click listeners hear a tap that
 * selects a row.
 */
package com.raldafen.datepick.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖直排列显示若干项，手指拖动滚动，松手后停在最近的一项，中间一项为当前项
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private float scrollOffset;
	private float lastY;
	private boolean scrolling;
	private final int touchSlop;
	private final int itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
		// Rows are twice the text size: 18sp at density 2 gives 36px text and 72px rows.
		itemHeight = (int) (textSize * 2);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the selection in range when the new adapter is shorter. For example, day index 30
		// becomes 27 when a 28-item adapter replaces a 31-item one.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设置当前项，超出范围的下标不生效 */
	public void setCurrentItem(int index) {
		// With no adapter set, any index is accepted.
		if (adapter != null && (index < 0 || index >= adapter.getItemsCount())) {
			return;
		}
		currentItem = index;
		scrollOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
		// Width fits maxLength+2 characters as wide as "0", or 6 such characters when there is no
		// adapter or no positive length. Height fits VISIBLE_ITEMS rows unless the parent's
		// measure spec forces another size.
		int width = (int) (textPaint.measureText("0") * (maxLength > 0 ? maxLength + 2 : 6));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		// 文字基线相对行中心的偏移
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
		// Draws one extra row past each edge (i from -3 to 3), so rows sliding in during a drag
		// are visible.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i is drawn i rows from the centre, shifted by the drag offset. The baseline term
			// centres the glyphs vertically on that row.
			canvas.drawText(text, centerX, centerY + i * itemHeight + scrollOffset + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrolling = false;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over vertical drags that start on the
				// wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			if (!scrolling) {
				// lastY is not updated while the move is under the slop, so small moves add up
				// from the down point until they pass touchSlop.
				if (Math.abs(dy) < touchSlop) {
					break;
				}
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			lastY = event.getY();
			scrollItems(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				// 停在最近的一项
				scrollOffset = 0;
				scrolling = false;
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A tap selects the row under the finger. In a 360px view with 72px rows, a tap at
				// y=250 gives round(70/72)=1, the next item. A CANCEL with no drag selects
				// nothing.
				int index = currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				if (index >= 0 && index < adapter.getItemsCount()) {
					setCurrentItem(index);
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private void scrollItems(float dy) {
		// A positive dy (dragging down) brings earlier items into view. With 72px rows, an offset
		// of 40 passes 36, so currentItem drops by one and the offset becomes -32.
		scrollOffset += dy;
		while (scrollOffset > itemHeight / 2f && currentItem > 0) {
			currentItem--;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
			currentItem++;
			scrollOffset += itemHeight;
		}
		// At the first or last item the loops cannot step further, so the offset is clamped to
		// half a row.
		scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
		invalidate();
	}
}
