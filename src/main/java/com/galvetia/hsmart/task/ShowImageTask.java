/*
 * Resolves the request's image location to one absolute path and opens ImageViewActivity on it
 * with a close button. An external path gets the external storage directory as its prefix. An
 * internal image uses source_path with its type when given, and otherwise target_path under
 * ImageUtil.ROOT_PATH. Errors while resolving or launching are printed, and a response carrying
 * the request is still set.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.util.FileUtil;
import com.galvetia.hsmart.view.ImageViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowImageTask extends BaseTask {
	
	private final String logTag = this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return showImage();
	}
	
	private Response showImage() {
		Request request = getRequest();
		Response response = new Response();
		JSONObject reqJson = (JSONObject) request.getData();
		
		try {
			Activity activity = request.getSrcActivity();
			JSONObject jsonParam = reqJson.getJSONObject("param");
			
			// Each key is optional and keeps these defaults when absent, so a param with no keys
			// resolves to ImageUtil.ROOT_PATH alone.
			String targetPath = "";
			boolean external = false;
			String sourcePath = "";
			String sourcePathType = "";
			
			if(jsonParam.has("target_path")) {
				targetPath = jsonParam.getString("target_path");
			}
			if(jsonParam.has("is_external")) {
				external = jsonParam.getBoolean("is_external");					
			}
			if(jsonParam.has("source_path")) {
				sourcePath = jsonParam.getString("source_path");
			}
			if(jsonParam.has("source_path_type")) {
				sourcePathType = jsonParam.getString("source_path_type");
			}
			
			try {
				if(external) {
					// The prefix check stops an already absolute path from getting the prefix
					// twice; with storage at /sdcard, "pics/a.png" becomes "/sdcard/pics/a.png",
					// while "/sdcard/pics/a.png" is kept.
					if(!targetPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
						targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + targetPath;
					}
				} else {
					// source_path takes priority over target_path here. It defaults to "" and is
					// never null, so its length decides.
					if(sourcePath != null && sourcePath.length() > 0) {
						targetPath = FileUtil.getAbsolutePath(sourcePathType, sourcePath);
					} else if(!targetPath.startsWith(ImageUtil.ROOT_PATH)) {
						// The two parts are joined as they are, with no "/" added, unlike the
						// external branch.
						targetPath = ImageUtil.ROOT_PATH + targetPath;
					}
				}
				
				Intent intent = new Intent(activity, ImageViewActivity.class);
				intent.putExtra("imgPath", targetPath);
				intent.putExtra("useCloseButton", true);
				activity.startActivity(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logger.d(logTag, "SHOW_WEBSITE");
		response.setRequest(request);
		setResponse(response);
		
		return response;
	}
}
