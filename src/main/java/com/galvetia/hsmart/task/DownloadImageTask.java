/*
 * Downloads a file through the controller's download service and, on success, prepares an intent
 * to ImageViewActivity that carries the downloaded file name. A cancelable progress dialog is
 * posted to the UI thread first. A failure sets the error flag and puts the exception in the data.
 * On either path the response is handed to setResponse and returned.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.download.IDownload;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.view.ImageViewActivity;

/**
 * 
 * ClassName  : DownloadImageTask 
 * FileName   : DownloadImageTask.java  
 * Description: 이미지 파일을 다운로드 서비스로 받은 뒤 ImageViewActivity로 여는 클래스
 * 
 */
public class DownloadImageTask extends BaseTask {
	private final String logTag = this.toString();

	@Override
	protected Object doInBackground(Object... params) {
		Logger.d(logTag, "doInBackground::" + Thread.currentThread());

		Request req = getRequest();
		Response response = new Response();
		response.setRequest(req);

		IDownload downloadService = getController().getDownloadService();
		Logger.d(logTag, "downloadService::" + downloadService);

		// 진행률 다이얼로그 (응답을 받은 화면이 닫는다)
		final BaseActivity activity = req.getSrcActivity();
		// showDialog must run on the UI thread while this method runs in the background. The post
		// is not awaited, so the download can start before the dialog appears.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_BAR_CANCELABLE);
				activity.getDlg();
			}
		});

		try {
			// param의 uri, display_name으로 다운로드 폴더에 받는다
			downloadService.syncDownload(req, response, false);

			// 받은 이미지를 보여주는 Activity로 이동
			Intent intent = new Intent(req.getSrcActivity(), ImageViewActivity.class);
			// This line is reached only when syncDownload returned without throwing.
			intent.putExtra("imgName", req.getDownloadFileName());
			intent.putExtra("modal", false);
			response.setIntent(intent);
			response.setError(false);
		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
			response.setData(e);
		}

		Logger.d(logTag, "requestListener::" + req.getListener());
		setResponse(response);

		return response;
	}
}
