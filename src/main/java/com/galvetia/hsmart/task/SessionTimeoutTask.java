/*
 * Sets the app's session timeout through ActivityObserver from "param.session_timeout" and answers
 * the named JavaScript callback with the value now in effect. The response data is an object whose
 * "session_timeout" is read back from ActivityObserver, so the caller sees the stored value rather
 * than the one sent. Any exception, including a missing "callback" or "session_timeout", sets the
 * error flag with the exception as data.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.ActivityObserver;

import org.json.JSONObject;

/**
 * 앱 세션 시간 변경
 * 
 *
 */
public class SessionTimeoutTask extends BaseTask {

	private final String tag = SessionTimeoutTask.this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return setSessionTimeout();
	}

	/**
	 * 앱 세션 시간 변경
	 * 
	 * @return Response
	 */
	private Response setSessionTimeout() {
		Response response = new Response();
		Request request = getRequest();
		
		String callback = "";
		JSONObject sessionInfo = new JSONObject();
	
		JSONObject jsonData = (JSONObject) request.getData();
		try {
			JSONObject param = jsonData.getJSONObject("param");
			callback = param.getString("callback");
			int sessionTimeout = param.getInt("session_timeout");
			
			// A negative value leaves the timeout unchanged, so -1 only reports the current
			// setting; zero is passed through.
			if(sessionTimeout >= 0) {
				ActivityObserver.setTime(sessionTimeout);
			}
			
			sessionInfo.put("session_timeout", ActivityObserver.getTime());
			
			response.setData(sessionInfo);
			response.setCallback(callback);
			
			Logger.d(this.tag, "response::" + sessionInfo);
			
		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
			response.setData(e);
		}
		Logger.d(this.tag, "requestListener::" + request.getListener());
		response.setRequest(request);
		setResponse(response);
		
		return response;
	}
}
