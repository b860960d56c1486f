/*
 * Opens a map for the request's location text by sending an ACTION_VIEW intent with a geo URI from
 * the source activity. A response carrying the request is then set and returned.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;
import android.net.Uri;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowMapTask extends BaseTask {
	
	private final String logTag = this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return showMap();
	}
	
	private Response showMap() {
		Request request = getRequest();
		Response response = new Response();
		JSONObject reqJson = (JSONObject) request.getData();
		
		try {
			//location query
			String location = reqJson.getJSONObject("param").getString("location");
			
			// The 0,0 point is paired with a q= query, so a location of "Paris" becomes
			// "geo:0,0?q=Paris" and the map search uses the text.
			Uri uri = Uri.parse("geo:0,0?q=" + location);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			request.getSrcActivity().startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		Logger.d(logTag, "SHOW_MAP");
		Logger.d(logTag, "srcActivity::" + request.getSrcActivity());
		response.setRequest(request);
    	setResponse(response);
		
    	return response;
	}
}
