/*
 * Checks whether a path exists on device storage for a JSON request and reports the answer in a
 * callback JSON object. The path is resolved from "source_path" and "source_path_type" through
 * FileUtil.getAbsolutePath. The Response is stored with setResponse and also returned from
 * doInBackground.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.FileUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * check if a file exists
 * 
 * @ClassName: FileExistsTask
 * 
 */
public class FileExistsTask extends BaseTask {
	private final String tag = this.toString();

	/**
	 * Run task.
	 * 
	 * @return the response
	 */
	private Response processRequest() {
		Response response = new Response();
		Request request = getRequest();
		String callback = "";
		String sourcePath = "";
		// An omitted type defaults to "external"; an omitted path stays empty and is still
		// resolved.
		String sourcePathType = "external";
		JSONObject jsonParam = null;
		try {
			// 결과 반환 콜백 정보
			jsonParam = ((JSONObject) request.getData()).getJSONObject("param");
			if (jsonParam.has("callback")) {
				callback = jsonParam.getString("callback");
			}
			if (jsonParam.has("source_path")) {
				sourcePath = jsonParam.getString("source_path");
			}
			if (jsonParam.has("source_path_type")) {
				sourcePathType = jsonParam.getString("source_path_type");
			}

			sourcePath = FileUtil.getAbsolutePath(sourcePathType, sourcePath);
			// 결과 콜백 생성
			File file = new File(sourcePath);
			JSONObject jsonCallback = new JSONObject();
			// is_directory appears only when the path exists. file_path is always the resolved
			// path, even when result is false.
			if (file.exists()) {
				jsonCallback.put("result", true);
				jsonCallback.put("file_path", sourcePath);
				jsonCallback.put("is_directory", file.isDirectory());
			} else {
				jsonCallback.put("result", false);
				jsonCallback.put("file_path", sourcePath);
			}
			// response 정보 설정
			response.setData(jsonCallback);
			response.setCallback(callback);
			response.setError(false);

		} catch (Exception e) {
			e.printStackTrace();
			// 예외 정보 설정
			response.setError(true);
			response.setData(e);
		}

		Logger.d(tag, "requestListener::" + request.getListener());
		// response 정보 설정
		response.setRequest(request);
		setResponse(response);

		return response;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return processRequest();

	}

}
