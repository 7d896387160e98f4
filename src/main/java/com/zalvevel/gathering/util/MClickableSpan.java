/*
 * Clickable text span that draws its text in a given colour and forwards taps to an optional
 * listener.
 */
package com.zalvevel.gathering.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MClickableSpan extends ClickableSpan {

	private String string;

	private Context context;

	private int color;

	private View.OnClickListener listener;
	public MClickableSpan(String string, Context context, int color,View.OnClickListener listener) {
		super();
		this.string = string;
		this.context = context;
		this.color=color;
		this.listener=listener;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Only the colour is set; super.updateDrawState is not called, so the default underline is
		// not applied.
		ds.setColor(color);
	}

	@Override
	public void onClick(View widget) {
		// With a null listener a tap does nothing.
		if (listener!=null) {
			listener.onClick(widget);			
		}
	}
}
