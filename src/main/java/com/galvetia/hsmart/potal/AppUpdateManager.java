/*
 * Background task that compares the installed app and content versions with the server and applies
 * whatever the server offers. update sends the version message built by makeVersionTR. For an app
 * update it downloads the APK through the controller's IDownload, opens the installer, starts a
 * thread that restarts the package once the app leaves the foreground, and returns null. For a
 * content update it downloads the zip, unpacks it into the content folder and stores the new
 * versions. Progress dialogs are shown by small Runnables posted to the activity's UI thread.
 */
package com.galvetia.hsmart.potal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.download.IDownload;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.FileUtils;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.task.BaseTask;
import com.galvetia.hsmart.util.JsonUtil;
import com.galvetia.hsmart.util.ZIPUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 *   설    명 : 자동 업데이트 Task Class (UPDATE20)
 *   <p> 서버와 버전을 비교(TR ZZ0006)하여 새 컨텐츠가 있으면 다운로드 서비스로 zip 을 받아
 *   컨텐츠 폴더에 풀고 버전을 ConfigurationModel 에 저장한다. 새 앱이 있으면 설치를 준비한다. </p>
 *   <p> 성공 응답은 요청의 trCode 를 그대로 돌려준다 (LoginActivity 가 HomeActivity 를 연다). </p>
 */
public class AppUpdateManager extends BaseTask {

	final String logTag = this.toString();

	@Override
	protected Object doInBackground(Object... params) {
		return update();
	}

	private Response update() {

		Response response = new Response();
		Request request = getRequest();
		// The request must be set before execute; its source activity is used for dialogs, package
		// info and downloads.
		BaseActivity activity = request.getSrcActivity();

		try {
			Logger.d(logTag, "doInBackground");
			// The dialog is posted, not awaited, so the version request may start before the
			// dialog shows.
			activity.runOnUiThread(new UpdateCheckDialogShower(this, activity));

			JSONObject param = new JSONObject();
			param.put("message", makeVersionTR(activity, request.getTrCode()));
			JSONObject data = new JSONObject();
			data.put("param", param);
			// Whatever data the caller put on the request is replaced by this param.message
			// wrapper.
			request.setData(data);

			JSONObject responseJson = sendReq(request);

			// A reply whose result is false is still returned as an error Response that carries
			// the server JSON; nothing is thrown.
			if (!JsonUtil.isResponseResult(responseJson)) {
				response.setError(true);
				response.setData(responseJson);
			} else {
				JSONObject body = responseJson.getJSONObject("body");
				IDownload downloadService = getController().getDownloadService();

				// 새 앱: 설치 준비 후 설치 화면을 띄우고, 앱이 뒤로 가면 프로세스를 다시 시작한다
				if (body.optBoolean(Def.APP_RESULT)) {
					activity.runOnUiThread(new InstallDialogShower(this, activity));
					installApp(downloadService, activity, body);
					new Thread(new ProcessRestarter(this, activity)).start();
					// With null, setResponse is skipped and onPostExecute(Response) receives null.
					return null;
				}

				// 새 컨텐츠
				if (body.optBoolean(Def.CONTENT_RESULT)) {
					// The content branch is reached only when the app flag is false, because the
					// app branch returns first.
					activity.runOnUiThread(new UpdateInitDialogShower(this, activity));
					updateContents(downloadService, activity, body);
				}

				response.setError(false);
				response.setData(responseJson);
			}
		} catch (Exception e) {
			response.setError(true);
			// The exception object itself becomes the response data, so listeners must check its
			// type before reading it as JSON.
			response.setData(e);
			Logger.e(logTag, "response::fail::" + e);
		}

		// Runs after both the error and the success paths, so every returned Response carries the
		// original trCode and request.
		response.setTrCode(request.getTrCode());
		response.setRequest(request);
		setResponse(response);

		return response;
	}

