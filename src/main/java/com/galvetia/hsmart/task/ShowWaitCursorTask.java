/*
 * Shows a progress dialog on the source activity unless one is already visible, and puts the
 * request's message on the existing dialog. It then blocks this task's thread for wait_time
 * seconds before setting a response with the callback. The dialog style comes from icon_mode and
 * cancelable. The response is set only when every required key parses and the sleep completes;
 * otherwise it is returned with no request or callback.
 */
package com.galvetia.hsmart.task;

import android.app.ProgressDialog;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowWaitCursorTask extends BaseTask {
	
	private final String logTag = this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return showWaitCursor();
	}
	
	private Response showWaitCursor() {
		Request request = getRequest();
		Response response = new Response();
		JSONObject reqJson = (JSONObject) request.getData();
		
		try {
			// wait_time, message and callback are required; a missing one skips the dialog, the
			// wait and the response.
			final JSONObject jsonParam = reqJson.getJSONObject("param");
			
			String waitTime = jsonParam.getString("wait_time"); //second
			final String message = jsonParam.getString("message");
			String callback = jsonParam.getString("callback");

			final BaseActivity activity = request.getSrcActivity();
			ProgressDialog dlg = activity.getDlg();
			
			// A new dialog is requested only when none exists or the current one is hidden, so a
			// dialog that is already showing is reused.
			if(dlg == null || (dlg != null && !dlg.isShowing())) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int dialogId = AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT;
						String icon_mode = "CIRCLE";
						String cancelable = "true";
						// icon_mode and cancelable apply only when both keys are present. An
						// unknown icon_mode also keeps DIALOG_ID_PROGRESS_DEFAULT.
						if(jsonParam.has("icon_mode") && jsonParam.has("cancelable")) {
							try {
								//인자값을 읽어와서 적용한다.
								icon_mode = jsonParam.getString("icon_mode");
								cancelable = jsonParam.getString("cancelable");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// cancelable counts only when it is exactly "true"; for example, "BAR"
							// with "false" selects DIALOG_ID_PROGRESS_BAR.
							if(icon_mode.equals("CIRCLE")) {
								if(cancelable.equals("true")) {
									dialogId = AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE;
								} else {
									dialogId = AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT;
								}
							}
							if(icon_mode.equals("BAR")) {
								if(cancelable.equals("true")) {
									dialogId = AbstractActivity.DIALOG_ID_PROGRESS_BAR_CANCELABLE;
								} else {
									dialogId = AbstractActivity.DIALOG_ID_PROGRESS_BAR;
								}
							}
						}

						activity.showDialog(dialogId);
					}
				});
			}
			// dlg was read before the runnable was posted, so only a dialog that already existed
			// gets the message here.
			if(dlg != null) {
				dlg.setMessage(message+"!!!");
			}
			
			Logger.d(logTag, "SHOW WAIT CURSOR Sleep: " + waitTime + " - " + message);
			
			// wait_time is in seconds, so "3" sleeps 3000 ms. A value that is not a number throws
			// NumberFormatException into the catch below.
			Thread.sleep(Long.parseLong(waitTime) * 1000);
			Logger.d(logTag, "SHOW WAIT CURSOR Sleep: " + waitTime);
			
			response.setError(false);
			response.setData("");
			response.setRequest(request);
			response.setCallback(callback);
			setResponse(response);
		} catch (JSONException e) {
			// Both failure paths skip setResponse, and only log lines follow.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Logger.d(logTag, "SHOW WAIT CURSOR");
		Logger.d(logTag, "srcActivity::" + request.getSrcActivity());
		
		return response;
	}
}
