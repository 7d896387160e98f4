/*
 * Shows the no-network layout inside the green-status-bar base activity. Tapping the image
 * finishes this activity.
 */
package com.zalvevel.gathering;

import android.os.Bundle;
import android.view.View;

import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;

/**
 * 无网络提示页面，点击图片返回
 */
public class NotNetworkActivity extends BaseActivityWithSystemBarColor implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nonetwork);
		findViewById(R.id.imageview).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
