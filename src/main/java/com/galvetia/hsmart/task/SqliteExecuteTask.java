/*
 * Runs one or more SQL statements from "param.query" against the Amos.db database under
 * ImageUtil.ROOT_PATH, and reports success as {"result": boolean} together with the caller's
 * callback name.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.util.device.sqlite.sqliteUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqliteExecuteTask extends BaseTask {
	private final String logTag = this.toString();

	private Response executeQuery() {
		Response response = new Response();

		String callback = "";
		Request request = getRequest();
		
		try {
			JSONObject param = ((JSONObject) request.getData()).getJSONObject("param");
			if (param.has("callback")) {
				callback = param.getString("callback");
			}
			String[] query = null;
			
			if (param.has("query")) {
				// "query" may be a single string or a JSON array. An array is copied element by
				// element, and a non-string element fails the cast, which the outer catch turns
				// into an error response carrying the exception.
				if (!(param.get("query") instanceof String)) {
					JSONArray queries = param.getJSONArray("query");
					query = new String[queries.length()];
					for (int i = 0; i < queries.length(); i++) {
						query[i] = (String) queries.get(i);
					}
				} else {
					query = new String[1];
					query[0] = param.getString("query");
				}
			}
			
			// When "query" is absent, query stays null and is passed on as it is.
			boolean result = sqliteUtil.excuteQuery(ImageUtil.ROOT_PATH, "Amos.db", query);

			JSONObject resultObject = new JSONObject();
			resultObject.put("result", result);
			response.setData(resultObject);
			response.setCallback(callback);
			Logger.d(logTag, "response::" + result);
		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
			response.setData(e);
		}
		Logger.d(logTag, "requestListener::" + request.getListener());
		response.setRequest(request);
		setResponse(response);
		return response;
	}

	@Override
	protected Object doInBackground(Object... params) {

		return executeQuery();
	}
}
