/*
 * Builds a flat JSON object of OS type, OS version, model, the secure ANDROID_ID and the app's
 * version name, and returns it as text; nothing is cached, so each call reads the values afresh.
 */
package com.galvetia.hsmart.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.Settings;

import com.galvetia.hsmart.def.Def;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoUtil {

	/**
	 * 단말 정보(os_type, os_version, model, device_id(ANDROID_ID), client_version)를 JSON 문자열로 반환.
	 */
	public static String getDeviceInfoJson(Context context) throws JSONException, NameNotFoundException {
		JSONObject info = new JSONObject();

		info.put(Def.OS_TYPE, Def.OS_TYPE_NAME);
		info.put(Def.OS_VERSION, Build.VERSION.RELEASE);
		info.put("model", Build.MODEL);
		info.put(Def.DEVICE_ID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		// The package lookup is not caught, so a NameNotFoundException reaches the caller and no
		// partial JSON is returned.
		info.put(Def.CLIENT_VERSION,
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

		return info.toString();
	}
}
