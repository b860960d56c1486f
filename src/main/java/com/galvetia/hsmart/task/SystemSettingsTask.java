/*
 * Reads values from Settings.System for the names in the request's system_properties array and
 * returns them keyed by those same requested names. Each value comes with a result flag that says
 * whether the setting had a value.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.provider.Settings;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemSettingsTask extends BaseTask {

	private final String logTag = this.toString();
	
	private Response fetchSystemSettings(){
		Request request = this.getRequest();
		Response response = new Response();
		JSONObject data = (JSONObject) request.getData();
		String callback = "";
		JSONObject ret = new JSONObject(); 
		
		
		try {
			Activity activity = request.getSrcActivity();
			callback = data.getJSONObject("param").getString("callback");
			
			JSONArray systemProperties = data.getJSONObject("param").getJSONArray("system_properties");
			JSONObject systemPropertiesValue = new JSONObject();
			
			ret.put("system_properties", systemProperties);
			ret.put("values", systemPropertiesValue);
		
			for(int i=0; i< systemProperties.length(); i++){
				String substitute = null;
				String prop = systemProperties.getString(i);
				
				// Two request names are aliases: autotime_checked reads auto_time, and gps_status
				// reads location_providers_allowed. The value is still stored under the name the
				// caller asked for.
				if(prop.equals("autotime_checked")){
					substitute = "auto_time";
				}else if(prop.equals("gps_status")){
					substitute = "location_providers_allowed";
				}
				
				if(substitute != null){
					prop = substitute;
				}
				
				String realValue = Settings.System.getString(activity.getContentResolver(), prop);
				JSONObject rValue = new JSONObject();
				// A setting with no value gives result false and an empty string as data.
				rValue.put("result", realValue != null);
				rValue.put("data", (realValue != null) ? realValue : "");
				
				systemPropertiesValue.put(systemProperties.getString(i), rValue);
			}
			
			 Logger.d(logTag, ret.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		response.setData(ret);
		response.setCallback(callback);
		response.setRequest(request);
		this.setResponse(response);
		return response;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchSystemSettings();
	}

}
