/*
 * A title bar that inflates R.layout.apptitlebar into itself and then sets up its three text views
 * from XML attributes. The left view finishes the hosting Activity. The title shows text from XML
 * or from setTitle. The right view passes clicks to a listener registered with
 * setRightButtonClickEvent.
 */
package com.raldafen.customui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 应用标题栏：左边返回（关闭当前Activity），中间标题，右边按钮
 */
public class XSYAppTitleBar extends RelativeLayout {

	private TextView txtLeft, txtTitle, txtRight;
	private RightButtonCLickEvent rightButtonCLickEvent;

	public XSYAppTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true makes the layout's views children of this bar, which is
		// what lets the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.apptitlebar, this, true);
		txtLeft = (TextView) findViewById(R.id.include_view_btnLeft);
		txtTitle = (TextView) findViewById(R.id.include_view_titlebar_text);
		txtRight = (TextView) findViewById(R.id.include_view_btnRight);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.apptitlebar);
		// Missing attributes fall back to defaults: the left icon to icon_return, the right icon
		// to 0 (no drawable), and both hidden flags to false.
		int leftIcon = a.getResourceId(R.styleable.apptitlebar_leftViewIcon, R.drawable.icon_return);
		int rightIcon = a.getResourceId(R.styleable.apptitlebar_rightViewIcon, 0);
		String title = a.getString(R.styleable.apptitlebar_titlebarString);
		String rightString = a.getString(R.styleable.apptitlebar_rightViewString);
		boolean hiddenLeft = a.getBoolean(R.styleable.apptitlebar_hidden_left_icon, false);
		boolean hiddenRight = a.getBoolean(R.styleable.apptitlebar_hidden_right_icon, false);
		// recycle() has to come after the last read from the TypedArray.
		a.recycle();

		txtLeft.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, 0, 0);
		txtTitle.setText(title);
		txtRight.setText(rightString);
		txtRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);
		if (hiddenLeft) {
			txtLeft.setVisibility(View.GONE);
		}
		if (hiddenRight) {
			txtRight.setVisibility(View.GONE);
		}

		// getContext() is cast to Activity, so the bar has to be placed in an Activity's layout.
		txtLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
		txtRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click that arrives before any listener is set does nothing.
				if (rightButtonCLickEvent != null) {
					rightButtonCLickEvent.rightEvent();
				}
			}
		});
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	public void setRightViewIcon(int resId) {
		txtRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	public void setRightButtonClickEvent(RightButtonCLickEvent event) {
		this.rightButtonCLickEvent = event;
	}

	public interface RightButtonCLickEvent {
		void rightEvent();
	}
}
