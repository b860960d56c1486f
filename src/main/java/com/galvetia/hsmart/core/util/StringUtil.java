package com.galvetia.hsmart.core.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 스트링 관련 유틸리티 클래스
 * <p> JSONObject에 대한 string 변환처리 메소드 제공 </p>
 */
public class StringUtil {
	/**
	 * A missing key yields "" instead of an exception; a JSONException is printed and also yields
	 * "".
	 */
	public static String getString(JSONObject jSonObj, String key) {
		String rtnStr = "";

		try {
			if (jSonObj.has(key)) {
				rtnStr = jSonObj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rtnStr;
	}
	
}
