/*
 * Looks up a launch intent for the package named by param app_id through the package manager and
 * starts it from the source activity. The outcome is sent as a JSON result under the page's
 * callback. Only a thrown exception makes the response an error.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONObject;

/**
 * Starts the installed app whose package name is param "app_id" and answers {"result": started}.
 * An app that is not installed, or has no launcher screen, answers false.
 */
public class RunApplicationTask extends BaseTask {
    private final String logTag = this.toString();

    @Override
    protected Object doInBackground(Object... params) {
        return runApplication();
    }

    private Response runApplication() {
        Response response = new Response();
        Request request = getRequest();
        JSONObject requestObj = (JSONObject) request.getData();
        String callback = "";

        try {
            JSONObject param = requestObj.getJSONObject("param");

            if (param.has("callback"))
                callback = param.getString("callback");

            // Unlike the optional callback, app_id is required, and getString throws JSONException
            // when it is missing.
            String appId = param.getString("app_id");
            Activity activity = request.getSrcActivity();
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appId);
            boolean started = false;

            if (intent != null) {
                // If startActivity throws, started is never set to true and the catch below
                // produces an error response instead.
                activity.startActivity(intent);
                started = true;
            }
            Logger.d(logTag, "RUN_APPLICATION " + appId + " : " + started);

            JSONObject result = new JSONObject();
            result.put("result", started);

            response.setData(result);
            response.setCallback(callback);
            response.setError(false);

        } catch (Exception e) {
            // On failure the data is the exception object itself, and no callback is set.
            e.printStackTrace();
            response.setError(true);
            response.setData(e);
        }

        response.setRequest(request);
        setResponse(response);

        return response;
    }
}
