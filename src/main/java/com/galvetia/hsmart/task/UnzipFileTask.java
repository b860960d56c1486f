/*
 * Extracts a zip file into a directory. Both paths come from params and are resolved by
 * FileUtil.getAbsolutePath, with a path type that defaults to "external". A progress dialog is
 * posted to the UI thread before the work and removed in the finally block, so it closes on every
 * path. The outcome always goes back through the callback as "result", "file_path" and, on
 * failure, "error_text"; this method sets no error flag.
 */
package com.galvetia.hsmart.task;

import android.app.ProgressDialog;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.util.FileUtil;
import com.galvetia.hsmart.util.ZIPUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UnzipFileTask extends BaseTask {
	private final String logTag = this.toString();

	private Response unzipFile() {
		final Request request = getRequest();
		final BaseActivity activity = request.getSrcActivity();
		Response response = new Response();
		JSONObject data = (JSONObject) request.getData();
		String source_path = "";
		String target_directory = "";
		String callback = "";
		JSONObject param;
		String source_path_type = "external";
		String target_directory_type = "external";
		try {
			param = data.getJSONObject("param");
			
			// getString throws when "callback" is missing, so that case skips to the outer catch
			// before the dialog is posted, and the failure reply carries an empty callback name.
			callback = param.getString("callback");
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);
					ProgressDialog dlg = activity.getDlg();
					dlg.setMessage("압축풀기 중입니다.");
					
					activity.dlg = dlg;
					Logger.d(logTag, "showDialog" + dlg);
				}
			});
			if (param.has("source_path")) {
				source_path = param.getString("source_path");
			}
			if (param.has("source_path_type")) {
				source_path_type = param.getString("source_path_type");
			}
			source_path = FileUtil.getAbsolutePath(source_path_type, source_path);
			
			if (param.has("target_directory")) {
				target_directory = param.getString("target_directory");
			}
			if (param.has("target_directory_type")) {
				target_directory_type = param.getString("target_directory_type");
			}
			target_directory = FileUtil.getAbsolutePath(target_directory_type, target_directory);
			
			try {
				File sourceFile = new File(source_path);
				File targetDirectory = new File(target_directory);

				// The target directory is created up front, so it can exist even when the source
				// file is missing or extraction fails.
				if (!targetDirectory.exists()) {
					targetDirectory.mkdirs();
				}
				if (sourceFile.exists()) {
					try {
						ZIPUtil.decompress(sourceFile, targetDirectory);
					} catch(Exception e1) {
						e1.printStackTrace();
						// Rethrowing sends the extraction failure to the catch below, which
						// reports result false with the exception's message.
						throw e1;
					}
					JSONObject responseObject = new JSONObject();
					responseObject.put("result", true);
					responseObject.put("file_path", target_directory);
					response.setCallback(callback);
					response.setData(responseObject);
				} else {
					Logger.d(logTag, "file not found : " + sourceFile);
					throw new IOException("File not found : " + sourceFile.toString());
				}
			} catch(Exception e) {

				JSONObject responseObject = new JSONObject();
				responseObject.put("result", false);
				responseObject.put("file_path", target_directory);
				responseObject.put("error_text", e.getMessage());
				response.setCallback(callback);
				response.setData(responseObject);
			}
		} catch (Exception e) {
			// Reached on a missing "param" or "callback", or when building the failure object in
			// the inner catch throws; file_path holds whatever had been resolved so far.
			JSONObject responseObject = new JSONObject();
			try {
				responseObject.put("result", false);
				responseObject.put("file_path", target_directory);
				responseObject.put("error_text",e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			response.setCallback(callback);
			response.setData(responseObject);
			
			

			
			e.printStackTrace();
		} finally {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The sleep runs on the UI thread and delays the dialog removal by 200 ms
						// after the work ends.
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					activity.removeDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);
				}
			});
		
		}
		
		
		response.setRequest(request);
		setResponse(response);
		return response;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return unzipFile();
	}

}
