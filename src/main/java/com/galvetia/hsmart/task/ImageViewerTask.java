/*
 * Sends the request and, when the reply's header result is true, prepares an Intent for
 * ImageViewer filled from optional fields of the reply body. The Intent is only stored in the
 * Response, not started here. A false result or any exception yields an error Response carrying
 * the reply or the exception, and every Response is stored with setResponse and returned.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.imageViewer.ImageViewer;

import org.json.JSONObject;

public class ImageViewerTask extends BaseTask {

	private final String logTag = this.toString();
	private int attemptCount = 0;
	private int maxAttempts = 3;

	/*************************************************************
	 *  Response
	 *************************************************************/

	private Response buildImageViewerResponse() {



		/* Set a Response */
		Response response = new Response();

		/* Set a Request */
		Request req = getRequest();

		try {

			/**********************************************************
			 *  Send a Request
			 **********************************************************/
			JSONObject obj = null;
			JSONObject header = null;
			obj = sendReq(req);
			header = obj.getJSONObject("header");

			// The full reply and header are logged only when the logger's level is below DEBUG.
			if (Logger.LogLevel < Logger.DEBUG) {
				Logger.d(logTag, "response::" + obj);
				Logger.d(logTag, "header::" + header);
			}
			/* If result = true then do success logic.*/
			if (header.getBoolean("result")) {
			/**********************************************************
			 * Do Success Logic
			 **********************************************************/

                response.setError(false);

                Logger.d(logTag, "response::success");
                // Create a Intent
                Intent intent = new Intent(req.getSrcActivity(),ImageViewer.class);
                /*Intent에 필요한 파라미터를 넣어라.*/

                JSONObject body = obj.getJSONObject("body");

                // Each body field is copied as an extra only when present, so ImageViewer must
                // cope with any of them missing.
                if(body.has("delay_time")){

                    int delayTime = body.getInt("delay_time");  // ms 초
                    // Values above 1000 are turned into whole seconds by integer division: 3000
                    // becomes 3 and 2500 becomes 2, while 800 stays 800.
                    if(delayTime > 1000){
                        delayTime = delayTime/1000;
                    }
                    intent.putExtra("delay_time", delayTime);
                    Logger.d(logTag, "delay_time : "+delayTime);
                }

                if(body.has("completion_count")){

                    // The value is read as an int but stored in a long, so the extra is a long and
                    // must be read back as one.
                    long completionCount = body.getInt("completion_count");
                    intent.putExtra("completion_count", completionCount);
                    Logger.d(logTag, "completion_count : "+completionCount);
                }

                if(body.has("completion")){

                    boolean completion = body.getBoolean("completion");
                    intent.putExtra("completion", completion);
                    Logger.d(logTag, "completion : "+completion);
                }


                if(body.has("conversion_id")){

                    // conversion_id, server_id, cache_name and cache_key are passed through
                    // unchanged as strings.
                    String conversionID = body.getString("conversion_id");
                    intent.putExtra("conversion_id", conversionID);
                    Logger.d(logTag, "conversion_id : "+conversionID);
                }

                if(body.has("server_id")){

                    String serverID = body.getString("server_id");
                    intent.putExtra("server_id", serverID);
                    Logger.d(logTag, "server_id : "+serverID);
                }

                if(body.has("cache_name")){

                    String cacheName = body.getString("cache_name");
                    intent.putExtra("cache_name", cacheName);
                    Logger.d(logTag, "cache_name : "+cacheName);
                }

                if(body.has("cache_key")){

                    String cacheKey = body.getString("cache_key");
                    intent.putExtra("cache_key", cacheKey);
                    Logger.d(logTag, "cache_key : "+cacheKey);
                }

                // Keep the data and intent in Response.
                response.setIntent(intent);
			} else {

				// On a false result the reply itself becomes the error data and no Intent is set.
				Logger.d(logTag, "result::false");
				response.setError(true);
				response.setData(obj);
				// return fail
			}

		} catch (Exception e) {
			// return fail
			e.printStackTrace();
			// This covers sendReq failures, a reply lacking header or result, and type mismatches
			// in the body fields.
			response.setError(true);
			response.setData(e);
		}

		Logger.d(logTag, "requestListener::" + req.getListener());

		response.setRequest(req);

		setResponse(response);

		return response;
	}

	/*****************************************************************
	 * Implement abstract methods and override methods
     *****************************************************************/

	@Override
	protected Object doInBackground(Object... arg0) {

		// The network call runs inside doInBackground; the returned Response is also kept through
		// setResponse.
		return buildImageViewerResponse();
	}


}
