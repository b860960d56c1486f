/*
 * Sends the device-registration request built by DeviceRegistActivity and, on a successful reply,
 * records the registration locally and closes the registration screen. activate reads the Request
 * from the task, passes it to sendReq and checks header.result. On success it stores the returned
 * device type and the auth_no taken back out of the request's own param.message.body. A failed
 * reply or any exception is packed into the Response as error data, and that Response is attached
 * with setResponse before it is returned.
 */
package com.galvetia.hsmart.potal;

import android.app.Activity;
import android.widget.Toast;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.task.BaseTask;

import org.json.JSONObject;

/**
 *   설    명 : 단말등록 Task Class
 *
 */
public class ActivationTask extends BaseTask {

    private final String logTag = this.toString();
    private JSONObject response;
    private Activity srcActivity;

    @Override
    protected Object doInBackground(Object... params) {

        return activate();
    }

    /**
     * BackEnd 와 단말등록 TR 송/수신
     * @return
     */
    private Response activate() {

        Response res = new Response();
        Request req = getRequest();

        try {
            Logger.d(logTag, "doInBackground");

            srcActivity = req.getSrcActivity();
            response = sendReq(req);

            // A reply without a header is neither a success nor an error: res is returned with no
            // error flag and no data.
            if (response.has("header")) {
                if (response.getJSONObject("header").getBoolean("result")) {

                    JSONObject jBody = response.getJSONObject("body");
                    String deviceType = jBody.getString("device_type");

                    // The auth number comes from the outgoing request, not the reply, so the
                    // request data must keep the param.message.body.auth_no shape that
                    // DeviceRegistActivity builds.
                    JSONObject jParam = ((JSONObject) req.getData()).getJSONObject("param");
                    String authNo = jParam.getJSONObject("message").getJSONObject("body").getString("auth_no");

                    ConfigurationModel.getConfigurationModel().setStringSharedPreferences("device_type", deviceType);

                    Logger.d(logTag, "response:: " + response);

                    // Any non-empty value here makes PotalLogic.checkRestry report the device as
                    // registered.
                    PotalLogic.setRestryConfig("01234566789");
                    PotalLogic.setRestryCode(authNo);
                    // 인증번호 자체는 로그에 남기지 않음
                    Logger.d(logTag, "Activation Code saved");

                    srcActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(srcActivity,"디바이스 등록 성공",Toast.LENGTH_SHORT).show();
                        }
                    });
                    srcActivity.finish();
                    ((DeviceRegistActivity)srcActivity).finish();
                } else {
                    res.setError(true);
                    // Error data is the whole reply JSONObject, which DeviceRegistActivity.onError
                    // turns into a server-error message.
                    res.setData(response);
                    Logger.e(logTag, "response::fail::" + response);
                }
            }
        } catch(Exception e) {
            res.setError(true);
            res.setData(e);
            Logger.e(logTag, "response::fail::" + e);
        }

        res.setRequest(req);
        setResponse(res);
        
        return res;
    }

}
