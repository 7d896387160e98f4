/*
 * Builds a loading Dialog from load_dialog with an animated image and a message. It is returned
 * unshown; the caller shows and dismisses it.
 */
package com.zalvevel.gathering.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevel.gathering.R;

/**
 * 加载中对话框
 */
public class MessageDialog {

	public static Dialog createLoadingDialog(Context context, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.load_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.load_dialog_anim));
		tipTextView.setText(message);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Touches outside the dialog do not close it, but the back key still can, because
		// cancelable keeps its default.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}
}
