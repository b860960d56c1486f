/*
 * Uploads form data through the controller's IUpload service, synchronously on the background
 * thread, while a cancelable progress bar is shown. It then calls the page's JavaScript success or
 * error function by name in the source activity's WebView. Nothing happens when the controller has
 * no upload service.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.upload.IUpload;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFormDataTask extends BaseTask {

	private final String logTag = this.toString();

	private Response uploadFile() {
		Logger.d(logTag, "doInBackground::" + Thread.currentThread());
		Request request = getRequest();
		Response response = new Response();

		IUpload uploadService = getController().getUploadService();
		Logger.d(logTag, "downloadService::" + uploadService);
		if (uploadService != null) {
			final BaseActivity activity = request.getSrcActivity();
			try {
				JSONObject param = ((JSONObject) request.getData()).getJSONObject("param");
				final String successCallback = param.getString("success_callback");
				// Read only so that getString throws when "error_callback" is missing, which stops
				// the request before the dialog appears or the upload starts.
				param.getString("error_callback");


				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_BAR_CANCELABLE);

						activity.getDlg();
					}
				});

				Logger.d(logTag, "requestListener::" + request.getListener());
				// syncUpload fills the response passed in. The JavaScript callbacks are called
				// with no arguments, so the page gets no upload data from here.
				uploadService.syncUpload(request, response);

				if (request.getSrcActivity().webView != null) {
					request.getSrcActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							request.getSrcActivity().webView.loadUrl("javascript:" + successCallback + "()");
						}
					});
				}

			} catch (Exception e) {
				// Any failure lands here, including a missing success callback. The error callback
				// is looked up again and invoked only when it is present and the WebView exists;
				// the exception is then returned as error data.
				String errorCallback = "";
				JSONObject data = (JSONObject) request.getData();
				try {
					JSONObject param = data.getJSONObject("param");
					errorCallback = param.getString("error_callback");
					if (request.getSrcActivity().webView != null) {
						final String finalErrorCallback = errorCallback;
						request.getSrcActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								request.getSrcActivity().webView.loadUrl("javascript:" + finalErrorCallback + "()");
							}
						});
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				response.setError(true);
				response.setData(e);
				return response;
			} finally {
				// 진행 다이얼로그는 성공이든 실패든 닫는다 (띄운 뒤에 닫히도록 UI 스레드에서)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity.getDlg() != null) {
							activity.getDlg().dismiss();
						}
					}
				});
			}
		}

		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return uploadFile();
	}
}
