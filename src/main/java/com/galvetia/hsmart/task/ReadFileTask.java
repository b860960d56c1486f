/*
 * Parses the request's param, resolves the target to an absolute path, refuses paths outside the
 * base folder, and reads the file through readBytes. Every outcome, including exceptions, is sent
 * as a non-error Response whose JSON carries result true or false, so the page's callback is
 * always answered.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the file named in the request's "param" (target_path, target_path_type) and answers the
 * callback with "result", "file_path" and, when read, "data": the file's text in the given charset
 * (type "text") or its bytes as Base64 (type "base64"). The reading twin of WriteFileTask: the same
 * path types, the same check that the path stays inside its base folder.
 */
public class ReadFileTask extends BaseTask {
	private final String logTag = this.toString();

	private Response readFile() {
		Response response = new Response();
		Request request = getRequest();
		// These are the defaults when param omits a key: no callback, type text, charset UTF-8,
		// path type external.
		String callback = "";
		String targetPath = "";
		String type = "text";
		String charsetName = "UTF-8";
		JSONObject result = new JSONObject();
		String targetPathType = "external";
		String filePath = "";
		try {
			// If the data has no param, or is not a JSONObject, this throws. That is answered as
			// result false with an empty file_path.
			JSONObject param = ((JSONObject) request.getData()).getJSONObject("param");
			if (param.has("callback")) {
				callback = param.getString("callback");
			}
			if (param.has("type")) {
				type = param.getString("type");
			}
			if (param.has("target_path")) {
				targetPath = param.getString("target_path");
			}
			if (param.has("target_path_type")) {
				targetPathType = param.getString("target_path_type");
			}
			
			if (param.has("charset")) {
				charsetName = param.getString("charset");
			}
			
			if (targetPath.length() > 0) {
				filePath = FileUtil.getAbsolutePath(targetPathType, targetPath);
				// Resolving an empty path with the same type gives the folder that the target must
				// stay within.
				String basePath = FileUtil.getAbsolutePath(targetPathType, "");
				
				if (!WriteFileTask.isWithinDirectory(basePath, filePath)) {
					Logger.d(logTag, "Path outside of directory : " + targetPath);
					result.put("result", false);
					result.put("file_path", filePath);
				} else if (type.toLowerCase().equals("base64")) {
					byte[] bytes = readBytes(filePath);
					if (bytes != null) {
						result.put("result", true);
						result.put("file_path", filePath);
						// Base64 output contains only ASCII characters, so decoding it as US-ASCII
						// loses nothing.
						result.put("data", new String(Base64.encodeBase64(bytes), "US-ASCII"));
					} else {
						Logger.d(logTag, "readFileByBase64");
						result.put("result", false);
						result.put("file_path", filePath);
					}
				} else if(type.toLowerCase().equals("text")) {
					byte[] bytes = readBytes(filePath);
					if (bytes != null) {
						result.put("result", true);
						result.put("file_path", filePath);
						// An unknown charset name throws UnsupportedEncodingException, which the
						// catch below turns into result false.
						result.put("data", new String(bytes, charsetName));
					} else {
						Logger.d(logTag, "readFileByText");
						result.put("result", false);
						result.put("file_path", filePath);
					}
				} else {
					Logger.d(logTag, "Unknown type : " + type);
					result.put("result", false);
					result.put("file_path", filePath);
				}
			} else {
				// An empty target_path never touches the file system and is answered as result
				// false with an empty file_path.
				result.put("result", false);
				result.put("file_path", filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				result.put("result", false);
				result.put("file_path", filePath);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// callback is whatever was read before any exception, and can be empty.
		response.setCallback(callback);
		response.setError(false);
		response.setData(result);
		response.setRequest(request);
		setResponse(response);
		return response;
	}
	
	/**
	 * The whole file's bytes, or null when it is missing, is a folder or cannot be read.
	 */
	private static byte[] readBytes(String filePath) {
		FileInputStream fis = null;
		byte[] result = null;
		try {
			File file = new File(filePath);
			if (!file.isFile()) {
				return null;
			}
			
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads in 8 KB chunks until read returns -1, so the whole file is held in memory.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			result = bos.toByteArray();
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			// Closing in finally releases the stream even when reading fails. A close failure is
			// only logged and does not change result.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	@Override
	protected Object doInBackground(Object... params) {

		return readFile();
	}
}
