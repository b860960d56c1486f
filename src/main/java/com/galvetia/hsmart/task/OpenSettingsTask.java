/*
 * Opens a system settings screen chosen by the request's "param.action" and returns a Response
 * that carries the request. The action is matched in order: "wifi" and "bluetooth" map to their
 * Settings constants, a value starting with "android.settings." is used as the intent action as
 * is, and anything else gets that prefix added. A JSON lookup failure, or no activity handling the
 * intent, sets the error flag with the exception as data.
 */
package com.galvetia.hsmart.task;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 현재 단말기에서 특정 세팅값을 바꾸기 ! 
 * 
 * "wifi", "bluetooth" 등 설정 값 변경 가능
 * 
 *
 */
public class OpenSettingsTask extends BaseTask {
	private final String tag = OpenSettingsTask.this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return openSettings();
	}
	
	/**
	 * 현재 단말기에서 특정 세팅값을 바꾸기 ! 
	 * 
	 * @return Response
	 */
	private Response openSettings() {
		Request request = getRequest();
		Response response = new Response();

		JSONObject jsonData = (JSONObject) request.getData();

		String action = "";
		 
		try {
			// Throws JSONException if "param" or "action" is absent, which leaves action empty for
			// the log below.
			action = jsonData.getJSONObject("param").getString("action");

			if (action.equals("wifi")) {
				request.getSrcActivity().startActivity(
						new Intent(Settings.ACTION_WIFI_SETTINGS));
			} else if (action.equals("bluetooth")) {
				request.getSrcActivity().startActivity(
						new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
			} else if (action.startsWith("android.settings.")) {
				request.getSrcActivity().startActivity(
						new Intent(action));
			} else {
				// For example "location_source_settings" becomes
				// "android.settings.location_source_settings"; an unknown name still builds an
				// intent and fails only at startActivity.
				action = "android.settings." + action;
				Logger.d(tag, action);
				request.getSrcActivity().startActivity(
						new Intent(action));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			response.setData(e);
			response.setError(true);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			response.setData(e);
			response.setError(true);
		}

		Logger.d(tag, "CALL SETTINGS " + action);
		Logger.d(tag, "srcActivity::" + request.getSrcActivity());
		response.setRequest(request);
		setResponse(response);

		return response;
	}
}
