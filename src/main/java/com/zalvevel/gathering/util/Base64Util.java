/*
 * Converts between Android Bitmaps and Base64 text: encoding compresses to JPEG at quality 100 and
 * then Base64-encodes the bytes, and decoding reverses this through BitmapFactory.
 */
package com.zalvevel.gathering.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Util {

	/**
	 * bitmap转成base64
	 * @param btp
	 * @return
	 */
	public static String bitmapToBase64(Bitmap btp) {
		// Stays null for a null bitmap or an IOException, so callers must handle null.
		String result = null;
		ByteArrayOutputStream bos = null;
		try {
			if (btp != null) {
				bos = new ByteArrayOutputStream();
				btp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();

				byte[] bt = bos.toByteArray();
				// Base64.DEFAULT wraps the output with line breaks.
				result = Base64.encodeToString(bt, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * base64转成 bitmap
	 * @param base64Str
	 * @return
	 */
	public static Bitmap base64ToBitmap(String base64Str) {
		byte[] bt = Base64.decode(base64Str, Base64.DEFAULT);
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(bt, 0, bt.length);
	}
}
