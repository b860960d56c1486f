/*
 * Opens the system picker for the media types listed in the param type_list, defaulting to images,
 * and returns the callback as the response data. The picked item arrives later through the
 * activity under Def.GALLARY_REQUEST_CODE.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.Def;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickImageTask extends BaseTask {

	private final String logTag = this.toString();

	private Response launchImagePicker() {
		Logger.d(logTag, "doInBackground");
		Response res = new Response();
		Request req = this.getRequest();
		JSONObject data = (JSONObject) req.getData();
		JSONArray typelist = null;
		String callback = null;

		try {
			callback = data.getJSONObject("param").getString("callback");

			typelist = new JSONArray();
			if (data.getJSONObject("param").has("type_list")) {
				typelist = data.getJSONObject("param").getJSONArray(
						"type_list");
			}

			String type = "image/*";
			if (null != typelist && typelist.length() > 0) {
				String typeStr = "";
				for (int i = 0; i < typelist.length(); i++) {
					String itemSrt = typelist.getString(i);

					if (itemSrt.equals("image")) {
						typeStr += "image/* ";
					} else if (itemSrt.equals("video")) {
						typeStr += "video/* ";
					} else {
						typeStr += itemSrt + " ";
					}
				}
				type = typeStr.trim();
			}

			// several types go as a list, under a type that takes them all
			String[] types = type.split(" ");
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(types.length == 1 ? type : "*/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
			intent.putExtra("callback", callback);
			req.getSrcActivity().startActivityForResult(intent,
					Def.GALLARY_REQUEST_CODE);

			res.setData(callback);
			res.setError(false);
		} catch (Exception e) {
			res.setError(true);
			res.setData(e);
			Logger.e(logTag, "response::fail::" + e);
		}
		res.setRequest(req);
		this.setResponse(res);
		return res;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return launchImagePicker();
	}
}
