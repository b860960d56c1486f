/*
 * Opens the device camera to take a picture. It reads the callback, directory type, directory and
 * picture name from the request's param object, builds the output file path (creating the folder
 * if needed) and starts the capture activity for result with request code CAMERA_CAPTURE. The task
 * returns at once with a JSON object describing the chosen path; the photo itself arrives later
 * through the source activity's activity-result handling.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *디바이스의 카메라를 호출하여 촬영한다
 *
 */
public class CameraCaptureTask extends BaseTask {
	private final String TAG = this.toString();
	
	private static final String SRC_ACTIVITY = "srcActivity::";
	private static final String PARAM = "param";
	private static final String CALLBACK = "callback";
	private static final String DIRECTORY = "directory";
	private static final String PICTURE_NAME = "picture_name";
	/**
	 * Request code passed to startActivityForResult, returned with the capture result.
	 */
	public static final int CAMERA_CAPTURE = 0x478;
	

	@Override
	protected Response doInBackground(Object... arg0) {
		Request request = this.getRequest();
		Response response = new Response();

		JSONObject req = (JSONObject) request.getData();		

		JSONObject output = new JSONObject();
		String callback = "";
		
		JSONObject param = new JSONObject();
		{
			// Defaults used when param omits a key: the external directory type, an empty
			// directory and an empty file name.
			String folderType = "external";
			String direcPath = "";
			String fileName = "";
			String filePath = null;
			
			try {
				if(req.has(PARAM))
				{
					param = req.getJSONObject(PARAM);
					
					if(param.has(CALLBACK)) {
						callback = param.getString(CALLBACK);
					}
					
					if(param.has("target_directory_type")) {
						folderType = param.getString("target_directory_type");
					}
					
					if(param.has(DIRECTORY)) {
						direcPath = param.getString(DIRECTORY);
					} else if(param.has("target_directory")){
						direcPath = param.getString("target_directory");
					}
					
					if(param.has(PICTURE_NAME)) {
						fileName = param.getString(PICTURE_NAME);
					}
					
					String path = FileUtil.getAbsolutePath(folderType, direcPath);

					String folderPath = "";
					// An empty path from FileUtil falls back to the external storage root, which
					// is not created here; otherwise the folder and any missing parents are made.
					if(!path.equals("")) {
						
						folderPath += path;
						
						File folder = new File(path);
						if(!folder.exists()) {
							folder.mkdirs();
						}
					} else {
						
						folderPath += Environment.getExternalStorageDirectory().getAbsolutePath();
					}
					
					
					if(!fileName.equals("")) {
						
						// A trailing slash is found by its index: for /sdcard/pics/ lastIndexOf
						// plus one equals the length, so no second slash is added.
						if(folderPath.lastIndexOf("/")+1 == folderPath.length()) {
							filePath = folderPath + fileName;
						} else {
							filePath = folderPath + "/" + fileName;
						}
						
					} else {
						
						if(folderPath.lastIndexOf("/")+1 == folderPath.length()) {
							// Without a picture_name the file is named bizMOB_capture plus the
							// current time in milliseconds, with no extension, and fileName in the
							// output stays empty.
							filePath = folderPath + "bizMOB_capture"+ System.currentTimeMillis();
						} else {
							filePath = folderPath + "/bizMOB_capture"+ System.currentTimeMillis();
						}
					}
					Uri outputFileUri = Uri.fromFile(new File(filePath));
					
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					
					request.getSrcActivity().startActivityForResult(intent, CAMERA_CAPTURE);
					
					
					// directory reports the resolved path, which is empty when the storage-root
					// fallback was used; file_path carries the full target.
					output.put(DIRECTORY, path);
					output.put(PICTURE_NAME, fileName);
					output.put("file_path", filePath);
					output.put(CALLBACK, callback);
				}
			} catch (JSONException e) {
				// On a JSON error the output may be partly filled, and it is empty when there is
				// no param at all; the response is returned either way.
				e.printStackTrace();
			}
		}

		Logger.d(TAG,"CALL CARMERA");
		Logger.d(TAG,SRC_ACTIVITY + request.getSrcActivity());

		response.setRequest(request);
		response.setData(output);
		this.setResponse(response);

		return response;
	}
}
