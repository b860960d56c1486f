/*
 * Builds an Intent that opens a local web page in one of the controller's activities and returns
 * it inside the Response without starting it. openPage sends "main/html/main.html", and any page
 * matched in AppConfig.HOME_PAGE_LIST through isHomePage, to the home activity, and every other
 * page to the main activity. It then copies selected fields of the request's "param" object into
 * intent extras. doInBackground just runs openPage, which also stores the response through
 * setResponse.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowWebTask extends BaseTask {
	
	/**
	 * Tag built from this instance's toString, so log lines from separate task instances can be
	 * told apart.
	 */
	private final String logTag = this.toString();
	
	private Response openPage(){
		Request request = getRequest();
		
		Response response = new Response();
		
		Intent intent = null;
		
		String targetPage = request.getTargetPage();
		
		Class<?> activityClass;
		
		Smart2ProcessController controller =  (Smart2ProcessController) request.getSrcActivity().getController();
		
		// With no home page list configured, only the main page goes to the home activity, and
		// isHomePage is not consulted at all.
		if(AppConfig.HOME_PAGE_LIST == null) {
			if(targetPage.equals("main/html/main.html")) {
				activityClass = controller.getActivityClass(Smart2ProcessController.HOME_ACTIVITY);
				intent = new Intent(request.getSrcActivity(), activityClass);
			    intent.putExtra("targetPage", request.getTargetPage());
			} else {
				activityClass = controller.getActivityClass(Smart2ProcessController.MAIN_ACTIVITY);
			    intent = new Intent(request.getSrcActivity(), activityClass);
			    intent.putExtra("targetPage", request.getTargetPage());
			}
		} else {
			if(targetPage.equals("main/html/main.html") || isHomePage(targetPage)) {
				activityClass = controller.getActivityClass(Smart2ProcessController.HOME_ACTIVITY);
				intent = new Intent(request.getSrcActivity(), activityClass);
			    intent.putExtra("targetPage", request.getTargetPage());
			} else {
				activityClass = controller.getActivityClass(Smart2ProcessController.MAIN_ACTIVITY);
			    intent = new Intent(request.getSrcActivity(), activityClass);
			    intent.putExtra("targetPage", request.getTargetPage());
			}
		}
		
		
		
		
		// A missing "param" or a non-string value makes a get call throw; the catch only prints
		// it, so the intent keeps the extras added before the failure and the response is still
		// sent with no error.
		JSONObject data = (JSONObject) request.getData();
		try {
			JSONObject param = data.getJSONObject("param");
			// The "data" extra is always set, to the message or to an empty string, while each
			// extra below is added only when its key is present.
			if (param.has("message")) {
				String message = data.getJSONObject("param").getString("message");
				intent.putExtra("data", message);
			} else {
				intent.putExtra("data", "");
				
			}

			if (param.has("orientation")) {
				String orientation = param.getString("orientation");
				intent.putExtra("orientation", orientation);
			}
			
			if (param.has("callback")) {
				String callback = param.getString("callback");
				intent.putExtra("callback",callback);
			}
			
			if (param.has("method")) {
				String method = param.getString("method");
				intent.putExtra("method",method);
			}
			
			if (param.has("target_page_param")) {
				String target_page_param = param.getString("target_page_param");
				intent.putExtra("target_page_param",target_page_param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		response.setIntent(intent);
		
		Logger.d(logTag, "requestListener::" + request.getListener());
		response.setError(false);
		response.setRequest(request);
		setResponse(response);
		return response;
	}
	
	/**
	 * 선택된 페이지가 홈 액티비티에서 실행되야 하는 페이지인지 여부를 체크
	 */
	private static boolean isHomePage(String targetPage) {
		boolean isHomePage = false;
		try {
			if (AppConfig.HOME_PAGE_LIST != null) {
				int size = AppConfig.HOME_PAGE_LIST.length();
				for (int i = 0; i < size; i++) {
					// This is a substring match over every entry: a list entry
					// "sub/html/main2.html" matches the target "main2.html". The loop keeps going
					// after a match, and a non-string entry or other failure is printed and leaves
					// the result as found so far.
					if (AppConfig.HOME_PAGE_LIST.getString(i).contains(targetPage)) {
						isHomePage = true;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return isHomePage;
	}

	@Override
	protected Object doInBackground(Object... params) {

		return openPage();
	}
}
