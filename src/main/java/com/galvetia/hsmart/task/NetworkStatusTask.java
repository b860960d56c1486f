/*
 * Reports Wi-Fi and mobile connection states and the active network type as JSON, adding a
 * callback when the param object provides one. fetchNetworkStatus wraps buildNetworkStatus, which
 * reads the system ConnectivityManager through the source activity.
 */
package com.galvetia.hsmart.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStatusTask extends BaseTask {

	private final String logTag = this.toString();

	private Response fetchNetworkStatus() {
		Response response = new Response();
		Request request = this.getRequest();
		String callback = "";

		try {
			JSONObject param = ((JSONObject) request.getData()).getJSONObject("param");
			if(param.has("callback"))
				callback = param.getString("callback");

			response.setData(buildNetworkStatus(request));
			response.setCallback(callback);
			Logger.d(logTag, "response::false");
			response.setError(false);

		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
			response.setData(e);

		}
		Logger.d(logTag,"requestListener::" + request.getListener());
		response.setRequest(request);
		this.setResponse(response);
		return response;
	}

	/**
	 * The two radio checks are independent, so wifi and mobile can both read connected; the
	 * activate key holds the active network's type name.
	 */
	private static JSONObject buildNetworkStatus(Request request) {
		ConnectivityManager connectivityManager = (ConnectivityManager) request.getSrcActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo active = connectivityManager.getActiveNetworkInfo();
		String wifiStatus = "";
		String mobileStatus = "";
		String activeNetworks = "";
		JSONObject json = new JSONObject();

		// a device without that radio reports no network info
		if (wifi != null && wifi.isConnected()) {
			wifiStatus = "connected";
		} else {
			wifiStatus = "disconnected";
		}

		// mobile
		if (mobile != null && mobile.isConnected()) {
			mobileStatus = "connected";
		} else {
			mobileStatus = "disconnected";
		}

		// The type name is lowercased, so WIFI becomes wifi; with no active network, activate
		// stays an empty string.
		if(active != null){
			activeNetworks = active.getTypeName().toLowerCase();
		}
		
		try {
			json.put("activate", activeNetworks);
			json.put("wifi", wifiStatus);
			json.put("mobile", mobileStatus);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchNetworkStatus();
	}

}
