/*
 * Runs a select against the Amos.db database under ImageUtil.ROOT_PATH, built from the optional
 * "table_name" and "select_query" params, and returns the resulting JSON object together with the
 * callback name.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.util.device.sqlite.sqliteUtil;

import org.json.JSONObject;

public class SqliteSelectTask extends BaseTask {
	private final String logTag = this.toString();

	private Response selectQuery() {
		Response response = new Response();

		String callback = "";
		String select = "";
		String tableName = "";
		Request request = getRequest();
		
		try {
			JSONObject param = ((JSONObject) request.getData()).getJSONObject("param");
			if (param.has("callback")) {
				callback = param.getString("callback");
			}
			
			if (param.has("select_query")) {
				select = param.getString("select_query");
			}
			
			if (param.has("table_name")) {
				tableName = param.getString("table_name");
			}
			
			// Absent params are passed as empty strings, and the last argument is always null. Any
			// exception, including a missing "param", yields an error response whose data is the
			// exception instead of a result.
			JSONObject resultObject = sqliteUtil.selectQueryString(ImageUtil.ROOT_PATH, "Amos.db", tableName, select, null);
			response.setData(resultObject);
			response.setCallback(callback);
			Logger.d(logTag, "response::" + resultObject);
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

		return selectQuery();
	}
}
