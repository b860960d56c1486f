/*
 * Lists the entries of a directory named in the request's param object, relative to a base chosen
 * by source_directory_type, which defaults to external. fetchDirectoryInfo resolves the base and
 * target paths through FileUtil.getAbsolutePath and rejects a target outside the base using
 * isWithinBase. It then lists the target with listDirectory. Any exception becomes an error
 * response carrying that exception.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectoryListingTask extends BaseTask {

	private final String logTag = this.toString();

	private Response fetchDirectoryInfo() {
		Response response = new Response();
		Request request = this.getRequest();
		String callback = "";
		String srcDirectory = "";
		String directoryType = "";
		try {
			JSONObject param = ((JSONObject) request.getData()).getJSONObject("param");
			if(param.has("callback"))
				callback = param.getString("callback");
			
			if(param.has("source_directory"))
				srcDirectory = param.getString("source_directory");

			directoryType = "external";
			if(param.has("source_directory_type"))
				directoryType = param.getString("source_directory_type");

			// With no source_directory, the target is resolved from the same empty path as the
			// base, so the base directory itself is listed.
			String basePath = FileUtil.getAbsolutePath(directoryType, "");
			String targetPath = FileUtil.getAbsolutePath(directoryType, srcDirectory);
			if (!isWithinBase(basePath, targetPath))
				throw new IllegalArgumentException("source_directory is outside of " + directoryType);

			response.setData(listDirectory(targetPath));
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
	 * Canonical paths resolve .. segments and symbolic links before the comparison. The separator
	 * is appended so that a sibling sharing a prefix fails: with base /x/ext, /x/ext/a passes but
	 * /x/extra does not.
	 */
	private static boolean isWithinBase(String basePath, String targetPath) throws IOException {
		if (basePath == null || basePath.length() == 0)
			return true;
		String base = new File(basePath).getCanonicalPath();
		String target = new File(targetPath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Returns result true with one entry per name from File.list, in whatever order list gives, or
	 * result false with an empty array when the path does not exist.
	 */
	private JSONObject listDirectory(String srcDirectory) {
		JSONObject jsonResponse = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		File file = null;
		try {
			file = new File(srcDirectory);
			if (file.exists()) {
				jsonResponse.put("directory_info", jsonArray);
				jsonResponse.put("result", true);
				// If the path exists but is not a directory, list returns null and the loop
				// throws; the catch then returns the object already holding result true and no
				// entries.
				String[] filelist = file.list();

				for (int i = 0; i < filelist.length; i++) {
					JSONObject itemObject = new JSONObject();
					File readfile = new File(srcDirectory, filelist[i]);

					if (readfile.isDirectory()) {
						itemObject.put("file_path", readfile.getPath());
						itemObject.put("is_directory", true);
						jsonArray.put(itemObject);
					} else {
						itemObject.put("file_path", readfile.getPath());
						itemObject.put("is_directory", false);
						jsonArray.put(itemObject);
					}
					Logger.d(logTag, "getDirectoryInfo : " + readfile.getPath());
				}
			} else {
				Logger.d(logTag, "notFound : " + null);
				jsonResponse.put("directory_info", jsonArray);
				jsonResponse.put("result", false);
			}
		} catch (Exception e) {
			file = null;
			e.printStackTrace();
		}

		Logger.d(logTag, jsonResponse.toString());
		return jsonResponse;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchDirectoryInfo();
	}
}
