/*
 * Sends the request's JSON data through the communication service registered as "http" and turns
 * the reply into a Response. A 200 status gives error false, with the body parsed as a JSONObject.
 * Any other status, a send failure or an unparsable body gives error true, with the exception as
 * data. In both cases the request is attached, and the Response is stored with setResponse and
 * returned from doInBackground.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.comm.CommManager;
import com.galvetia.hsmart.core.comm.ICommService;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 실질적인 HTTP통신 Task
 * 
 */
public class HttpRequestTask extends BaseTask {
	/** TAG */
	private final String tag = this.toString();

	private Response requestHttp() {

		// 결과객체
		Response response = new Response();

		Request request = getRequest();

		try {

			Logger.d(tag, "doInBackground");

			CommManager commManager = CommManager.getInstance();
			Logger.d(tag, "CommManager::" + commManager);

			ICommService commService = commManager
					.getService("http");
			Logger.d(tag, "commService::" + commService);

			// The data must be a JSONObject; any other type throws ClassCastException, which the
			// catch reports as an error Response.
			JSONObject requestJson = (JSONObject) request.getData();

			Logger.d(tag, "requestJson::" + requestJson);

			long httpPostStartTime = System.currentTimeMillis();

			// 전송
			HttpResponse httpResponse = (HttpResponse) commService
					.send(requestJson);

			// 200이 아니면 에러 처리
			if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				// Turns a non-200 status into an exception so it shares the single failure path.
				// For example, 404 gives "Http Error 404 Not Found".
				throw new HttpResponseException(httpResponse.getStatusLine()
						.getStatusCode(), "Http Error "
						+ httpResponse.getStatusLine().getStatusCode() + " "
						+ httpResponse.getStatusLine().getReasonPhrase());
			}

			// Taken after the status check and before the body is read, so the logged time covers
			// only the send.
			long httpPostStopTime = System.currentTimeMillis();

			// 서버로부터 받은 응답정보
			String responseString = EntityUtils
					.toString(httpResponse.getEntity());

			JSONObject responseJson = new JSONObject(responseString);

			Logger.i(
					tag,
					"httpPostElapsedTime::"
							+ (httpPostStopTime - httpPostStartTime));

			// 에러 없이 수행됨
			response.setError(false);
			// Data설정
			response.setData(responseJson);

			Logger.d(tag, "response::success");

		} catch (Exception e) {

			// 에러 발생
			response.setError(true);
			// Exception설정
			response.setData(e);

			Logger.e(tag, "response::fail::" + e);
		}

		Logger.d(tag, "requestListener::" + request.getListener());

		// 요청객체도 결과에 같이포함
		response.setRequest(request);

		// 결과값 설정
		setResponse(response);

		// 수행결과를 넘김
		return response;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestHttp();
	}

}
