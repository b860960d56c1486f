/*
 * Opens the system gallery picker for images from the requesting activity and returns at once; the
 * picked image comes back through that activity's result handling under Def.GALLARY_REQUEST_CODE.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;
import android.provider.MediaStore;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.Def;

import org.json.JSONObject;

public class PickGalleryImageTask extends BaseTask {

	private final String logTag = this.toString();

	private Response launchGalleryPicker() {
		Logger.d(logTag, "doInBackground");

		Response res = new Response();
		Request req = this.getRequest();
		JSONObject data = (JSONObject) req.getData();
		String callback = null;

		try {
			callback = data.getJSONObject("param").getString("callback");
			// On success only the callback and the error flag are set; no data is attached.
			res.setCallback(callback);
			res.setError(false);
		} catch (Exception e) {
			res.setError(true);
			res.setData(e);
			Logger.e(logTag, "response::fail::" + e);
		}

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"vnd.android.cursor.dir/image");
		intent.putExtra("callback", callback);
		req.getSrcActivity().startActivityForResult(intent,
				Def.GALLARY_REQUEST_CODE);

		res.setRequest(req);
		this.setResponse(res);

		return res;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return launchGalleryPicker();
	}
}
