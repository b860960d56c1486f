package com.galvetia.hsmart.task;

import android.content.Intent;
import android.net.Uri;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.FileUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Opens a local file in an external viewer. The MIME type comes from file_name, not from the uri
 * path.
 */
public class OpenFileTask2 extends BaseTask {
	
	private final String logTag = this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return openFile();
	}
	
	private Response openFile() {
		Request request = getRequest();
		Response response = new Response();
		JSONObject reqJson = (JSONObject) request.getData();
		
		try {
			//file path
			String filePath = reqJson.getJSONObject("param").getString("uri");
			String filename = reqJson.getJSONObject("param").getString("file_name");
		     Uri fileUri = Uri.fromFile(new File(filePath));
		     
		     Intent intent = new Intent(Intent.ACTION_VIEW);
		     intent.setDataAndType(fileUri, FileUtil.getMimetypeString(filename));
		     request.getSrcActivity().startActivity(intent);
		     // On success this returns null and sets no response. A failure, such as no app for
		     // the file's type, falls through to the response with the request attached.
		     return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Logger.d(logTag, "SHOW_MAP");
		Logger.d(logTag, "srcActivity::" + request.getSrcActivity());
		response.setRequest(request);
    	setResponse(response);
		
    	return response;
	}
}
