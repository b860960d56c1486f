/*
 * Prepares a reload of the current page. The background step writes target_page, callback and
 * message onto the source activity's own intent and puts the target in the response. onPostExecute
 * then reloads the requesting WebView directly when no target is known. Errors carry the exception
 * as data.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONObject;

/**
 * 현재 페이지를 다시 띄우는 작업
 * <p> target_page가 없으면 지금 페이지를 다시 읽는다. 화면이 response의 targetPage를 다시 로드한다. </p>
 */
public class ReloadTask extends BaseTask {
	private final String tag = ReloadTask.this.toString();

	@Override
	protected Object doInBackground(Object... arg0) {
		return reload();
	}

	@Override
	protected void onPostExecute(Response response) {
		// 요청에도 화면에도 대상이 없으면 요청한 페이지를 다시 읽는다.
		if (!response.isError() && response.getTargetPage() == null && getRequest().getRequestWebView() != null) {
			getRequest().getRequestWebView().reload();
		}
		// Normal response handling still runs after any direct reload.
		super.onPostExecute(response);
	}

	private Response reload() {
		Response response = new Response();
		Request request = getRequest();
		Intent intent = request.getSrcActivity().getIntent();

		try {
			JSONObject param = ((JSONObject) request.getData()).getJSONObject("param");
			// For example, if the intent has targetPage "a" and no target_page, and param has
			// target_page "b", then targetPage becomes "b". It is also stored as the target_page
			// extra, which is checked first on the next reload.
			String targetPage = intent.hasExtra("target_page") ? intent.getStringExtra("target_page")
					: intent.getStringExtra("targetPage");
			if (param.has("target_page")) {
				targetPage = param.getString("target_page");
				intent.putExtra("target_page", targetPage);
			}
			response.setTargetPage(targetPage);

			// 콜백과 데이터는 다시 읽힌 페이지가 onPageFinished에서 받는다.
			if (param.has("callback")) {
				response.setCallback("");
				intent.putExtra("callback", param.getString("callback"));
			}
			// data is always overwritten, with "" when there is no message, so a message from an
			// earlier reload is not repeated.
			intent.putExtra("data", param.has("message") ? param.getString("message") : "");
		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
			response.setData(e);
		}
		Logger.d(this.tag, "requestListener::" + request.getListener());
		response.setRequest(request);
		setResponse(response);

		return response;
	}
}
