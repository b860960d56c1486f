/*
 * Closes the source activity as a web modal. It copies the optional "callback" and "message" from
 * the request's "param" into a result Intent, adds action DISMISS_WEB_MODAL and the request's
 * target page, and sets RESULT_OK. It then finishes the activity and always returns null.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DismissWebModalTask extends BaseTask {

    private final String logTag = this.toString();

    @Override
    protected Object doInBackground(Object... params) {

        return dismissModal();

    }

    private Response dismissModal() {

        Logger.d(logTag, "doInBackground");

        Request r = getRequest();

        Logger.d(logTag, "srcActivity::" + r.getSrcActivity());

        Activity activity = r.getSrcActivity();

        Intent intent = new Intent();

        String message;

        try {

            JSONObject param = (JSONObject)r.getData();

            // Without a "param" object, the intent carries only "action" and "target_page".
            if (param.has("param")) {

                param = param.getJSONObject("param");

                if (param.has("callback")) {

                    intent.putExtra("callback", param.getString("callback"));

                }

                if (param.has("message")) {

                    message = param.getString("message");

                    intent.putExtra("message", message);

                }

            }

        } catch (JSONException e) {

            e.printStackTrace();

        }

        Logger.d(logTag, activity + "::stopped");

        intent.putExtra("action", "DISMISS_WEB_MODAL");
        intent.putExtra("target_page", r.getTargetPage());
        // The result is set before finish so that it is delivered to the activity that opened this
        // one.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

        // This only requests a collection and does not affect the returned result.
        System.gc();

        return null;
    }

}
