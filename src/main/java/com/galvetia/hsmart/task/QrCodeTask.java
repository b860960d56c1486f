/*
 * Starts the ZXing CaptureActivity for a result from the source activity, with param.callback as
 * an extra, under request code 10. The stored Response holds only the request. The scanned value
 * arrives later through the source activity's result handling for that request code.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.google.zxing.client.android.core.CaptureActivity;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONObject;

/**
 * QR Code 찍기
 * 
 * 
 */
public class QrCodeTask extends BaseTask {
	private final String tag = this.toString();

	private Response startQrCapture() {

		// 요청객체
		Request request = getRequest();

		// 결과객체
		Response response = new Response();

		// 1. intent생성
		Intent intent = new Intent(request.getSrcActivity(),
				CaptureActivity.class);

		// callback
		JSONObject requestData = ((JSONObject) (request.getData()));
		// Stays null if param or callback is missing, and the capture still starts with a null
		// callback extra.
		String callbackStr = null;
		try {
			callbackStr = requestData.getJSONObject("param").getString(
					"callback");
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.putExtra("callback", callbackStr);

		// 2. Activity 이동
		// targetActivity 와 requestCode으로 구분
		request.getSrcActivity().startActivityForResult(intent,
				10);
		Logger.d(tag, "CALL QR_BAR_CODE");

		Logger.d(tag, "srcActivity::" + request.getSrcActivity());

		// 요청객체도 결과에 같이포함
		response.setRequest(request);

		// 결과값 설정
		setResponse(response);

		return response;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return startQrCapture();
	}
}
