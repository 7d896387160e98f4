package com.zalvevel.gathering.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储及获取数据的工具类
 */
public class ShareDataUtil {
	private Context context;
	private static String fileName = "app.db";
	private static ShareDataUtil shareDataUtil;

	private ShareDataUtil(Context context) {
		this.context = context;
	}

	public static ShareDataUtil newInstance(Context context) {
		if(shareDataUtil == null) {
			shareDataUtil = new ShareDataUtil(context);
		}
		return shareDataUtil;
	}

	/**
	 * 判断当前用户是否已登录
	 */
	public boolean isLogin() {
		String userId = ShareDataUtil.newInstance(context).getStringValue("account");
		String password = ShareDataUtil.newInstance(context).getStringValue("password");
		return !StringUtil.isNullOrLengthZero(userId) && Utils.isMobile(userId)&& !StringUtil.isNullOrLengthZero(password);
	}

	/**
	 * 存储数据
	 *
	 * @param key 键
	 * @param value 值
	 * @return 是否存储成功
	 */
	public boolean putValue(String key, String value) {
		boolean isSuccess = false;
		try {
			SharedPreferences s = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = s.edit();
			edit.putString(key, value);
			edit.commit();
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}

	/**
	 * 存储数据
	 *
	 * @param key 键
	 * @param value 值
	 * @return 是否存储成功
	 */
	public boolean putValue(String key, int value) {
		boolean isSuccess = false;
		try {
			SharedPreferences s = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = s.edit();
			edit.putInt(key, value);
			edit.commit();
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}

	/**
	 * returns the String value stored in app.db or null if key is null or has not been set yet
	 */
	public String getStringValue(String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * returns the Integer value stored in app.db or -1 if key is null or has not been set yet
	 */
	public int getIntValue(String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, -1);
	}

}
