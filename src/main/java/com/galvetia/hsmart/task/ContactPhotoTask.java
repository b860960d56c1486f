/*
 * Fetches a contact photo address using the image_id in the request's param object and returns it
 * as a String in the response data; the String stays empty unless a lookup runs.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.device.contact.SearchHelperForDeviceContact;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactPhotoTask extends BaseTask {

	private final String logTag = this.toString();

	private Response fetchContactPhoto() {
		Response response = new Response();
		Request request = this.getRequest();
		JSONObject data = (JSONObject) request.getData();
		String callback = "";
		String imageId = "";
		// responseCallback is read from the same callback key, so the reply goes to the same name
		// the request gave.
		String responseCallback = "";
		String photoAddr = "";

		try {
			imageId = data.getJSONObject("param").getString("image_id");
			callback = data.getJSONObject("param").getString("callback");
			data.getJSONObject("param").getString("callback");
			responseCallback = data.getJSONObject("param").getString("callback");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The callback value doubles as a selector: only the value contact triggers
		// getSearchPhoto. Any other value, or a failed read that left it empty, returns an empty
		// string.
		if(callback.equals("contact")){
			photoAddr = SearchHelperForDeviceContact.getSearchPhoto(request.getSrcActivity(),
					imageId);
		}
		
		Logger.d(logTag, "GET_IMAGE END");
		
		response.setError(false);
		response.setData(photoAddr);
		response.setRequest(request);
		response.setCallback(responseCallback);
		this.setResponse(response);

		return response;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchContactPhoto();
	}
}
