/*
 * Shows a toast with the request's message on the source activity, posting it to the UI thread. It
 * returns a response that carries the request and the callback name.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.widget.Toast;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;

import org.json.JSONObject;

public class ShowToastTask extends BaseTask {

	private final String logTag = this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return showToast();
	}
	
	private Response showToast() {
		Response response = new Response();
		Request request = getRequest();
		JSONObject reqJSON = (JSONObject) request.getData();
		
		// All three keys are optional. The defaults give an empty message, a short toast and an
		// empty callback.
		String callback = "";
		String message = "";
		String duration = "";
		try	{
			JSONObject param = reqJSON.getJSONObject("param");
			if(param.has("callback")) {
				callback = param.getString("callback");
			}
			if(param.has("message")) {
				message = param.getString("message");
			}
			if(param.has("duration")) {
				duration = param.getString("duration");
			}
			int length = Toast.LENGTH_SHORT;
			// Only the exact text "long" selects LENGTH_LONG; "LONG" or "5" give LENGTH_SHORT.
			if(duration.equals("long")) {
				length = Toast.LENGTH_LONG;
			}
			final int fduration = length;
			final String fmessage = message;
			final Activity activity = request.getSrcActivity();
			// The toast is only posted here, so the response is set before the toast appears.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, fmessage, fduration).show();
				}
			});
			
			response.setError(false);
		} catch(Exception e) {
			e.printStackTrace();
			response.setError(true);
		}
		
		response.setRequest(request);
		response.setCallback(callback);
		setResponse(response);
		
		return response;
	}
}
