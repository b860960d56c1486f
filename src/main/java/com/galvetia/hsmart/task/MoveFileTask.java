/*
 * Moves a file or directory tree on device storage for a JSON request and reports the outcome in a
 * callback JSON object. processRequest parses "param", resolves both paths with
 * FileUtil.getAbsolutePath and calls renamePath. renamePath renames in place when both paths lie
 * under the external storage directory. Otherwise it copies through copyPath and copyFile, then
 * deletes the source. The Response is stored with setResponse and also returned from
 * doInBackground.
 */
package com.galvetia.hsmart.task;

import android.os.Environment;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.FileUtils;
import com.galvetia.hsmart.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * move file.
 * 
 * @ClassName: MoveFileTask
 * 
 */
public class MoveFileTask extends BaseTask {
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
		// Both path types default to "external" when omitted; an omitted path stays empty and is
		// still resolved.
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
			JSONObject jsonCallback = renamePath(sourcePath, targetPath);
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
	 * Never throws; it always returns result and file_path. file_path is the target on success and
	 * empty on any failure, including a missing source.
	 */
	private JSONObject renamePath(String sourcePath, String targetPath) {
		File file = null;
		JSONObject jsonCallback = new JSONObject();
		try {
			file = new File(sourcePath);
			if (file.exists()) {
				Logger.d(tag, "rename to : " + sourcePath + " : " + targetPath);
				// The check is a plain string prefix test on both absolute paths. If either path
				// lies outside that directory, the copy-then-delete branch is taken instead of a
				// rename.
				boolean isSourceOnPhoneRootPath = sourcePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
				boolean isTargetOnPhoneRootPath = targetPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
				boolean isSameRootPath = false;
				if (isSourceOnPhoneRootPath && isTargetOnPhoneRootPath) {
					isSameRootPath = true;
				}
				if (isSameRootPath) {
					// renameTo reports failure by returning false rather than throwing. That gives
					// result false and leaves the source where it was.
					boolean isRenamed = file.renameTo(new File(targetPath));
					if (isRenamed) {
						jsonCallback.put("result", true);
						jsonCallback.put("file_path", targetPath);
					} else {
						jsonCallback.put("result", false);
						jsonCallback.put("file_path", "");
						Logger.d(tag, "fail renameTo : " + sourcePath);
					}
				} else {
					// different storage roots: copy, then remove the source
					copyPath(sourcePath, targetPath);
					// Runs only after copyPath has returned without throwing, so the source is
					// kept whenever the copy fails partway through.
					FileUtils.delete(file);
					file.delete();
					jsonCallback.put("result", true);
					jsonCallback.put("file_path", targetPath);
				}
			} else {
				jsonCallback.put("result", false);
				jsonCallback.put("file_path", "");
				Logger.d(tag, "file not exist : " + sourcePath);
			}
		} catch (Exception ex) {
			file = null;
			ex.printStackTrace();
			try {

				jsonCallback.put("result", false);

				jsonCallback.put("file_path", "");

			} catch (JSONException jsonE) {
				jsonE.printStackTrace();
			}
		}
		return jsonCallback;

	}

	/**
	 * A directory source is mirrored: the target directory is created if absent and each entry is
	 * copied under the same name, recursing into subdirectories. A file source gets its target's
	 * parent created first, cut at the last '/'; for "/x/y/z.bin" that is "/x/y". Errors are
	 * logged and rethrown, which stops renamePath before it deletes the source.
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
	 * Copies one file with a single channel transferTo from offset 0 for the source's size,
	 * creating or truncating the target. Returns false without opening anything when the source is
	 * missing. I/O errors close the streams that were opened and are rethrown.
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
	 * Runs the request on the calling thread; params are not used.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return processRequest();

	}

}
