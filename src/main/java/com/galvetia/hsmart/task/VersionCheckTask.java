/*
 * Runs a version check for a page. It shows a progress dialog, builds a separate request whose
 * message comes from AppUpdateManager.makeVersionTR, sends it with sendReq and inspects the body.
 * An app update takes precedence: when APP_RESULT is true, the install is started and the method
 * returns null without setting a response. Otherwise contents are updated when CONTENT_RESULT is
 * true, and the server JSON becomes the response data. That JSON is returned as error data when
 * JsonUtil.isResponseResult rejects it.
 */
package com.galvetia.hsmart.task;

import android.app.Activity;
import android.app.ProgressDialog;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.download.IDownload;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.potal.AppUpdateManager;
import com.galvetia.hsmart.util.JsonUtil;

import org.json.JSONObject;

/**
 * 페이지의 버전 확인 (VERSION_CHECK).
 * <p> 자동 업데이트(UPDATE20)와 같은 버전 확인 TR(ZZ0006)을 보내고, 새 컨텐츠가 있으면 받아서 풀고,
 * 새 앱이 있으면 설치를 준비한다. 서버 응답은 페이지의 callback 으로 돌아간다. </p>
 */
public class VersionCheckTask extends BaseTask {

    private final String logTag = this.toString();

    /**
     * Used both as the trcode of the version request and as the code passed to makeVersionTR.
     */
    private static final String TRCODE_VERSION_CHECK = "ZZ0006";

    @Override
    protected Object doInBackground(Object... params) {
        return checkVersion();
    }

    private Response checkVersion() {

        Response response = new Response();
        Request request = getRequest();
        BaseActivity activity = request.getSrcActivity();

        try {
            Logger.d(logTag, "doInBackground");
            // The dialog is posted to the UI thread and not awaited, because this method runs in
            // the background.
            activity.runOnUiThread(new CheckingDialogShower(this, activity));

            // 페이지 요청과 별개로 버전 확인 TR 요청을 만든다
            Request versionRequest = new Request();
            versionRequest.setTrCode(TRCODE_VERSION_CHECK);
            JSONObject param = new JSONObject();
            param.put("message", AppUpdateManager.makeVersionTR(activity, TRCODE_VERSION_CHECK));
            JSONObject data = new JSONObject();
            data.put("param", param);
            versionRequest.setData(data);

            JSONObject responseJson = sendReq(versionRequest);

            // A rejected answer is not thrown; it becomes error data, so the page receives the
            // server's own JSON.
            if (!JsonUtil.isResponseResult(responseJson)) {
                response.setError(true);
                response.setData(responseJson);
            } else {
                JSONObject body = responseJson.getJSONObject("body");
                IDownload downloadService = getController().getDownloadService();

                // optBoolean gives false when the key is missing, so a body without either flag
                // just returns the JSON with no update.
                if (body.optBoolean(Def.APP_RESULT)) {
                    activity.runOnUiThread(new InstallPreparingDialogShower(this, activity));
                    AppUpdateManager.installApp(downloadService, activity, body);
                    return null;
                }

                if (body.optBoolean(Def.CONTENT_RESULT)) {
                    activity.runOnUiThread(new InitializingDialogShower(this, activity));
                    // The response is set only after updateContents returns.
                    AppUpdateManager.updateContents(downloadService, activity, body);
                }

                response.setError(false);
                response.setData(responseJson);
            }
        } catch (Exception e) {
            // Any exception, including a missing body, becomes error data holding the exception.
            response.setError(true);
            response.setData(e);
            Logger.e(logTag, "response::fail::" + e);
        }

        response.setRequest(request);
        setResponse(response);

        return response;
    }

    /**
     * Runnable posted to the UI thread that opens a progress dialog and sets its message. The
     * three showers differ only in the dialog id and the message text.
     */
    private static final class CheckingDialogShower implements Runnable {
        CheckingDialogShower(VersionCheckTask owner, BaseActivity activity) {
            this.owner = owner;
            this.activity = activity;
        }

        private final BaseActivity activity;
        final VersionCheckTask owner;

        @Override
        public final void run() {
            activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);
            ProgressDialog dlg = activity.getDlg();
            dlg.setMessage("버전 확인 중 입니다.");
        }
    }

    private static final class InitializingDialogShower implements Runnable {
        InitializingDialogShower(VersionCheckTask owner, BaseActivity activity) {
            this.owner = owner;
            this.activity = activity;
        }

        private final BaseActivity activity;
        final VersionCheckTask owner;

        @Override
        public final void run() {

            activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);
            ProgressDialog dlg = activity.getDlg();
            dlg.setMessage("초기화 중 입니다.");
        }
    }

    private static final class InstallPreparingDialogShower implements Runnable {
        InstallPreparingDialogShower(VersionCheckTask owner, Activity activity) {
            this.owner = owner;
            this.activity = activity;
        }

        private final Activity activity;
        final VersionCheckTask owner;

        @Override
        public final void run() {
            ((AbstractActivity) activity).showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);
            ProgressDialog dlg = ((AbstractActivity) activity).getDlg();
            dlg.setMessage("프로그램 설치 준비중입니다.");
        }
    }
}
