/*
 * Reads the display metrics of the context's resources and returns the screen width and height in
 * pixels.
 */
package com.raldafen.customui.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 手机屏幕信息
 */
public class XSYPhoneUtil {

	/**
	 * @return {屏幕宽度px, 屏幕高度px}
	 */
	public static float[] getScreenWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new float[] { dm.widthPixels, dm.heightPixels };
	}
}
