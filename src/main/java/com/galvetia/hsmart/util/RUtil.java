/*
 * Resolves resource IDs at run time from a type and a name, searching only the app's own package;
 * the three shortcuts just fix the type argument to layout, id or string.
 */
package com.galvetia.hsmart.util;

import android.content.Context;

/**
 * 리소스 이름으로 리소스 ID를 찾는 유틸리티
 */
public class RUtil {

	/**
	 * @param type 리소스 종류 (anim, layout, id, string ...)
	 * @param name 리소스 이름
	 * @return 리소스 ID, 없으면 0
	 */
	public static int getR(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutR(Context context, String name) {
		return getR(context, "layout", name);
	}

	public static int getIdR(Context context, String name) {
		return getR(context, "id", name);
	}

	public static int getStringR(Context context, String name) {
		return getR(context, "string", name);
	}
}
