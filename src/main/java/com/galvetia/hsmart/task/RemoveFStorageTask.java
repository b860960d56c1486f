/*
 * Deletes the keys listed in "param.data" from the preferences held in
 * Smart2ProcessController.webSharedPreferences. If the source activity has a web view, it then
 * pushes the remaining stored entries into the page as a JavaScript assignment. The deletion runs
 * on the calling thread, while the page update is posted to the UI thread. A JSON failure is only
 * printed, and the response is still set and returned with just the request and no error flag.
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
 * FStroarge에 저장된 데이터 삭제
 * 
 */
public class RemoveFStorageTask extends BaseTask {
	private final String tag = RemoveFStorageTask.this.toString();
	
	@Override
	protected Object doInBackground(Object... arg0) {
		return removeFStorage();
	}
	
	/**
	 * FStroarge에 저장된 데이터 삭제
	 * 
	 * @return Response
	 */
	private Response removeFStorage() {
		final Request request = getRequest();
		final Response response = new Response();

		JSONObject jsonData = (JSONObject) request.getData();

		SharedPreferences prefs;
		
		try {

			JSONArray jsonArr = jsonData.getJSONObject("param").getJSONArray("data");

			prefs = Smart2ProcessController.webSharedPreferences;

			final SharedPreferences.Editor editor = prefs.edit();
			
			for (int i = 0; i < jsonArr.length(); i++) {
				// Each array element is read as a string key; removing a key that is not stored
				// has no effect.
				editor.remove(jsonArr.getString(i));
			}

			// commit writes the removals before the page is refreshed, so the snapshot sent to the
			// page no longer holds the deleted keys.
			editor.commit();
			
			if (request.getSrcActivity().webView != null) {
				request.getSrcActivity().runOnUiThread(new Runnable() {
					public void run() {
					try {
						// The preferences are converted to JSON here, on the UI thread, so the
						// page gets their contents as they are when the runnable runs.
						request.getSrcActivity().webView.loadUrl("javascript:bizMOB.FStorage = "
								+ JsonUtil.getPreferencesToJson(prefs).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					}
				});
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.d(tag, "Remove FSTORAGE");
		Logger.d(tag, "srcActivity::" + request.getSrcActivity());

		response.setRequest(request);
		setResponse(response);

		return response;
	}
}
