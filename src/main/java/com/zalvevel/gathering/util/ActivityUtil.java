/*
 * Starts another activity from the given one, either by target class with a plain intent or with
 * an intent the caller has already filled.
 */
package com.zalvevel.gathering.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转
 */
public class ActivityUtil {

	public static void goToNewActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * intent 已带目标页面及参数
	 */
	public static void goToNewActivityWithComplement(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
