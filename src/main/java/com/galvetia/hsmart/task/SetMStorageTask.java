/*
 * Puts key/value pairs from "param.data" into the in-memory map
 * Smart2ProcessController.memoryData. If the source activity has a web view, it then sends the
 * whole map to the page as a JavaScript assignment on the UI thread. The map is converted to JSON
 * once on the calling thread, so the page gets the state right after these puts. JSON errors are
 * only printed, and the method sets no response and returns null.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.JsonUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native 데이터 저장소에 값 저장하기
 * 
 * 
 */
public class SetMStorageTask extends BaseTask {

	private final String tag = SetMStorageTask.this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return setMStorage();
	}

	/**
	 * Native 데이터 저장소에 값 저장하기
	 * 
	 */
	private Response setMStorage() {
		final Request request = getRequest();
		final Response response = new Response();

		JSONObject jsonData = (JSONObject) request.getData();

		Map<String, Object> memoryData;

		try {
			JSONArray jsonArr = jsonData.getJSONObject("param").getJSONArray("data");

			memoryData = Smart2ProcessController.memoryData;
			
			for (int i = 0; i < jsonArr.length(); i++) {
				// Values are stored in their toString form, so a JSON number 5 becomes "5"; a key
				// listed twice keeps the later value.
				memoryData.put(jsonArr.getJSONObject(i).get("key").toString(), jsonArr.getJSONObject(i).get("value").toString());
			}
			
			final String json = JsonUtil.getMapToJson(memoryData).toString();
			
			// Without a web view the map is still updated, just not pushed to the page.
			if (request.getSrcActivity().webView != null) {
				request.getSrcActivity().runOnUiThread(new Runnable() {
					public void run() {
						request.getSrcActivity().webView.loadUrl("javascript:bizMOB.MStorage = "
								+ json);
						
						Logger.d(tag, "javascript:bizMOB.MStorage = "
								+ json);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.d(tag, "SET MSTORAGE");
		
		return null;
	}
}
