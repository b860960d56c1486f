/*
 * Writes key/value pairs from "param.data" into the preferences held in
 * Smart2ProcessController.webSharedPreferences. If the source activity has a web view, it then
 * pushes all stored entries into the page as a JavaScript assignment. The JSON snapshot is built
 * on the calling thread after commit and handed to the UI thread as a final string. JSON errors
 * are only printed, and the method sets no response and returns null.
 */
package com.galvetia.hsmart.task;

import android.content.SharedPreferences;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FStorage에 앱 종료 하기 전까지 데이터 저장
 * 
 */
public class SetFStorageTask extends BaseTask {
	private final String tag = SetFStorageTask.this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return setFStorage();
	}

	/**
	 * FStorage에 앱 종료 하기 전까지 데이터 저장
	 * 
	 */
	private Response setFStorage() {
		final Request request = getRequest();
		final Response response = new Response();

		JSONObject jsonData = (JSONObject) request.getData();

		SharedPreferences prefs;
		
		try {
			JSONArray jsonArr = jsonData.getJSONObject("param")
					.getJSONArray("data");

			prefs = Smart2ProcessController.webSharedPreferences;

			SharedPreferences.Editor editor = prefs.edit();
			
			for (int i = 0; i < jsonArr.length(); i++) {
				// Each element must be an object with "key" and "value"; both go through toString,
				// so a value 5 is stored as the string "5", and an existing key is overwritten.
				editor.putString(jsonArr.getJSONObject(i).get("key").toString(), jsonArr.getJSONObject(i).get("value").toString());
			}
			// commit applies the edits before the preferences are read back into the snapshot
			// below.
			editor.commit();
			
			// Building the string here fixes the contents sent to the page, so edits made after
			// this point are not included.
			final String json = JsonUtil.getPreferencesToJson(prefs).toString();
			
			if (request.getSrcActivity().webView != null) {
				request.getSrcActivity().runOnUiThread(new Runnable() {
					public void run() {
						request.getSrcActivity().webView.loadUrl("javascript:bizMOB.FStorage = "
								+ json);
						
						Logger.d(tag, "javascript:bizMOB.FStorage = "
								+ json);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.d(tag, "SET FSTORAGE");

		return null;
	}
}
