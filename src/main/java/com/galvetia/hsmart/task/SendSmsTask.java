/*
 * Opens a messaging app with a recipient and prefilled text taken from "param.number" and
 * "param.message", using an ACTION_SENDTO intent with an "smsto:" URI. The message is not sent by
 * this code; the user finishes it in the opened app. Missing parameters, or no app for the intent,
 * are only printed, and the response carries just the request.
 */
package com.galvetia.hsmart.task;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상대방과 문자 메시지 교환 ! 
 * 
 *
 */
public class SendSmsTask extends BaseTask {
	private final String tag = SendSmsTask.this.toString();
	
	@Override
	protected Object doInBackground(Object... params) {
		return sendSms();
	}
	
	/**
	 * 상대방과 문자 메시지 교환 ! 
	 * 
	 * @return Response
	 */
	private Response sendSms() {
		Request request = getRequest();
		Response response = new Response();

		JSONObject jsonData = (JSONObject) request.getData();

		String number;
		 
		try {
			number = jsonData.getJSONObject("param").getString("number");
			String message = jsonData.getJSONObject("param").getString("message");

			// Dashes are stripped, so "02-555-0100" becomes "smsto:025550100"; other separators
			// such as spaces stay.
			Uri uri = Uri.parse("smsto:" + number.replaceAll("-", ""));
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

			// Leading and trailing whitespace of the text is dropped before it is placed in the
			// "sms_body" extra.
			intent.putExtra("sms_body", message.trim());

			request.getSrcActivity().startActivity(intent);

		} catch (JSONException e) {
			number = null;
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			number = null;
			e.printStackTrace();
		}

		Logger.d(tag, "CALL SMS");
		Logger.d(tag, "srcActivity::" + request.getSrcActivity());
		
		response.setRequest(request);
		setResponse(response);

		return response;
	}
}
