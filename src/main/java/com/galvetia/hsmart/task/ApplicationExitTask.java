/*
 * Shuts the app down or logs the user out: it resets the download path, deletes the root download
 * folder, optionally tells the server about the logout, and then builds an intent back to the
 * start activity. Starting that intent needs the main thread, so exitOrLogout wraps it in a
 * Response, puts it in a Message, and posts it to messageHandler. The handler starts it from the
 * request's source activity with a fade. sendLogout is called inline, so the restart message is
 * posted only after the HTTP call returns or fails. The task's own return value is always null.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galvetia.hsmart.configuration.provider.LocalFileProviderHsmart;
import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.comm.CommManager;
import com.galvetia.hsmart.core.comm.ICommService;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.download.AbstractDownloadService;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.FileUtils;
import com.galvetia.hsmart.def.Def;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clears the download directory, sends an optional server logout, then brings the start activity
 * back with either a "Logout" or an "Exit" extra.
 */
public class ApplicationExitTask extends BaseTask {
	
	/**
	 * Tag used for every log line of this instance, taken from its toString.
	 */
	private final String logTag = this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		// The execute parameters are not read; all input comes from getRequest().
		return exitOrLogout();
	}
	
	/**
	 * The steps run in a fixed order: folder cleanup, request parsing with an optional logout
	 * call, intent building, then posting to the handler. A JSONException while parsing leaves
	 * logout at its current value, so the restart still happens.
	 */
	private Response exitOrLogout() {
		Logger.d(logTag, "doInBackground");
		Request request = getRequest();
		boolean logout = false;
		
		// The cleanup runs before the request is parsed, so the directory is removed even when the
		// request data is missing or malformed.
		AbstractDownloadService.setDownloadPath(LocalFileProviderHsmart.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR);
		File dir = new File(LocalFileProviderHsmart.URI_PREFIX+Def.ROOT_DOWNLOAD_DIR);
		if(dir.exists()) {
			FileUtils.delete(dir);
			Logger.d(logTag, "delete : " + LocalFileProviderHsmart.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR);
		}
		
		JSONObject reqJson = null;
		try {
			reqJson = (JSONObject) request.getData();
			// Without "param", both the server call and kill_type are skipped and logout stays
			// false, so the start activity receives "Exit".
			if(reqJson != null && reqJson.has("param")) {
				JSONObject jsonParam = reqJson.getJSONObject("param");
				if(jsonParam.has("user_id")) {
					String userId = jsonParam.getString("user_id");
					Logger.d(logTag, "sendLogout" + userId);
					// The result of sendLogout is ignored, so a failed server call never blocks
					// the local restart.
					sendLogout(userId);
				}
				
				if(jsonParam.has("kill_type")) {
					// Only the exact string "logout" selects Logout; any other kill_type value
					// means Exit.
					logout = jsonParam.getString("kill_type").equals("logout");
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Response response = new Response();
		// The source activity's controller must be a Smart2ProcessController or this cast throws.
		Intent intent = new Intent(request.getSrcActivity(), ((Smart2ProcessController)request.getSrcActivity().getController()).getActivityClass(Smart2ProcessController.START_ACTIVITY));
		// Exactly one of the two extras is set. For example, {"param":{"kill_type":"logout"}} puts
		// Logout=true, while {"param":{"kill_type":"exit"}} or data with no param puts Exit=true.
		if(logout) {
			intent.putExtra("Logout", true);
		} else {
			intent.putExtra("Exit", true);
		}
		// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing start activity and
		// hands it this intent, instead of stacking a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		response.setIntent(intent);
		response.setRequest(request);
		
		try {
			Logger.d(logTag, "doInBackground");
			Logger.d(logTag, request.getSrcActivity()+"");
			// handleMessage never reads what; only obj, the Response, is used.
			Message message = new Message();
			message.what = 0;
			message.obj = response;
			// The activity is started through messageHandler rather than here because this code
			// runs in doInBackground. The handler runs on the looper of the thread that built this
			// task.
			messageHandler.sendMessage(message);
		} catch (Exception e) {
			Logger.e(logTag, "response::fail::" + e);
		}
		
		// The response travels only in the message; setResponse is never called by this task.
		return null;
	}
	
	/**
	 * Starts the intent carried by the Response in msg.obj from the request's source activity,
	 * using a fade transition.
	 */
	private Handler messageHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
                Logger.d(logTag, "Handle Message [thread]: " + Thread.currentThread().getName());
                Logger.d(logTag, "Handle Message [what]: " + msg.what);
                Logger.d(logTag, "Handle Message [obj]: " + msg.obj);
                
                // msg.obj must be the Response built in exitOrLogout, because its request supplies
                // the activity to start from.
                Response response = (Response) msg.obj;
                Request request = response.getRequest();
          
                //Start the activity from the response intent
				Activity activity = request.getSrcActivity();
				
				// The fade call comes after startActivity because overridePendingTransition
				// applies to the transition that was just requested.
				activity.startActivity(response.getIntent());
				
				//Show fade animation
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
	};
	
    /**
     * Returns true only when the server answers HTTP 200. Every exception is caught and reported
     * as false. user_id is appended to the URL as given.
     */
    private boolean sendLogout(String user_id) {
        boolean isSuccess = false;

        // Declared outside the try so the finally block can release the entity whether or not the
        // checks after send succeeded.
        HttpResponse httpResponse = null;
        
        try {
                JSONObject request = new JSONObject();
                request.put("requestURL", "");
                ICommService commService = CommManager.getInstance().getService("http");
                
        		// For example, with user_id "abc" the URL is Def.getRootURL() followed by
        		// logout?user_id=abc.
        		String url = Def.getRootURL() + "logout?user_id=" + user_id;
                request = new JSONObject();
        		request.put("requestURL", url);
                
                Logger.d(logTag, request.toString());
                
        		ByteArrayOutputStream	baos	= new ByteArrayOutputStream();
        		
        		long startTime = System.currentTimeMillis();
        		// For the "http" service, send is expected to return an HttpResponse, hence the
        		// cast.
        		httpResponse = (HttpResponse)commService.send(request);

        		// A non-200 status is turned into an exception so it reaches the same catch as
        		// network failures and leaves isSuccess false.
        		if(httpResponse.getStatusLine().getStatusCode() !=  HttpStatus.SC_OK) {
        			throw new HttpResponseException(httpResponse.getStatusLine().getStatusCode(), "Http Error " + httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
        		}

                // The elapsed time is logged only for calls that answered 200.
                long httpPostElapsedTime = System.currentTimeMillis()-startTime; 
        		Logger.d(logTag, "httpPostElapsedTime::" + httpPostElapsedTime);
                
                isSuccess = true;
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
    		// A streaming entity is consumed on every path so the underlying connection is
    		// released.
    		if(httpResponse != null && httpResponse.getEntity().isStreaming()) {
    			try {
    				httpResponse.getEntity().consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
        }
        
        return isSuccess;
    }
}
