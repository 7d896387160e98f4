/*
 * Builds a Dialog in the dialogThemeForIOS style from one of three layouts chosen by type, wires
 * its buttons, and positions the window with the given gravity. The dialog is returned unshown.
 */
package com.zalvevel.gathering.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldafen.customui.widget.XSYSimpleDataPickerView;
import com.zalvevel.gathering.R;

/**
 * 仿iOS风格的对话框
 * type 2：标题 + 内容 + 左右两个按钮
 * type 3：上下两个按钮
 * type 4：日期选择 + 取消/确定
 */
public class IOSDialog {

	private Context context;

	public IOSDialog(Context context) {
		this.context = context;
	}

	public Dialog settingDialog(int type, String title, String message, String leftText,
			View.OnClickListener left, String rightText, View.OnClickListener right,
			final XSYSimpleDataPickerView.ConfirmCallBack confirm, int gravity) {
		final Dialog dialog = new Dialog(context, R.style.dialogThemeForIOS);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;
		// Any type other than 2 or 3 gives the date-picker layout. title and message are used only
		// by type 2.
		if (type == 2) {
			view = inflater.inflate(R.layout.dialog_ios_style, null);
			((TextView) view.findViewById(R.id.txtDialogTitle)).setText(title);
			((TextView) view.findViewById(R.id.txtDialogMessage)).setText(message);
			// The caller's listeners are attached as they are; they do not dismiss the dialog on
			// their own.
			setButton(view, R.id.btn1, leftText, left);
			setButton(view, R.id.btn2, rightText, right);
		} else if (type == 3) {
			view = inflater.inflate(R.layout.dialog_ios_style2, null);
			setButton(view, R.id.btn1, leftText, left);
			setButton(view, R.id.btn2, rightText, right);
		} else {
			view = inflater.inflate(R.layout.dialog_ios_style3, null);
			final XSYSimpleDataPickerView pickerView = new XSYSimpleDataPickerView(context);
			((LinearLayout) view.findViewById(R.id.datapick)).addView(pickerView);
			setButton(view, R.id.cancel, leftText, left);
			// In the date layout the right listener is ignored. confirm, which must be non-null,
			// receives getDate()'s yyyyMMdd string and the dialog is then dismissed. dialog is
			// final so that this inner listener can reach it.
			setButton(view, R.id.btnConfirm, rightText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirm.callBack(pickerView.getDate());
					dialog.dismiss();
				}
			});
		}
		dialog.setContentView(view);
		dialog.getWindow().setGravity(gravity);
		return dialog;
	}

	private void setButton(View view, int id, String text, View.OnClickListener listener) {
		TextView button = (TextView) view.findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
	}
}
