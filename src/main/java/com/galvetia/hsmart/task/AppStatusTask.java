/*
 * Checks, for each package name listed in the request's "param.app_id" array, whether it appears
 * among the installed applications and among the running process names. The answer is built as
 * {"result": [...]}, with one object per requested id carrying "app_id", "install" and "bRunning".
 * It goes into a Response together with the request's callback. Any exception turns the Response
 * into an error whose data is the exception itself. The Response is both stored through
 * setResponse and returned.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStatusTask extends BaseTask {
    private final String logTag = this.toString();

    @Override
    protected Object doInBackground(Object... params) {
        return queryAppStatus();
    }

    private Response queryAppStatus() {
        Response response = new Response();
        Request r = getRequest();
        JSONObject requestObj = (JSONObject) r.getData();
        String callback = "";
        JSONArray app_id = new JSONArray();
        JSONObject resultTemp = new JSONObject();
        JSONArray resultData = new JSONArray();

        try {
            // The array is attached before it is filled; entries added later in the loop still
            // appear because the same array object is held.
            resultTemp.put("result", resultData);
            JSONObject param = requestObj.getJSONObject("param");

            // A missing "callback" leaves it as "", and a missing "app_id" leaves an empty array,
            // so the result is {"result": []} with no error.
            if (param.has("callback"))
                callback = param.getString("callback");

            if (param.has("app_id"))
                app_id = param.getJSONArray("app_id");

            Activity activity = r.getSrcActivity();
            PackageManager packageManager = activity.getPackageManager();
            List<ApplicationInfo> packageInfoList = packageManager.getInstalledApplications(0);
            ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
            boolean bInstall = false;
            boolean bRunning = false;

            // Each requested id is matched separately, so a duplicate id yields a duplicate entry
            // in the result.
            for (int appIdx = 0; appIdx < app_id.length(); appIdx++) {

                for (ApplicationInfo packageInfo : packageInfoList) {

                    // Install and the running check below both need the exact name.
                    if (packageInfo.packageName.equals(app_id.getString(appIdx))) {

                        bInstall = true;
                        break;
                    }
                }

                for (RunningAppProcessInfo procInfo : procList) {

                    // Matching uses the process name, so only a process whose name equals the
                    // package name exactly counts as running.
                    if (procInfo.processName.equals(app_id.getString(appIdx))) {

                        bRunning = true;
                        break;
                    }
                }

                JSONObject temp = new JSONObject();

                temp.put("app_id", app_id.getString(appIdx));
                temp.put("install", bInstall);
                temp.put("bRunning", bRunning);

                resultData.put(temp);

                // The flags are declared outside the loop, so without this reset a true from one
                // id would carry over to every later id.
                bInstall = false;
                bRunning = false;
            }

            response.setData(resultTemp);
            response.setCallback(callback);
            response.setError(false);

        } catch (Exception e) {
            e.printStackTrace();
            response.setError(true);
            response.setData(e);
        }

        response.setRequest(r);
        setResponse(response);

        return response;
    }
}
