/*
 * Copies a file or a whole directory tree on device storage for a JSON request and reports the
 * outcome in a callback JSON object. processRequest reads the request's "param" object and
 * resolves both paths through FileUtil.getAbsolutePath. It then hands them to copyPath, which
 * recurses through directories and calls copyFile for each regular file. The finished Response is
 * stored with setResponse and also returned from doInBackground, so both give the caller the same
 * object.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import org.json.JSONObject;

/**
 * copy file
 * 
 * @ClassName: CopyFileTask
 * 
 */
public class CopyFileTask extends BaseTask {
	/**
	 * Log tag built from this instance's toString() when the task is constructed.
	 */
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

		String targetPath = "";
		// Both path types default to "external" when the request omits them; an omitted path stays
		// empty and is still passed to getAbsolutePath.
		String targetPathType = "external";
		String sourcePath = "";
		String sourcePathType = "external";

		JSONObject jsonParam = null;
		try {
			// 결과 반환 콜백 정보
			jsonParam = ((JSONObject) request.getData()).getJSONObject("param");
			if (jsonParam.has("callback")) {
				callback = jsonParam.getString("callback");
			}
			if (jsonParam.has("target_path")) {
				targetPath = jsonParam.getString("target_path");
			}
			if (jsonParam.has("target_path_type")) {
				targetPathType = jsonParam.getString("target_path_type");
			}
			if (jsonParam.has("source_path")) {
				sourcePath = jsonParam.getString("source_path");
			}
			if (jsonParam.has("source_path_type")) {
				sourcePathType = jsonParam.getString("source_path_type");
			}
			sourcePath = FileUtil.getAbsolutePath(sourcePathType, sourcePath);
			targetPath = FileUtil.getAbsolutePath(targetPathType, targetPath);
			// 결과 콜백 생성
			JSONObject jsonCallback = new JSONObject();
			// Copy failures are caught here, so they give result false while the response error
			// flag stays false.
			try {
				File file = new File(sourcePath);
				// A missing source gives result false with an empty file_path, and no copy is
				// attempted.
				if (file.exists()) {
					copyPath(sourcePath, targetPath);
					jsonCallback.put("result", true);
					jsonCallback.put("file_path", targetPath);
				} else {
					Logger.d(tag, "File not Found!!  " + sourcePath);
					jsonCallback.put("result", false);
					jsonCallback.put("file_path", "");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				jsonCallback.put("result", false);
				jsonCallback.put("file_path", "");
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

	/**
	 * A directory source is mirrored: the target directory is created if absent, then each entry
	 * is copied under the same name, recursing into subdirectories. A file source first gets its
	 * target's parent directory created, found by cutting at the last '/'; for "/a/b/c.txt" that
	 * is "/a/b". Errors are logged and rethrown to processRequest.
	 */
	private void copyPath(String sourcePath, String targetPath) throws Exception {
		String[] fileList = null;
		String newSourcePath = null;
		String newTargetPath = null;
		File file = null;
		File dirPath = null;
		try {
			file = new File(sourcePath);
			if (file.isDirectory()) {
				fileList = file.list();
				dirPath = new File(targetPath);
				if (!dirPath.exists()) {
					dirPath.mkdirs();
				}
				file = null;
				for (int i = 0; i < fileList.length; i++) {
					newSourcePath = sourcePath + "/" + fileList[i];
					newTargetPath = targetPath + "/" + fileList[i];
					file = new File(newSourcePath);
					if (!file.isDirectory()) {
						copyFile(newSourcePath, newTargetPath);
					} else {
						copyPath(newSourcePath, newTargetPath);
					}
				}
			} else {
				String dirPathStr = targetPath;
				int end = dirPathStr.lastIndexOf('/');

				String dir = "";
				if (end > 0) {
					dir = dirPathStr.substring(0, end);
				}
				dirPath = new File(dir);
				if (!dirPath.exists()) {
					dirPath.mkdirs();
				}
				copyFile(sourcePath, targetPath);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Copies one file's bytes with a single channel transferTo, from offset 0 for the source's
	 * size. The target is created, or truncated if it exists. Returns false without opening
	 * anything when the source does not exist. On an I/O error both streams that were opened are
	 * closed and the error is rethrown.
	 */
	private boolean copyFile(String sourcePath, String targetPath) throws Exception {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		File file = new File(sourcePath);
		File sourceFile = null;
		File targetFile = null;

		inChannel = null;
		outChannel = null;

		if (!file.exists()) {
			Logger.d(tag, "File not Found : " + sourcePath);
			return false;
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		sourceFile = null;
		targetFile = null;
		sourceFile = new File(sourcePath);
		targetFile = new File(targetPath);

		try {
			fis = new FileInputStream(sourceFile);
			fos = new FileOutputStream(targetFile);

			inChannel = fis.getChannel();
			outChannel = fos.getChannel();

			inChannel.transferTo(0, inChannel.size(), outChannel);

			outChannel.close();
			inChannel.close();

			fos.close();
			fis.close();

		} catch (Exception ex) {
			ex.printStackTrace();
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
			throw ex;
		}

		return true;
	}

	/**
	 * Runs the whole request on the calling thread; params are not used.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return processRequest();

	}

}
