/*
 * Builds, but does not start, an Intent for the activity class that the Smart2ProcessController
 * maps to MAIN_ACTIVITY. The target page and any optional param values go into it as extras. The
 * message is also stored through the application's putDataMap, and the returned key travels as
 * "dataKey". The intent goes back in a modal response with no error set.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.controller.BaseProcessController;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowMainActivityTask extends BaseTask {

	private final String logTag = this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return showMainActivity();
	}
	
	private Response showMainActivity() {
		Response response = new Response();
		Request request = getRequest();
		Logger.i(logTag, "request::" + request);

		// The source activity's controller must be a Smart2ProcessController, or the cast throws
		// before any response is set.
		Intent intent = new Intent(request.getSrcActivity(), ((Smart2ProcessController)request.getSrcActivity().getController()).getActivityClass(Smart2ProcessController.MAIN_ACTIVITY));
		intent.putExtra("targetPage", request.getTargetPage());
		intent.putExtra("modal", true);
		Logger.d(logTag, "targetPage::" + request.getTargetPage());
		
		// Stays "" when there is no param or message, and is still passed to putDataMap below.
		String value = "";

		// Each key is copied only when present. A JSON error partway keeps the extras added before
		// it and goes on.
		try {
			JSONObject json = (JSONObject) request.getData();
			if(json.has("param")) {
				JSONObject jsonParam = json.getJSONObject("param");
				if(jsonParam.has("message")) {
					intent.putExtra("data", jsonParam.getString("message"));
					value = jsonParam.getString("message");
				}
				
				if(jsonParam.has("callback")) {
					intent.putExtra("callback", jsonParam.getString("callback"));
				}
				if(jsonParam.has("orientation")) {
					intent.putExtra("orientation", jsonParam.getString("orientation"));
				}

				if(jsonParam.has("method")) {
					intent.putExtra("method", jsonParam.getString("method"));
				}
				if(jsonParam.has("target_page_param")) {
					intent.putExtra("target_page_param", jsonParam.getString("target_page_param"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		// The application object must extend BaseProcessController, and the key its putDataMap
		// returns reaches the receiver as "dataKey".
		intent.putExtra("dataKey", ((BaseProcessController)request.getSrcActivity().getApplication()).putDataMap(value));
		
		// The task only attaches the intent and marks the response modal; it starts no activity
		// itself.
		response.setIntent(intent);
		Logger.d(logTag, "requestListener::" + request.getListener());
		response.setError(false);
		response.setRequest(request);
		response.setModal(true);
		setResponse(response);
		
    	return response;
	}
}
