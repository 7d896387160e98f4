/*
 * Shows the about screen, where three rows are looked up after the layout is inflated and all send
 * their clicks to one handler. A click on the contact row opens the web page activity with a title
 * string and a bundled asset page as extras. A click on a view with the confirm id dismisses the
 * dialog that showDialog builds from an inflated layout and shows.
 */
package com.zalvevel.gathering;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;
import com.zalvevel.gathering.util.ActivityUtil;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivityWithSystemBarColor implements
		View.OnClickListener {
	RelativeLayout layoutAbout;
	RelativeLayout layoutDesc;
	RelativeLayout layoutContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// initView must run before initEvent, because initEvent attaches listeners to the fields
		// that initView assigns; in the other order those fields would still be null.
		initView();
		initEvent();
	}

	private void initEvent() {
		layoutAbout.setOnClickListener(this);
		layoutContact.setOnClickListener(this);
		layoutDesc.setOnClickListener(this);
	}

	private void initView() {
		layoutAbout = (RelativeLayout) findViewById(R.id.layoutAbout);
		layoutContact = (RelativeLayout) findViewById(R.id.layoutContact);
		layoutDesc = (RelativeLayout) findViewById(R.id.layoutDesc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutContact:// 使用说明

			Intent intent=new Intent(this,WebActivity.class);
			intent.putExtra("title", getString(R.string.string_user_manual));
			intent.putExtra("url", "file:///android_asset/syxy.html");
			ActivityUtil.goToNewActivityWithComplement(AboutActivity.this, intent);
			break;
		case R.id.confirm:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;

		}
	}

	private void showDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.layout_dialog,
				null);
		TextView textView = (TextView) v.findViewById(R.id.confirm);
		// The confirm view routes its click to this activity's onClick, whose confirm case
		// dismisses the dialog; setCancelable below also lets the back key close it.
		textView.setOnClickListener(this);
		dialog = new Dialog(this, R.style.loading_dialog);
		dialog.setCancelable(true);
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		dialog.show();
	}

}
