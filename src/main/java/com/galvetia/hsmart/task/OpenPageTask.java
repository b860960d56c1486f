/*
 * Opens a target page after a server round trip. openTargetPage first reads the optional callback
 * from the request's param object, then sends the request. On a true header result it builds an
 * Intent to the target activity with the transaction code, target page, callback and optional
 * orientation, and parks the reply JSON in the application's data map, passing only its key. The
 * Intent is stored in the Response, not started; a false result or any exception yields an error
 * Response carrying the reply or the exception.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.controller.BaseProcessController;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPageTask extends BaseTask {

    /*************************************************************
     *  Variables
     *************************************************************/
    private final String logTag = this.toString();

    /*************************************************************
     *  Method
     *************************************************************/

    private Response openTargetPage() {

        /* Set a Response */
        Response response = new Response();

        /* Set a Request */
        Request req = getRequest();

        JSONObject body = null;
        JSONObject param = null;
        String callback = null;

        //get data from the request
        try {
            // Get Data
            body = (JSONObject) req.getData();

            // Missing data or param is tolerated here: param and callback stay null and the
            // request is still sent.
            param = body.getJSONObject("param");

            if (param.has("callback")) {
                callback = param.getString("callback");
            }
        } catch (JSONException e) {
            //do nothing
        }

        try {

            /**********************************************************
             *  Send a Request
             **********************************************************/
            JSONObject obj = sendReq(req);

            // A reply without header or result throws and becomes an error Response below.
            JSONObject header = obj.getJSONObject("header");

            /* If result = true then do success logic.
             * if result is false, then do fail logic. */

            if (header.getBoolean("result")) {
				/**********************************************************
				 * Do Success Logic
				 **********************************************************/

                response.setError(false);

                // Unlike OpenModalTask, the reply is not put in the Intent. It is stored through
                // the application's putDataMap and only the returned key is sent as dataKey, so
                // the receiving page must look it up there, and the application must be a
                // BaseProcessController.
                Logger.d(logTag, "response::success");

                // Create a Intent
                Intent intent = new Intent(req.getSrcActivity(), req.getTargetActivity());
                // Set transaction code
                intent.putExtra("trCode", req.getTrCode());
                // Set the page to load
                intent.putExtra("targetPage", req.getTargetPage());
                // Set the callback
                intent.putExtra("callback", callback);

                // If param could not be read, it is null here, and the exception that follows
                // turns a successful reply into an error Response.
                if (param.has("orientation")) {
                    intent.putExtra("orientation", param.getString("orientation"));
                }
                // Store the json data in the application and pass its key
                intent.putExtra("dataKey", ((BaseProcessController) req.getSrcActivity().getApplication()).putDataMap(obj.toString()));

                // Keep the data and intent in Response.
                response.setIntent(intent);

            } else {
                //return val가 False인 경우에는 처리를 해야 한다.
                /**********************************************************
                 *  Do Fail Logic
                 **********************************************************/

                Logger.d(logTag, "result::false");
                // On a false result the reply is kept as error data and no Intent is set.
                response.setError(true);
                response.setData(obj);
            }

        } catch (Exception e) {
            // return fail
            e.printStackTrace();
            // This covers sendReq failures, a malformed reply and a failed cast of the
            // application.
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

    /* Do background Thread Task */
    @Override
    protected Object doInBackground(Object... arg0) {
        // The network call runs here in doInBackground; the Response is also kept through
        // setResponse.
        return openTargetPage();
    }
}
