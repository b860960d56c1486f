/*
 * Deletes the keys listed in "param.data" from the in-memory map
 * Smart2ProcessController.memoryData. If the source activity has a web view, it then sends the
 * remaining map to the page as a JavaScript assignment. Removal happens on the calling thread, and
 * the map is converted to JSON later on the UI thread. Errors in reading the request are only
 * printed, and the returned response carries the request without data or an error flag.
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
 * Native 데이터 저장소 삭제 
 *
 */
public class RemoveMStorageTask extends BaseTask {
	private final String tag = RemoveMStorageTask.this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return removeMStorage();
	}
	
	/**
	 * Native 데이터 저장소 삭제 
	 * 
	 * @return Response
	 */
	private Response removeMStorage() {
		final Request request = getRequest();
		final Response response = new Response();

		JSONObject jsonData = (JSONObject) request.getData();

		Map<String, Object> memoryData;
		 
		try {
			JSONArray jsonArr = jsonData.getJSONObject("param").getJSONArray("data");
			
			memoryData = Smart2ProcessController.memoryData;
			
			for (int i = 0; i < jsonArr.length(); i++) {
				// A key that is not in the map is skipped silently; the map is a shared static
				// reference, so removals are seen wherever memoryData is read.
				memoryData.remove(jsonArr.getString(i));
			}
			
			if (request.getSrcActivity().webView != null) {
				request.getSrcActivity().runOnUiThread(new Runnable() {
					public void run() {
					try {
						// The map is read when this runs, so any change made to it between the
						// post and this call is also included.
						request.getSrcActivity().webView.loadUrl("javascript:bizMOB.MStorage = "
								+ JsonUtil.getMapToJson(memoryData).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					}
				});
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.d(tag, "Remove MSTORAGE");
		Logger.d(tag, "srcActivity::" + request.getSrcActivity());
		response.setRequest(request);
		setResponse(response);

		return response;
	}
}
