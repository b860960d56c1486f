/*
 * Places a phone call at once with ACTION_CALL to the number in "param.number" after removing
 * every hyphen, so "010-1234-5678" dials "tel:01012345678".
 */
package com.galvetia.hsmart.task;

import android.content.Intent;
import android.net.Uri;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TelTask extends BaseTask {
	private final String logTag = this.toString();
	
	private Response callTelephone() {
		Request request = getRequest();
		
		Response response = new Response();

		JSONObject data = (JSONObject) request.getData();
		// A missing number is only printed, and the response is still returned holding just the
		// request, with no error flag set here.
		try {
			String number = data.getJSONObject("param").getString("number");
			
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + number.replaceAll("-", "")));
			request.getSrcActivity().startActivity(intent);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		Logger.d(logTag, "CALL TELEPHONE");
		Logger.d(logTag, "srcActivity::" + request.getSrcActivity());
		response.setRequest(request);
		setResponse(response);
		return response;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return callTelephone();
	}
}
