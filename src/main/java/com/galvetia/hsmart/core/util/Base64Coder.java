/*
 * Wraps Android's Base64 to encode the first len bytes of an array into a char array without line
 * breaks.
 */
package com.galvetia.hsmart.core.util;

import android.util.Base64;

/**
 * Base64 인코딩 유틸리티
 */
public class Base64Coder {

	/**
	 * 바이트 배열의 앞 len 바이트를 줄바꿈 없는 Base64 문자 배열로 인코딩한다.
	 */
	public static char[] encode(byte[] in, int len) {
		return Base64.encodeToString(in, 0, len, Base64.NO_WRAP).toCharArray();
	}
}
