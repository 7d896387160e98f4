/*
 * Screen that runs only the base class setup and sets no content view of its own.
 */
package com.zalvevel.gathering;

import android.os.Bundle;

import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;

public class UserManualActivity extends BaseActivityWithSystemBarColor{

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

	}
}
