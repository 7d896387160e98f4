/*
 * A date picker built from three WheelViews for year, month and day, with years running from 1950
 * to the current year. Whenever the year or month wheel finishes a scroll or is tapped, updateDays
 * rebuilds the day wheel to match that month's length. getDate reads the three wheel indexes back
 * as a yyyyMMdd string.
 */
package com.raldafen.customui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raldafen.customui.R;
import com.raldafen.datepick.widget.OnWheelClickedListener;
import com.raldafen.datepick.widget.OnWheelScrollListener;
import com.raldafen.datepick.widget.WheelAdapter;
import com.raldafen.datepick.widget.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三个滚轮组成的日期选择
 */
public class XSYSimpleDataPickerView extends LinearLayout implements OnWheelScrollListener, OnWheelClickedListener {

	private static final int START_YEAR = 1950;
	private static final int DEFAULT_YEAR = 1990;

	private WheelView year, month, day;

	public XSYSimpleDataPickerView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.simple_datepicker_view, this, true);
		year = (WheelView) findViewById(R.id.year);
		month = (WheelView) findViewById(R.id.month);
		day = (WheelView) findViewById(R.id.day);

		int endYear = Calendar.getInstance().get(Calendar.YEAR);
		year.setAdapter(new NumberAdapter(START_YEAR, endYear, "年"));
		// The year index is an offset from START_YEAR, so index 40 selects 1990.
		year.setCurrentItem(DEFAULT_YEAR - START_YEAR);
		month.setAdapter(new NumberAdapter(1, 12, "月"));
		// This has to run after the year and month adapters are set, because it reads both wheels'
		// indexes.
		updateDays();

		year.addScrollingListener(this);
		year.addClickingListener(this);
		month.addScrollingListener(this);
		month.addClickingListener(this);
	}

	/**
	 * @return 选中的日期，格式 yyyyMMdd
	 */
	public String getDate() {
		// Year index 40, month index 1 and day index 27 give "19900228". Locale.US keeps the
		// digits ASCII.
		return String.format(Locale.US, "%04d%02d%02d", START_YEAR + year.getCurrentItem(),
				month.getCurrentItem() + 1, day.getCurrentItem() + 1);
	}

	/** 按选中的年、月更新当月天数 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Month indexes 0 to 11 match Calendar's zero-based month field, so they are passed
		// through unchanged. Clearing first removes the current time fields. For February 2000,
		// getActualMaximum returns 29.
		calendar.clear();
		calendar.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
		day.setAdapter(new NumberAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		updateDays();
	}

	@Override
	public void onItemClicked(WheelView wheel, int itemIndex) {
		updateDays();
	}

	/**
	 * Lists the integers from min to max inclusive, each followed by the unit, e.g. 1 to 12 with
	 * "月".
	 */
	private static class NumberAdapter implements WheelAdapter {

		private final int min, max;
		private final String unit;

		NumberAdapter(int min, int max, String unit) {
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return (min + index) + unit;
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(max).length() + unit.length();
		}
	}

	public interface ConfirmCallBack {
		void callBack(String data);
	}
}
