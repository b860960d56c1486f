/*
 * Empties the shared preferences held in Smart2ProcessController.webSharedPreferences. If the
 * source activity has a web view, it then serialises the now-empty preferences and assigns them to
 * bizMOB.FStorage in the page. No Response is built and null is always returned.
 */
package com.galvetia.hsmart.task;

import android.content.SharedPreferences;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.JsonUtil;

import org.json.JSONException;

public class ClearFStorageTask extends BaseTask {
    private final String logTag = this.toString();

    @Override
    protected Object doInBackground(Object... params) {

        return clearFStorage();
    }

    private Response clearFStorage() {
        final Request r = getRequest();

        try {
            SharedPreferences webSharedPreferences = Smart2ProcessController.webSharedPreferences;
            SharedPreferences.Editor editor = webSharedPreferences.edit();

            editor.clear();
            // commit writes synchronously, so the JSON read just below already reflects the
            // cleared state.
            editor.commit();

            if (r.getSrcActivity().webView != null) {
                final String json = JsonUtil.getPreferencesToJson(webSharedPreferences).toString();
                if (r.getSrcActivity().webView != null) {
                    // WebView calls must run on the UI thread, so the JavaScript assignment is
                    // posted there with the JSON string captured beforehand.
                    r.getSrcActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            r.getSrcActivity().webView.loadUrl("javascript:bizMOB.FStorage = " + json);
                            Logger.d(logTag, "javascript:bizMOB.FStorage = " + json);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.d(logTag, "Clear FSTORAGE");
        return null;
    }
}
