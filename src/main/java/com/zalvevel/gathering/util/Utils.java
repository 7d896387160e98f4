/*
 * Holds one static check, a regular expression match on a mobile number string.
 */
package com.zalvevel.gathering.util;

import java.util.regex.Pattern;

public class Utils {

	/**
	 * 判断是否为手机号：1 开头，第二位 3-9，共 11 位数字
	 */
	public static boolean isMobile(String phone) {
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}
}
