/*
 * Opens a target page as a modal after a server round trip. openModalPage sends the request; on a
 * true header result it builds an Intent to the request's target activity carrying the modal flag,
 * transaction code, target page and the full reply JSON. Optional callback, orientation, method
 * and target_page_param values are added from the request's param object. The Intent is only
 * stored in a Response marked modal, and a false result or any exception gives an error Response
 * instead.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONObject;

public class OpenModalTask extends BaseTask {

    /*************************************************************
     *  Variables
     *************************************************************/
    private final String logTag = this.toString();

    /*************************************************************
     *  Method
     *************************************************************/

    private Response openModalPage() {

        /* Set a Response */
        Response response = new Response();

        /* Set a Request */
        Request req = getRequest();

        try {

            /**********************************************************
             *  Send a Request
             **********************************************************/
            JSONObject obj = sendReq(req);

            Logger.d(logTag, "response::" + obj);

            // A reply lacking header or result throws and is handled by the catch below.
            JSONObject header = obj.getJSONObject("header");

            Logger.d(logTag, "header::" + header);

            /* If result = true then do success logic.
             * if result is false, then do fail logic. */
            if (header.getBoolean("result")) {
				/**********************************************************
				 * Do Success Logic
				 **********************************************************/

                response.setError(false);

                Logger.d(logTag, "response::success");

                // Create a Intent
                Intent intent = new Intent(req.getSrcActivity(), req.getTargetActivity());

                // Add '[modal], [data]'
                intent.putExtra("modal", true);
                // Set transaction code
                intent.putExtra("trCode", req.getTrCode());
                // Set the page to load
                intent.putExtra("targetPage", req.getTargetPage());
                // Set the json data
                intent.putExtra("data", obj.toString());


                // The optional values come from the request's own param object, not from the
                // reply; if param is missing this throws, and a successful reply becomes an error
                // Response.
                JSONObject body = (JSONObject) req.getData();

                JSONObject param = body.getJSONObject("param");

                // Each optional key is copied as a string only when present.
                if (param.has("callback")) {
                    intent.putExtra("callback", param.getString("callback"));
                }

                if (param.has("orientation")) {
                    intent.putExtra("orientation", param.getString("orientation"));
                }

                if (param.has("method")) {
                    intent.putExtra("method", param.getString("method"));
                }

                if (param.has("target_page_param")) {
                    intent.putExtra("target_page_param", param.getString("target_page_param"));
                }

                // Keep the data and intent in Response.
                response.setIntent(intent);
                // The modal flag on the Response sets it apart from a plain page open; the Intent
                // itself also carries modal=true.
                response.setModal(true);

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
            e.printStackTrace();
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
        // The network call runs here in doInBackground, and the same Response is also kept through
        // setResponse.
        return openModalPage();
    }

}
