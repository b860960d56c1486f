/*
 * Logs the user out after a confirmation dialog. doInBackground only posts the dialog to the UI
 * thread and returns null at once; all the work happens when the positive button is pressed. That
 * click deletes the local download directory, starts requestLogout on a new thread without waiting
 * for it, and sends a Response holding a start-activity Intent through the handler, which launches
 * it with a fade. The outcome of the server call never affects the navigation.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class LogoutTask extends BaseTask {

	/*************************************************************
	 * Variables
	 *************************************************************/
	private final String logTag = this.toString();

	/*************************************************************
	 * Methods
	 *************************************************************/

	private boolean requestLogout(String user_id)
	{
		// Returns true only when the logout URL answers with HTTP 200. Any other status is thrown
		// as HttpResponseException and, like every other exception, only printed, so the result
		// stays false.
		HttpResponse httpResponse = null;
		boolean result = false;

		try {

			JSONObject obj = new JSONObject();
			obj.put("requestURL", "");
			ICommService service = CommManager.getInstance().getService("http");

			JSONObject reqParam = new JSONObject();
			// The URL is the root URL followed by logout?user_id= and the id, so an id of abc
			// gives the root URL plus logout?user_id=abc.
			reqParam.put("requestURL", Def.getRootURL() + "logout?user_id=" + user_id);

			Logger.d(logTag, reqParam.toString());

			ByteArrayOutputStream btOut = new ByteArrayOutputStream();

			// The elapsed time is measured only to be logged.
			long startTime = System.currentTimeMillis();

			httpResponse = (HttpResponse) service.send(reqParam);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new HttpResponseException(httpResponse.getStatusLine().getStatusCode(), "Http Error" + " " + httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
			}

			long httpPostStopTime = System.currentTimeMillis();

			Logger.d(logTag, "httpPostElapsedTime::" + (httpPostStopTime - startTime));

			result = true;
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Consuming a streaming entity releases the underlying connection; this runs after
			// success or error whenever a response was received.
			if(httpResponse != null && httpResponse.getEntity().isStreaming()){
				try {
					httpResponse.getEntity().consumeContent();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

		}

		return result;
	}

	/* Do background Thread Task */
	@Override
	protected Object doInBackground(Object... arg0) {

		Logger.d(logTag, "doInBackground");
		/* Set a Request */
		final Request req = getRequest();

		/* Set a SrcActivity */
		final Activity activity = req.getSrcActivity();
		
		// The negative button only closes the dialog; nothing is deleted or sent.
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		DialogInterface.OnClickListener btnClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// **** delete download dir ****
				AbstractDownloadService.setDownloadPath(LocalFileProviderHsmart.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR);
				String deletePath = LocalFileProviderHsmart.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR;
				File deleteFolder = new File(deletePath);
				if (deleteFolder.exists()) {
					FileUtils.delete(deleteFolder);
					Logger.d(logTag, "delete : " + LocalFileProviderHsmart.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR);
				}
				
				try
				{
					// user_id is taken from the request's param object. Without param or user_id
					// no server logout is sent, but the local cleanup and the navigation still
					// happen.
					JSONObject body = (JSONObject) req.getData();
					if(body != null)
					{
						if(body.has("param"))
						{
							JSONObject param = body.getJSONObject("param");
							
							if(param.has("user_id"))
							{
								final String user_id = param.getString("user_id");
								Logger.d(logTag, "sendLogout"+user_id);
								// the click runs on the UI thread, where no network call may be made
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The boolean result is not used, so a failed logout is
										// never reported to the user.
										requestLogout(user_id);
									}
								}).start();
							}
						}
					}

					
				}
				catch(JSONException e)
				{
					e.printStackTrace();

				}

				Response response = new Response();

				// Create a Intent
				Class<?> startActivityClass = ((Smart2ProcessController) req.getSrcActivity().getController()).getActivityClass(Smart2ProcessController.START_ACTIVITY);
				// The start activity class comes from the controller, so the source activity's
				// controller must be a Smart2ProcessController or the cast fails.
				Intent intent = new Intent(req.getSrcActivity(), startActivityClass);
				// The Logout extra tells the start activity why it was opened.
				intent.putExtra("Logout", true);
				// CLEAR_TOP finishes the activities above an existing start activity, and
				// SINGLE_TOP delivers the intent to that instance instead of creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			/* Set a Response */
			response.setIntent(intent);
			response.setRequest(req);

			try {
				Logger.d(logTag, "doInBackground");
				// Set the message of the response
				Logger.d(logTag, "" + req.getSrcActivity());
				// Navigation goes through the handler instead of calling startActivity here;
				// msg.what is set to 0, but the handler never checks it.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = response;
				handler.sendMessage(msg);

			} catch (Exception e) {
				Logger.e(logTag, "response::fail::" + e);
			}
				
			}
		};
		
		// This is the confirmation text; the positive label triggers btnClickListener and the
		// negative one cancelListener.
		final String message = "로그아웃을 하시겠습니까?";
		
		// Dialogs must be built and shown on the UI thread, while doInBackground runs elsewhere.
		activity.runOnUiThread(new Runnable() {



			@Override
			public void run() {
				new  AlertDialog.Builder(activity)
			    .setMessage(message)
			    .setPositiveButton("확인", btnClickListener)
			   	.setNegativeButton("취소", cancelListener)
			    .create()
			    .show();
			}
		});


		// No Response is set for this task; its result arrives later through the handler.
		return null;
	}

	/**
	 * The handler expects msg.obj to be a Response holding a request and an intent, and it starts
	 * that intent from the request's source activity with a fade transition.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.d(logTag, "Handle Message [thread]: " + Thread.currentThread().getName());
			Logger.d(logTag, "Handle Message [what]: " + msg.what);
			Logger.d(logTag, "Handle Message [obj]: " + msg.obj);
			// Display the response
			Response response = (Response) msg.obj;
			Request request = response.getRequest();
			Activity srcActivity = request.getSrcActivity();

			srcActivity.startActivity(response.getIntent());
			srcActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
}
