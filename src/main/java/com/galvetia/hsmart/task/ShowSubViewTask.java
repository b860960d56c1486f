/*
 * Opens SubViewActivity for a result, with extras built from the request's param: target page,
 * title, size, buttons, message, callback and the optional method and target page parameter. The
 * response's error flag records the outcome: false once the activity has been launched, and true
 * with the exception as data when reading or launching fails.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.view.SubViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowSubViewTask extends BaseTask {

	private final String logTag = this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return showSubView();
	}
	
	private Response showSubView() {
		Logger.d(logTag, "doInBackground");
		Response response = new Response();
		Request request = getRequest();
		JSONObject reqJson = (JSONObject) request.getData();
		String param_targetPage = null;
		String param_title = null;
		JSONArray param_buttons = null;
		int param_width = 0;
		int param_height = 0;
		JSONObject param_data_json = null;
		String param_callback = null;
		
		try {
			// All seven keys read next are required; a missing key or wrong type throws into the
			// catch below, so no activity is started.
			JSONObject jsonParam = reqJson.getJSONObject("param");
			
			//extract parameters 
			param_targetPage = jsonParam.getString("target_page");
			param_title = jsonParam.getString("title");
			param_buttons = jsonParam.getJSONArray("buttons");
			param_width = jsonParam.getInt("width");
			param_height = jsonParam.getInt("height");
			// message must be a JSON object here, not the plain string the other tasks read.
			param_data_json = jsonParam.getJSONObject("message");
			param_callback = jsonParam.getString("callback");
			
			Intent intent = new Intent(request.getSrcActivity(), SubViewActivity.class);
			intent.putExtra("target_page", param_targetPage);
			intent.putExtra("title", param_title);
			intent.putExtra("width", param_width);
			intent.putExtra("height", param_height);
			// Intent extras carry buttons and message as JSON text, not as objects.
			intent.putExtra("buttons", param_buttons.toString());
			intent.putExtra("data", param_data_json.toString());
			intent.putExtra("callback", param_callback);
			intent.putExtra("modal", true);
			// method and target_page_param are optional and are added only when present.
			if(jsonParam.has("method")) {
				String method = jsonParam.getString("method");
				intent.putExtra("method", method);
			}
			if(jsonParam.has("target_page_param")) {
				String targetPageParam = jsonParam.getString("target_page_param");
				intent.putExtra("target_page_param", targetPageParam);
			}
			
			// The result of SubViewActivity comes back to the source activity under request code
			// 10.
			request.getSrcActivity().startActivityForResult(intent, 10);
			
			Logger.d(logTag, "SHOW_SUB_VIEW");
			Logger.d(logTag, "srcActivity::" + request.getSrcActivity());
			
			response.setError(false);
		} catch(Exception e) {
			response.setError(true);
			response.setData(e);
			Logger.e(logTag, "response::fail::" + e);
		}
		
		response.setRequest(request);
    	setResponse(response);
    	
    	return response;
	}
}
