/*
 * Starts the signature capture screen for a result, passing a callback, target file path, canvas
 * size and orientation taken from the request's param object. Defaults of 128 by 64 and land
 * orientation apply when keys are absent. The activity is started even when reading the parameters
 * fails; in that case the Response is marked as an error carrying the exception.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.ActivityRequestCode;
import com.galvetia.hsmart.nativeApp.signature.SignatureActivity;
import com.galvetia.hsmart.util.FileUtil;

import org.json.JSONObject;

public class SignatureTask extends BaseTask {
	
	private final String logTag = this.toString();

	private Response openSignature() {
		
		Logger.d(logTag, "doInBackground");
		
		/* Set a Response */
		Response response = new Response();
		
		/* Set a Request */
		Request req = getRequest();
		
		// Create a Intent
		Intent intent = new Intent(req.getSrcActivity(), SignatureActivity.class);

		JSONObject body = (JSONObject) req.getData();

		String callback = "";
		String targetPath = "";
		String orientationOption = "";
		int signatureWidth = 128;
		int signatureHeight = 64;

		try {
			JSONObject param = body.getJSONObject("param");
			// callback is read first and is required. If it or param is missing, the remaining
			// values keep their initial values, so the orientation sent is an empty string rather
			// than land.
			callback = param.getString("callback");

			if (param.has("is_external")) {
				boolean isExternal = param.getBoolean("is_external");

				// file_path is read only when is_external is also given; the flag picks external
				// or internal resolution.
				if (param.has("file_path")) {
					targetPath = param.getString("file_path");

					targetPath = FileUtil.getAbsolutePath(isExternal ? "external" : "internal",
							targetPath);
				}
			}

			// When present, target_path replaces any path built from file_path; target_path_type
			// then resolves it, so target_path sign.png with type internal becomes
			// FileUtil.getAbsolutePath("internal", "sign.png").
			if (param.has("target_path")) {
				targetPath = param.getString("target_path");
			}

			if (param.has("target_path_type") && targetPath.length() > 0) {
				targetPath = FileUtil.getAbsolutePath(param.getString("target_path_type"), targetPath);
			}

			if (param.has("width")) {
				signatureWidth = param.getInt("width");
			}

			if (param.has("height")) { 
				signatureHeight = param.getInt("height"); 
			}

			if (param.has("orientation")) {
				orientationOption = param.getString("orientation");
			} else {
				orientationOption = "land";
			}

			response.setError(false);

		} catch (Exception e) {
			response.setError(true);
			response.setData(e);

			Logger.e(logTag, "response::fail::" + e);
		}
		
		intent.putExtra("callback", callback);
		intent.putExtra("target_path", targetPath);
		intent.putExtra("width", signatureWidth);
		intent.putExtra("height", signatureHeight);
		intent.putExtra("orientation", orientationOption);
		

		

		// The result returns to the source activity's onActivityResult under
		// REQUESTCODE_SIGNATURE; this Response only reflects how parameter parsing went.
		req.getSrcActivity().startActivityForResult(intent, ActivityRequestCode.REQUESTCODE_SIGNATURE); 
		Logger.d(logTag, "GOTO_SIGNATURE");
		Logger.d(logTag, "srcActivity::" + req.getSrcActivity());
		
		
		response.setRequest(req);

		setResponse(response);

		
		return response;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		 return openSignature();
	}
}