	/**
	 * 버전 확인 TR. 설치된 앱 버전(versionName "major.minor", versionCode = build)을 저장하고
	 * 앱/컨텐츠 버전을 보낸다.
	 */
	public static JSONObject makeVersionTR(BaseActivity activity, String trCode) throws Exception {
		ConfigurationModel config = ConfigurationModel.getConfigurationModel();

		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		// versionName is split on dots: 2.5.1 gives major 2 and minor 5 and drops the rest, and a
		// name without a dot gets minor 0. A non-numeric part throws NumberFormatException to the
		// caller.
		String[] version = info.versionName.split("\\.");
		config.setVersionAppMajor(Integer.parseInt(version[0]));
		config.setVersionAppMinor(version.length > 1 ? Integer.parseInt(version[1]) : 0);
		config.setVersionAppBuild(info.versionCode);

		JSONObject message = JsonUtil.addRequestHeader(null, trCode, "1");
		message = JsonUtil.addRequestBody(message, Def.USER_ID, config.getUserId());
		message = JsonUtil.addRequestBody(message, Def.OS_TYPE, Def.OS_TYPE_NAME);
		message = JsonUtil.addRequestBody(message, Def.APP_MAJOR_VERSION, config.getVersionAppMajor());
		message = JsonUtil.addRequestBody(message, Def.APP_MINOR_VERSION, config.getVersionAppMinor());
		message = JsonUtil.addRequestBody(message, Def.APP_BUILD_VERSION, config.getVersionAppBuild());
		// Content versions are sent as last stored, so after AuthTask's data reset they go out as
		// 0 and 0.
		message = JsonUtil.addRequestBody(message, Def.CONTENT_MAJOR_VERSION, config.getVersionContentMajor());
		message = JsonUtil.addRequestBody(message, Def.CONTENT_MINOR_VERSION, config.getVersionContentMinor());
		return message;
	}

	/**
	 * 컨텐츠 zip 을 받아 컨텐츠 폴더에 풀고 컨텐츠 버전을 저장한다. 메이저 버전이 바뀌면 기존 컨텐츠를 지우고 푼다.
	 */
	public static void updateContents(IDownload downloadService, BaseActivity activity, JSONObject body) throws Exception {
		ConfigurationModel config = ConfigurationModel.getConfigurationModel();
		String fileName = body.optString(Def.CONTENT_MAJOR_FILENAME);
		// A non-empty major file name marks a full content package; otherwise the minor file name
		// is required, and getString throws JSONException if it is missing.
		boolean major = fileName.length() > 0;
		if (!major) {
			fileName = body.getString(Def.CONTENT_MINOR_FILENAME);
		}

		File zip = download(downloadService, activity, fileName, fileName);
		File contents = new File(ImageUtil.ROOT_PATH + ImageUtil.CONTENT_ROOT);
		// Only a major package wipes the folder first; a minor package unzips over the existing
		// files, so it can add or replace files but not remove them.
		if (major && contents.exists()) {
			FileUtils.delete(contents);
		}
		ZIPUtil.decompress(zip, contents);
		zip.delete();

		// Versions are stored only after a successful unzip; if any step above throws, the old
		// versions stay and the next check asks again.
		config.setVersionContentMajor(body.getInt(Def.CONTENT_MAJOR_VERSION));
		config.setVersionContentMinor(body.getInt(Def.CONTENT_MINOR_VERSION));
		Logger.d("AppUpdateManager", "contents updated : " + fileName);
	}

	/**
	 * 새 앱을 받아 설치 화면을 띄운다.
	 */
	public static void installApp(IDownload downloadService, BaseActivity activity, JSONObject body) throws Exception {
		// The APK is saved under a fixed display name, not under its server file name.
		File apk = download(downloadService, activity, body.getString(Def.APP_FILENAME), Def.INSTALL_APP_NAME);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), Def.APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * 업데이트 파일(Def.CONTENT_UPGRADE_URI?file_name=...)을 다운로드 폴더에 displayName 으로 받는다.
	 */
	private static File download(IDownload downloadService, BaseActivity activity, String fileName, String displayName)
			throws Exception {
		JSONObject param = new JSONObject();
		param.put("uri", Def.CONTENT_UPGRADE_URI + "?file_name=" + fileName);
		param.put("display_name", displayName);
		JSONObject data = new JSONObject();
		data.put("param", param);

		Request req = new Request();
		req.setSrcActivity(activity);
		req.setData(data);
		Response res = new Response();
		res.setRequest(req);

		// The saved path is read back from the request after the call; if syncDownload left it
		// null, new File throws NullPointerException.
		downloadService.syncDownload(req, res, true);
		return new File(req.getDownloadFileName());
	}

