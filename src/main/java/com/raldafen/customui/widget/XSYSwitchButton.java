/*
 * An ImageView that acts as an on/off switch. Each click flips the state, swaps between the two
 * images given in XML, and reports the new state to the ChangeEvent callback.
 */
package com.raldafen.customui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raldafen.customui.R;

/**
 * 开关按钮：点击切换开/关两张图片，并回调新的状态
 */
public class XSYSwitchButton extends ImageView {

	private boolean check;
	private int checkImage, uncheckImage;
	private ChangeEvent changeEvent;

	public XSYSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.switchAttrs);
		check = a.getBoolean(R.styleable.switchAttrs_check, false);
		// Without attributes, the switch starts off and uses image_open_status and
		// image_close_status.
		checkImage = a.getResourceId(R.styleable.switchAttrs_check_image, R.drawable.image_open_status);
		uncheckImage = a.getResourceId(R.styleable.switchAttrs_uncheck_image, R.drawable.image_close_status);
		a.recycle();
		setClickable(true);
		showState();
	}

	/** 设置状态，不回调 */
	public void setCheck(boolean check) {
		this.check = check;
		showState();
	}

	public void setChangeEventCallBack(ChangeEvent changeEvent) {
		this.changeEvent = changeEvent;
	}

	@Override
	public boolean performClick() {
		// The state flips before the callback, so the callback receives the new value.
		// super.performClick then runs any OnClickListener.
		setCheck(!check);
		if (changeEvent != null) {
			changeEvent.checkChange(check);
		}
		return super.performClick();
	}

	private void showState() {
		setImageResource(check ? checkImage : uncheckImage);
	}

	public interface ChangeEvent {
		void checkChange(boolean state);
	}
}
