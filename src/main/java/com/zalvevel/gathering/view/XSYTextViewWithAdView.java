/*
 * Rebuilds its children on each setText: one emoji-capable text view showing the linked text, then
 * one XSYAdView for each code found between the prefix and suffix markers of Constants, in text
 * order.
 */
package com.zalvevel.gathering.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vanniktech.emoji.EmojiTextView;
import com.zalvevel.gathering.R;
import com.zalvevel.gathering.networkrequest.Constants;
import com.zalvevel.gathering.util.StringUtil;

/**
 * 文字 + 广告控件：显示文字，文字中每个 prefix+商品code+suffix 在下方显示一个XSYAdView
 */
public class XSYTextViewWithAdView extends LinearLayout {

	public XSYTextViewWithAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * @param text 内容
	 * @param type 调用方都传2，只有这一种显示方式
	 */
	public void setText(String text, int type) {
		// Old children go first, so a second setText replaces and never appends; a null text
		// leaves the view empty.
		removeAllViews();
		if (text == null) {
			return;
		}

		EmojiTextView textView = new EmojiTextView(getContext());
		textView.setTextColor(getResources().getColor(R.color.black));
		textView.setText(StringUtil.addLinkAsSpanned(text));
		addView(textView);

		int start = text.indexOf(Constants.prefix);
		while (start >= 0) {
			int end = text.indexOf(Constants.suffix, start + Constants.prefix.length());
			if (end < 0) {
				break;
			}
			String code = text.substring(start + Constants.prefix.length(), end);
			addView(new XSYAdView(getContext(), code));
			// The search resumes after the suffix, e.g. with prefix P and suffix S, "aP12SbP34S"
			// gives codes 12 then 34; a prefix with no later suffix ends the scan, and a prefix
			// followed at once by a suffix gives an empty code.
			start = text.indexOf(Constants.prefix, end + Constants.suffix.length());
		}
	}
}
