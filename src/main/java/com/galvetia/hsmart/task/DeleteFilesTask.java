/*
 * Deletes a list of files named in a JSON request and reports a result for each path.
 * processRequest reads "callback" and the "list" array from the request's "param" object. A
 * missing or empty list gives result false with an error_text. Otherwise deleteFiles resolves each
 * entry's path through FileUtil.getAbsolutePath and removes it with FileUtils.cleanupData. The
 * Response is stored via setResponse and also returned.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.FileUtils;
import com.galvetia.hsmart.util.FileUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * delete files.
 * 
 * @ClassName: DeleteFilesTask
 * 
 */
public class DeleteFilesTask extends BaseTask {
	private final String tag = this.toString();

	/**
	 * @Method: processRequest
	 * @Description: delete files
	 * @return the response
	 */
	private Response processRequest() {
		Response response = new Response();
		Request request = getRequest();
		String callback = "";
		JSONArray jsonArray = null;
		JSONObject jsonParam = null;
		try {
			// 결과 반환 콜백 정보
			jsonParam = ((JSONObject) request.getData()).getJSONObject("param");
			if (jsonParam.has("callback")) {
				callback = jsonParam.getString("callback");
			}
			if (jsonParam.has("list")) {
				jsonArray = jsonParam.getJSONArray("list");
			}
			// The empty-list case and the normal case both keep error false; error is true only
			// when reading the request itself throws.
			if (jsonArray != null && jsonArray.length() > 0) {
				// 결과 콜백 생성
				JSONObject jsonCallback = deleteFiles(jsonArray);
				// response 정보 설정
				response.setData(jsonCallback);
				response.setCallback(callback);
				response.setError(false);
			} else {
				JSONObject jsonCallback = new JSONObject();
				jsonCallback.put("result", false);
				jsonCallback.put("error_text", "list is null or lenth : 0");
				// response 정보 설정
				response.setData(jsonCallback);
				response.setCallback(callback);
				response.setError(false);

			}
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

	/**
	 * @Method: deleteFiles
	 * @Description: delete file list
	 * @param jsonFiles
	 *            : file list
	 * @return the callback json object
	 */
	private JSONObject deleteFiles(JSONArray jsonFiles) {
		// Each entry needs both "source_path" and "source_path_type", and a missing key throws and
		// ends the loop. The result array is attached before the loop, so entries recorded before
		// such a failure are still returned. The returned object holds only "list", with no
		// overall result flag.
		JSONObject jsonResult = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonFile = null;
		File file = null;
		String path;

		try {

			jsonResult.put("list", jsonArray);
			jsonFile = null;
			file = null;
			for (int i = 0; i < jsonFiles.length(); i++) {
				jsonFile = jsonFiles.getJSONObject(i);
				path = jsonFile.getString("source_path");
				path = FileUtil.getAbsolutePath(jsonFile.getString("source_path_type"), path);

				file = new File(path);
				// An existing path reports true once cleanupData returns; a missing one reports
				// false, together with its resolved path.
				if (file.exists()) {
					Logger.d(tag, "remove file : " + file);
					FileUtils.cleanupData(path);
					jsonFile = new JSONObject();
					jsonFile.put("file_path", path);
					jsonFile.put("result", true);
					jsonArray.put(jsonFile);
				} else {
					jsonFile = new JSONObject();
					jsonFile.put("file_path", path);
					jsonFile.put("result", false);
					jsonArray.put(jsonFile);
					Logger.d(tag, "file not found " + file);
				}
			}

		} catch (Exception e) {
			file = null;
			e.printStackTrace();
		}
		return jsonResult;

	}

	/**
	 * Runs the request on the calling thread; params are not used.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return processRequest();

	}

}
