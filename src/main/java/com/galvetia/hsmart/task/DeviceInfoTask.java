/*
 * Returns either location or device information as JSON, chosen by the request's ID, and attaches
 * a callback when the param object provides one.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.util.DeviceInfoUtil;
import com.galvetia.hsmart.util.LocationHelper;

import org.json.JSONObject;

public class DeviceInfoTask extends BaseTask {

	private final String logTag = this.toString();

	private Response fetchDeviceInfo() {
		Logger.d(logTag, "doInBackground");

		Response res = new Response();
		Request req = this.getRequest();
		JSONObject returnedValue = null;
		JSONObject data = (JSONObject) req.getData();
		JSONObject paramObject = new JSONObject();
		BaseActivity activity = req.getSrcActivity();

		try {
			paramObject = data.getJSONObject("param");
	
			if (paramObject.has("callback")) {
				String callback = paramObject.getString("callback");
				res.setCallback(callback);
			}
	
			// An ID of GET_LOCATION picks LocationHelper.getLocationJson; any other ID picks
			// DeviceInfoUtil.getDeviceInfoJson, and the helper's result is passed to the
			// JSONObject constructor.
			returnedValue = new JSONObject("GET_LOCATION".equals(req.getID()) ? LocationHelper.getLocationJson(activity)
					: DeviceInfoUtil.getDeviceInfoJson(activity));
			res.setData(returnedValue);
		} catch (Exception e) {
			res.setError(true);
			res.setData(e);
			res.setRequest(req);
			this.setResponse(res);
			return res;
		}

		res.setRequest(req);
		this.setResponse(res);

		return res;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchDeviceInfo();
	}

}
