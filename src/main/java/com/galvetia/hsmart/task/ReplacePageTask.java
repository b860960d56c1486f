/*
 * Parses param, names the target page in the response, and copies the page options into the source
 * activity's intent extras. It then hands the response to setResponse and returns it. Every
 * failure, including a missing param, becomes an error response holding the exception.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONObject;

/**
 * 네이티브 페이지를 띄우는 작업
 * 
 *
 */
public class ReplacePageTask extends BaseTask {
	private final String tag = ReplacePageTask.this.toString();
	
	@Override
	protected Object doInBackground(Object... arg0) {
		return openPage();
	} 

	/**
	 * 네이티브 페이지를 띄운다.
	 * 
	 * @return 열린페이지 정보 ( 페이지명 , 콜백 등)
	 */
	private Response openPage() {
		Response response = new Response();
		Request request = getRequest();
	
		JSONObject jsonData = (JSONObject) request.getData();
		try {
			JSONObject param = jsonData.getJSONObject("param");
			// callback stays null when absent, and it is used only when target_page is present.
			String callback = null;
			
			if (param.has("callback")) {
				callback = param.getString("callback");
			}
			
			// For example, param {"target_page":"p2","callback":"cb"} gives a response with
			// targetPage p2 and callback "". It also sets the intent extras target_page=p2,
			// callback=cb, data="" and dataKey="".
			if (param.has("target_page")) {
				response.setTargetPage(param.getString("target_page"));
				// Extras go onto the source activity's own intent, which is reused, and no
				// activity is started here. Without target_page nothing is changed.
				request.getSrcActivity().getIntent().putExtra("target_page", param.getString("target_page"));
				
				// getIntent returns the same intent that received target_page just above, so all
				// extras end up on one object.
				Intent intent = request.getSrcActivity().getIntent();
				

				if (param.has("callback")) {
					// The callback name travels in the intent extra while the response callback is
					// cleared.
					response.setCallback("");
					intent.putExtra("callback", callback);
				}
				
				if (param.has("message")) {
					intent.putExtra("data", param.getString("message"));
				} else {
					// data and dataKey are always overwritten; orientation, method and
					// target_page_param are only set when given, so values from an earlier call on
					// the same intent remain.
					intent.putExtra("data", "");
				}
				
				if (param.has("orientation")) {
					intent.putExtra("orientation", param.getString("orientation"));
				}
				
				intent.putExtra("dataKey", "");
				
				if (param.has("method")) {
					intent.putExtra("method", param.getString("method"));
				}
				
				if (param.has("target_page_param")) {
					intent.putExtra("target_page_param", param.getString("target_page_param"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing param, marks the response as an error carrying the
			// exception.
			response.setError(true);
			response.setData(e);
		}
		Logger.d(this.tag, "requestListener::" + request.getListener());
		response.setRequest(request);
		setResponse(response);
		
		return response;
	}
}
