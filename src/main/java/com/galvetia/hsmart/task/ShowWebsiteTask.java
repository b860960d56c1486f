/*
 * Opens the URL in "param.url" in whatever activity handles ACTION_VIEW, starting it at once from
 * the source activity. A missing url, or no activity able to show it, marks the response as an
 * error whose data is the exception; otherwise the response only records the request.
 */
package com.galvetia.hsmart.task;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowWebsiteTask extends BaseTask {
	private final String logTag = this.toString();
	
	private Response openWebsite() {
		Request request = getRequest();
		
		Response response = new Response();

		JSONObject data = (JSONObject) request.getData();
		try {
			String url = data.getJSONObject("param").getString("url");
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Uri.parse does not validate, so a malformed url fails only when no activity accepts
			// it.
			intent.setData(Uri.parse(url));
			request.getSrcActivity().startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
			response.setData(e);
			response.setError(true);
		} catch(ActivityNotFoundException e) {
			e.printStackTrace();
			response.setData(e);
			response.setError(true);
		}
		
		Logger.d(logTag, "SHOW_WEBSITE");
		Logger.d(logTag, "srcActivity::" + request.getSrcActivity());
		response.setRequest(request);
		setResponse(response);
		return response;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return openWebsite();
	}
}
