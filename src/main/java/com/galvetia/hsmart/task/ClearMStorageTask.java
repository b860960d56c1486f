/*
 * Clears the shared in-memory map Smart2ProcessController.memoryData. If the source activity has a
 * web view, it then pushes the now-empty map into the page as bizMOB.MStorage on the UI thread. No
 * Response is built and null is always returned.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.JsonUtil;

import java.util.HashMap;

import org.json.JSONException;

public class ClearMStorageTask extends BaseTask {
    private final String logTag = this.toString();

    @Override
    protected Object doInBackground(Object... params) {

        return clearMStorage();
    }

    private Response clearMStorage() {
        final Request r = getRequest();

        try {
            HashMap<String, Object> mMemoryData = Smart2ProcessController.memoryData;

            // The map is shared static state, so this clears it for every user of memoryData, not
            // just this request.
            mMemoryData.clear();

            if (r.getSrcActivity().webView != null) {
                // The JSON is taken here, off the UI thread, and the posted runnable only uses
                // this string.
                final String json = JsonUtil.getMapToJson(mMemoryData).toString();
                if (r.getSrcActivity().webView != null) {
                    r.getSrcActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            r.getSrcActivity().webView.loadUrl("javascript:bizMOB.MStorage = " + json);
                            Logger.d(logTag, "javascript:bizMOB.MStorage = " + json);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.d(logTag, "Clear MSTORAGE");

        return null;
    }
}
