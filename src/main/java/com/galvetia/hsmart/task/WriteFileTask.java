/*
 * Writes text, or Base64-decoded bytes, to the file named by "target_path", resolved under a base
 * directory of the given path type (default "external"), and reports "result" and "file_path"
 * through the callback. writeFile reads the params and refuses paths that resolve outside the base
 * directory, using isWithinDirectory. It then passes the work to writeBase64File or writeTextFile
 * by type. Every failure, exceptions included, is reported as result false while the response's
 * error flag stays false.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteFileTask extends BaseTask {
	private final String logTag = this.toString();

	private Response writeFile() {
		Response response = new Response();
		Request request = getRequest();
		String callback = "";
		String targetPath = "";
		String fileData = "";
		// Defaults apply when a key is absent: plain text encoded as UTF-8, and an empty path,
		// which is rejected below.
		String type = "text";
		String charsetName = "UTF-8";
		JSONObject result = new JSONObject();
		String targetPathType = "external";
		String filePath = "";
		try {
			JSONObject param = ((JSONObject) request.getData()).getJSONObject("param");
			if (param.has("callback")) {
				callback = param.getString("callback");
			}
			if (param.has("type")) {
				type = param.getString("type");
			}
			if (param.has("data")) {
				fileData = param.getString("data");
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
				// The same resolver applied to an empty path gives the base directory that the
				// target must stay under.
				String basePath = FileUtil.getAbsolutePath(targetPathType, "");
				
				if (!isWithinDirectory(basePath, filePath)) {
					Logger.d(logTag, "Path outside of directory : " + targetPath);
					result.put("result", false);
					result.put("file_path", filePath);
				} else if (type.toLowerCase().equals("base64")) {
					boolean resultB64 = writeBase64File(filePath, fileData);
					if (resultB64) {
						result.put("result", true);
						result.put("file_path", filePath);
					} else {
						Logger.d(logTag, "writeFileByBase64");
						result.put("result", false);
						result.put("file_path", filePath);
					}
				} else if(type.toLowerCase().equals("text")) {
					boolean resultText = writeTextFile(filePath, fileData, charsetName);
					if (resultText) {
						result.put("result", true);
						result.put("file_path", filePath);
					} else {
						Logger.d(logTag, "writeFileByText");
						result.put("result", false);
						result.put("file_path", filePath);
					}
				} else {
					Logger.d(logTag, "Unknown type : " + type);
					result.put("result", false);
					result.put("file_path", filePath);
				}
			} else {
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
		
		response.setCallback(callback);
		response.setError(false);
		response.setData(result);
		response.setRequest(request);
		setResponse(response);
		return response;
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved before the check: with
	 * base "/data/app", the path "/data/app/../x" becomes "/data/x" and fails. Appending the
	 * separator keeps a sibling such as "/data/appx/f" from passing a plain prefix test.
	 * getCanonicalPath may throw IOException, which writeFile's catch reports as failure.
	 */
	static boolean isWithinDirectory(String basePath, String filePath) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	private static boolean writeBase64File(String filePath, String fileData) {
		FileOutputStream fos = null;
		boolean result = true;
		try {
			byte[] b64Decode = Base64.decodeBase64(fileData.getBytes());
			String parentPath = "";
			// The parent is everything before the last slash; with no slash, or with only one at
			// index 0, parentPath stays empty.
			if (filePath.lastIndexOf("/") > 0) {
				parentPath = filePath.substring(0, filePath.lastIndexOf("/"));
			}
			
			
			File parentDirectory = new File(parentPath);
			
			if (!parentDirectory.exists()) {
				parentDirectory.mkdirs();
			}
			
			File file = new File(filePath);
			
			// FileOutputStream truncates any existing file before writing.
			fos = new FileOutputStream(file);
			fos.write(b64Decode);
			
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failure while flushing or closing also turns the result false, even after
					// the bytes were written.
					result = false;
				}
			}
		}
		
		return result;
	}
	
	private static boolean writeTextFile(String filePath, String fileData, String charsetName) {
		FileOutputStream fos = null;
		boolean result = true;
		try {
			String parentPath = "";
			if (filePath.lastIndexOf("/") > 0) {
				parentPath = filePath.substring(0, filePath.lastIndexOf("/"));
			}
			
			
			File parentDirectory = new File(parentPath);
			
			if (!parentDirectory.exists()) {
				parentDirectory.mkdirs();
			}
			// An unknown charset name throws here, before the file is opened, so nothing is
			// written and the result is false.
			byte[] bytes = fileData.getBytes(charsetName);
			
			File file = new File(filePath);
			fos = new FileOutputStream(file);
			fos.write(bytes);
			
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
			}
		}
		
		return result;
	}

	@Override
	protected Object doInBackground(Object... params) {

		return writeFile();
	}
}
