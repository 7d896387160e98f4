/*
 * Runs the bytes through MessageDigest and builds the hex text one byte at a time.
 */
package com.zalvevel.gathering.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of a byte array as lower-case hex.
 */
public class SHA1 {

	public SHA1() {
		super();
	}

	public String getDigestOfString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
			for (byte b : digest) {
				// The mask turns a negative byte into 0-255, e.g. -1 into 255, printed as ff; %02x
				// keeps a leading zero.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
