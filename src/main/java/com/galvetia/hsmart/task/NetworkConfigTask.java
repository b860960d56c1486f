/*
 * Opens the network configuration screen in its developer mode from the calling activity and
 * reports only whether starting it threw. Unlike the tasks that send a request first, no server
 * call is made: the activity is started directly inside openNetworkConfiguration, and the Response
 * records the outcome and is stored with setResponse.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.configuration.view.NetworkConfigurationActivity;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

/**
 * 네트워크 설정 페이지를 띄우는 Task
 *
 */
public class NetworkConfigTask extends BaseTask {

    /*************************************************************
     *  Variables
     *************************************************************/
    private final String logTag = this.toString();
    private final String adminSuffix = "_Admin";

    /*************************************************************
     *  Method
     *************************************************************/
	private Response openNetworkConfiguration() {

        /* Set a Response */
        Response response = new Response();

        /* Set a Request */
        Request req = getRequest();

        try {

            Logger.d(logTag, "doInBackground");

            /* Create a Intent */
            Intent networkSettingIntent = new Intent(req.getSrcActivity(), NetworkConfigurationActivity.class);
            // isDev is set to true on every call, so the screen always opens in that mode.
            networkSettingIntent.putExtra("isDev", true);

            /* Show network configuration page */
            req.getSrcActivity().startActivityForResult(networkSettingIntent, 10060);

            // The screen's result comes back to the source activity's onActivityResult under
            // request code 10060; this Response only says the launch did not throw.
            response.setError(false);

        } catch (Exception e) {

            // An exception from building or launching the Intent becomes the Response data.
            response.setError(true);
            response.setData(e);

            Logger.e(logTag, "response::fail::" + e);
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
        return openNetworkConfiguration();
    }

}
