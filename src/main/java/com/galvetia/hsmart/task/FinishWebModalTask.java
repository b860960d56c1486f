/*
 * Closes the source activity with a RESULT_OK Intent. The Intent carries the optional "callback"
 * and "message" from the request's "param", plus the request's target page. The action extra is
 * the same DISMISS_WEB_MODAL value that the dismiss task sends, so the two results carry identical
 * extras. The method always returns null.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.content.Intent;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishWebModalTask extends BaseTask {

    private final String logTag = this.toString();

    @Override
    protected Object doInBackground(Object... params) {

        return finishModal();
    }

    private Response finishModal() {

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
        // setResult has to come before finish for the intent to reach the opening activity.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        System.gc();
        return null;
    }
}
