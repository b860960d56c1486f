/*
 * Builds an ACTION_VIEW Intent typed application/pdf with CLEAR_TOP for the request's download
 * file name under downloadDir, but does not start it. It returns the Intent in a successful
 * Response, also stored via setResponse, and never checks that the file exists.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;
import android.net.Uri;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import java.io.File;

/**
 * PDF Open Task
 * 
 */
public class OpenPdfTask extends BaseTask {

	private final String tag = this.toString();
	
	/**
	 * The file name is appended directly to this prefix, so the prefix must keep its trailing
	 * slash.
	 */
	String downloadDir = "/mnt/sdcard/download/";

	@Override
	protected Object doInBackground(Object... params) {

		Logger.d(tag, "doInBackground::" + Thread.currentThread());

		Request request = getRequest();

		Response response = new Response();

		// PDF파일을 여는 Intent 생성
		Uri fileUri ;
		fileUri = Uri.fromFile ( new File(downloadDir + request.getDownloadFileName()));
		
		Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
		pdfIntent.setDataAndType(fileUri, "application/pdf");
		pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
		// 에러 없이 수행됨
		response.setError(false);
		// 요청객체도 결과에 같이포함
		response.setRequest(request);
		// 결과값 설정
		response.setIntent(pdfIntent);
		setResponse(response);
		
		// 수행결과를 넘김
		return response;
	}
}
