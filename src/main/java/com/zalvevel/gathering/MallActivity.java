package com.zalvevel.gathering;

import android.os.Bundle;

import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;

public class MallActivity extends BaseActivityWithSystemBarColor {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
	}
}
