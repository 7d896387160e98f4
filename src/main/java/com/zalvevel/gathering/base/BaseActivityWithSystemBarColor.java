/*
 * Base Activity that removes the title bar, makes the status bar translucent and tints it
 * light_green through SystemBarTintManager. It gives subclasses a FinalHttp client, a NetManager,
 * and a loading dialog shown with showDialog and hidden with dismissDialog.
 */
package com.zalvevel.gathering.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zalvevel.gathering.R;
import com.zalvevel.gathering.assist.SystemBarTintManager;
import com.zalvevel.gathering.dialog.MessageDialog;
import com.zalvevel.gathering.welcome.NetManager;

import net.tsz.afinal.FinalHttp;

/**
 * 绿色状态栏的Activity基类
 */
public class BaseActivityWithSystemBarColor extends Activity {
	protected Dialog dialog;
	protected FinalHttp finalHttp;
	protected NetManager netManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content is set, so subclasses call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		// A translucent status bar lets the layout extend underneath it, where the tint view is
		// drawn.
		winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		window.setAttributes(winParams);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.light_green));

		finalHttp = new FinalHttp();
		finalHttp.configTimeout(10000);
		netManager = NetManager.newInstance(this);
	}

	/**
	 * Each call replaces the field, so dismissDialog only reaches the most recent dialog.
	 */
	protected void showDialog(Context ctx, String message) {
		dialog = MessageDialog.createLoadingDialog(ctx, message);
		dialog.show();
	}

	protected void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
