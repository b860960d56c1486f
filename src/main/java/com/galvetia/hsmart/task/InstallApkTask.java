/*
 * Builds, but does not start, an ACTION_VIEW intent that opens the downloaded file in the fixed
 * download directory with the APK MIME type, and returns it in a non-error Response for the caller
 * to launch.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;
import android.net.Uri;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import java.io.File;

/**
 * 
 * 다운로드한 APK파일을 설치하는 Intent를 생성한다
 *
 */
public class InstallApkTask extends BaseTask {
	private final String logTag = this.toString();

	String downloadDir = "/mnt/sdcard/download/";

	@Override
	protected Object doInBackground(Object... params) {
		Logger.d(logTag, "doInBackground::" + Thread.currentThread());

		Request request = this.getRequest();
		Response response = new Response();

		Uri fileLocation = Uri.fromFile(new File(downloadDir + request.getDownloadFileName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileLocation, "application/vnd.android.package-archive");
        // setFlags replaces any earlier flags with FLAG_ACTIVITY_CLEAR_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		response.setError(false);

		response.setRequest(request);
		response.setIntent(intent);

		this.setResponse(response);

		return response;
	}
}
