/*
 * Finishes the source activity with RESULT_OK and a result Intent whose action extra is always
 * POP_VIEW. param.callback and param.message are copied into extras when present, so the previous
 * activity can read them when it handles the result. It then requests garbage collection and
 * returns null without storing a Response.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 현재 액티비티를 결과(callback, message)와 함께 종료하는 Task
 * 
 * 
 */
public class PopViewTask extends BaseTask {
	/** TAG */
	private final String tag = this.toString();

	private Response popView() {

		// 결과객체
		Response response = new Response();

		Request request = getRequest();

		Intent resultIntent = new Intent();
		try {
			JSONObject paramJson = ((JSONObject) (request
					.getData()));
			if (paramJson.has("param")) { 

				if (paramJson.getJSONObject("param")
						.has("callback")) {
					resultIntent.putExtra(
							"callback",
							paramJson.getJSONObject(
									"param").getString("callback"));
				}
				if (paramJson.getJSONObject("param")
						.has("message")) {
					resultIntent.putExtra(
							"message",
							paramJson.getJSONObject(
									"param").getString("message"));
				}
			}
		} catch (JSONException e) {
			// A malformed param only drops the extras; the activity is still finished with
			// POP_VIEW.
			e.printStackTrace();

		}

		resultIntent.putExtra("action", "POP_VIEW");
		request.getSrcActivity().setResult(Activity.RESULT_OK,
				resultIntent);
		request.getSrcActivity().finish();

		System.gc();

		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return popView();
	}

}
