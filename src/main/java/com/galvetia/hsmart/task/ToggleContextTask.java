/*
 * Posts a toggleContext call on the source activity to the UI thread and returns null at once,
 * without waiting for the toggle to run.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.view.MainActivity;

public class ToggleContextTask extends BaseTask {

    private final String logTag = this.toString();

    @Override
    protected Object doInBackground(Object... params) {

        Logger.d(logTag, "doInBackground");
        final Request request = getRequest();
        Logger.d(logTag, request.getSrcActivity().toString());

        request.getSrcActivity().runOnUiThread(new Runnable() {

            @Override

            public void run() {
                // The cast assumes the source activity is a MainActivity; any other activity
                // throws ClassCastException on the UI thread.
                MainActivity activity = (MainActivity)request.getSrcActivity();

                activity.toggleContext();

            }

        });

        return null;
    }

}