	/**
	 * Opens dialog DIALOG_ID_PROGRESS_DEFAULT, sets the auto-update check message and keeps the dialog
	 * in activity.dlg. It touches views, so it must run on the UI thread.
	 */
	private static final class UpdateCheckDialogShower implements Runnable {
		final AppUpdateManager manager;
		private final BaseActivity activity;

		UpdateCheckDialogShower(AppUpdateManager manager, BaseActivity activity) {
			this.manager = manager;
			this.activity = activity;
		}

		@Override
		public void run() {
			this.activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);

	        final ProgressDialog dlg = this.activity.getDlg();
	        dlg.setMessage("자동 업데이트\n정보확인중...");
	        this.activity.dlg = dlg;
		}
	}

	/**
	 * Same dialog id as UpdateCheckDialogShower, so only the message text differs: auto-update
	 * initialization.
	 */
	private static final class UpdateInitDialogShower implements Runnable {
		final AppUpdateManager manager;
		private final BaseActivity activity;

		UpdateInitDialogShower(AppUpdateManager manager, BaseActivity activity) {
			this.manager = manager;
			this.activity = activity;
		}

		@Override
		public void run() {
			this.activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);

	        final ProgressDialog dlg = this.activity.getDlg();
	        dlg.setMessage("자동 업데이트\n초기화 중...");
	        this.activity.dlg = dlg;
		}
	}

	/**
	 * Opens dialog DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE with the install preparation message. The
	 * activity must be both an AbstractActivity and a BaseActivity, or a cast throws.
	 */
	private static final class InstallDialogShower implements Runnable {
		final AppUpdateManager manager;
		private final Activity activity;

		InstallDialogShower(AppUpdateManager manager, Activity activity) {
			this.manager = manager;
			this.activity = activity;
		}

		@Override
		public void run() {
	        ((AbstractActivity)this.activity).showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);

	        final ProgressDialog dlg = ((AbstractActivity) this.activity)
					.getDlg();
			dlg.setMessage("프로그램 설치 준비중...");
			((BaseActivity) this.activity).dlg = dlg;
		
			Logger.d(this.manager.logTag, "showDialog" + dlg);
		}
	}

	private static final class ProcessRestarter implements Runnable {
		final AppUpdateManager manager;
		private final Activity activity;

		ProcessRestarter(AppUpdateManager manager, Activity activity) {
			this.manager = manager;
			this.activity = activity;
		}

		@Override
		public void run() {
			ActivityManager am = ((ActivityManager) this.activity
					.getSystemService(Context.ACTIVITY_SERVICE));
			// The process name is compared here, while restartPackage below is given the package
			// name.
			String packageName =  this.activity.getApplicationInfo().processName;

			// Never exits. It rescans processes and checks only the first one named like this app's
			// processName. At IMPORTANCE_BACKGROUND or above it calls restartPackage; otherwise it yields
			// and rescans.
			while (true) {
				final List<ActivityManager.RunningAppProcessInfo> appList = am
						.getRunningAppProcesses();
				for (final ActivityManager.RunningAppProcessInfo appInfo : appList) {
					if (!appInfo.processName.equals(packageName)) {
						continue;
					}

					// Larger importance values mean less important, so this fires once the app's
					// process has dropped to background level or lower.
					if (appInfo.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
						am.restartPackage( this.activity.getPackageName());
					} else {
						Thread.yield();
					}
					// 첫 번째 일치하는 프로세스만 확인한 뒤 목록을 다시 조회
					break;
				}
			}
		}
	}
}
