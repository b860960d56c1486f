/*
 * Background login task. authenticate first sends an unregistered device to the registration
 * screen when registration mode is on. Otherwise it reads the user id and password from the
 * request's auth_info, collects the device id, phone number and an emulator flag, and sends the
 * login message through sendReq. A successful reply is checked, in order, for remote wipe, login
 * restriction, data reset and a tester-flag change before the credentials are saved and the
 * session timer is set. UI notices run as toast Runnables posted to the activity.
 */
package com.galvetia.hsmart.potal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.FileUtils;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.task.BaseTask;
import com.galvetia.hsmart.util.ActivityObserver;
import com.galvetia.hsmart.util.JsonUtil;

import java.io.File;

import org.json.JSONObject;

/**
 *   설    명 : 로그인(인증) Task Class
 *   <p> LoginActivity.requestLogin 의 auth_info 로 로그인 TR 을 만들어 전송하고,
 *   응답의 데이터 초기화 / 업데이트 권한 변경 / remote wipe / 로그인 제한 플래그를 처리한다. </p>
 *   <p> 단말 등록 모드에서 아직 등록되지 않은 단말은 단말 등록 화면을 먼저 띄운다. </p>
 */
public class AuthTask extends BaseTask {

	private final String logTag = this.toString();

	/** 응답 body 의 플래그 */
	private static final String DATA_INIT = "data_init";
	private static final String LOGIN_RESTRICT = "login_restrict";
	private static final String REGIST_MESSAGE = "단말 등록 후 다시 로그인하세요.";
	private static final String RESTRICT_MESSAGE = "로그인이 제한되었습니다.";

	@Override
	protected Object doInBackground(Object... params) {
		return authenticate();
	}

	private Response authenticate() {

		Response response = new Response();
		Request request = getRequest();
		BaseActivity activity = request.getSrcActivity();

		try {
			Logger.d(logTag, "doInBackground");

			// 단말 등록 모드인데 아직 등록되지 않았으면 등록 화면이 먼저
			if (Def.DEVICE_REGISTRY_MODE && !PotalLogic.checkRestry()) {
				Logger.d(logTag, "device not registered");
				Intent intent = new Intent(activity, DeviceRegistActivity.class);
				intent.putExtra("modal", false);
				activity.startActivity(intent);

				response.setError(true);
				response.setData(REGIST_MESSAGE);
				response.setRequest(request);
				setResponse(response);
				return response;
			}

			// The request data must be a JSONObject whose param holds auth_info (with user_id and
			// password), legacy_trcode and legacy_message; any missing key throws JSONException
			// into the error response.
			JSONObject param = ((JSONObject) request.getData()).getJSONObject("param");
			JSONObject authInfo = param.getJSONObject("auth_info");
			String userId = authInfo.getString("user_id");
			String password = authInfo.getString("password");

			// 단말 정보 (DeviceRegistActivity 와 같은 방식)
			TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// When the telephony device id is null, ANDROID_ID from secure settings is used
			// instead.
			String deviceId = telManager.getDeviceId();
			if (deviceId == null) {
				deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			ConfigurationModel config = ConfigurationModel.getConfigurationModel();
			String phoneNumber = config.getStringSharedPreferences("manual_phone_number");
			// A stored manual number wins; the SIM line number is used only when that preference
			// is absent, and isManual passes which source was used on to makeLoginTR.
			boolean isManual = !ConfigurationModel.PREFERENCE_NOTFOUND.equals(phoneNumber);
			if (!isManual) {
				phoneNumber = telManager.getLine1Number();
			}
			boolean emulatorFlag = Build.MODEL.contains("sdk");

			// 로그인 TR 을 param.message 에 담아 전송 (BaseTask.sendReq 가 param.message 를 보낸다)
			JSONObject message = PotalLogic.makeLoginTR(password, param.getString("legacy_trcode"),
					param.getJSONObject("legacy_message").toString(), userId, Def.OS_TYPE_NAME, isManual, deviceId,
					emulatorFlag, Def.APPLICTION_NAME, phoneNumber);
			// The login message is added into the caller's own param object, so the request's data
			// carries it to sendReq.
			param.put("message", message);

			JSONObject responseJson = sendReq(request);

			if (!JsonUtil.isResponseResult(responseJson)) {
				Logger.d(logTag, "response::result false");
				response.setError(true);
				response.setData(responseJson);
			} else {
				// A reply with no body is treated as having every flag false.
				JSONObject body = responseJson.has("body") ? responseJson.getJSONObject("body") : new JSONObject();

				// remote wipe: 컨텐츠와 접속 설정을 지우고 시작 화면을 다시 띄운다 (LoginTask 와 같음)
				if (body.optBoolean(Def.RES_REMOTE_WIPE)) {
					// The toast is posted first, while deletion and the clearing of settings go on
					// in this thread.
					activity.runOnUiThread(new RemoteWipeToast(this, activity));
					File localfileroot = new File(ImageUtil.ROOT_PATH + ImageUtil.CONTENT_ROOT + "/");
					if (localfileroot.exists()) {
						FileUtils.delete(localfileroot);
					}
					config.setNetwork_accessIP("");
					config.setNetwork_accessPort("");
					config.setServerContextRoot("");
					config.setNetwork_SSL("");
					config.setNetwork_downloadURL("");
					config.setNetwork_downloadPort("");
					config.setNetwork_downloadContext("");
					config.setNetwork_downloadSSL("");
					config.setImageMode(0);
					config.setNetwork_resourceURL("");
					config.setContentsRoot("");
					// Clearing the user id and password means nothing from this login is kept.
					config.setUserId("");
					config.setPassword("");

					Class nextActivity = ((Smart2ProcessController) activity.getController())
							.getActivityClass(Smart2ProcessController.START_ACTIVITY);
					Intent it = new Intent(activity, nextActivity);
					it.putExtra("Exit", true);
					// CLEAR_TOP with SINGLE_TOP reuses a start activity that is already in the
					// stack and removes the activities above it.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(it);
					activity.finish();
					Logger.d(logTag, "remote_wipe finish");
					// With null, the response setters are skipped and onPostExecute gets null for
					// a wipe.
					return null;
				}

				// 로그인 제한
				if (body.optBoolean(LOGIN_RESTRICT)) {
					// Restriction is checked after the wipe and before the credentials are saved,
					// so a restricted attempt stores no user id or password.
					activity.runOnUiThread(new LoginRestrictToast(this, activity));
					response.setError(true);
					response.setData(RESTRICT_MESSAGE);
					response.setRequest(request);
					setResponse(response);
					return response;
				}

				// 데이터 초기화: 받은 컨텐츠를 지우고 컨텐츠 버전을 되돌려 다음 업데이트에서 전체를 받는다
				if (body.optBoolean(DATA_INIT)) {
					// After clearing, the data reset goes on into a normal successful login;
					// zeroing both content versions makes makeVersionTR report 0 and 0.
					activity.runOnUiThread(new DataInitToast(this, activity));
					File contents = new File(ImageUtil.ROOT_PATH + ImageUtil.CONTENT_ROOT + "/");
					if (contents.exists()) {
						FileUtils.delete(contents);
					}
					config.setVersionContentMajor(0);
					config.setVersionContentMinor(0);
				}

				// 업데이트 권한(테스터 여부) 변경
				if (body.has(ConfigurationModel.APP_TESTER)) {
					// A value that is neither a boolean nor the string true or false makes
					// getBoolean throw, which fails the whole login into the error response.
					boolean tester = body.getBoolean(ConfigurationModel.APP_TESTER);
					// The toast shows only when the stored value actually changes, so repeated
					// logins with the same flag stay silent.
					if (tester != config.getBooleanSharedPreferences(ConfigurationModel.APP_TESTER)) {
						config.setBooleanSharedPreferences(ConfigurationModel.APP_TESTER, tester);
						activity.runOnUiThread(new UpdatePermissionToast(this, activity));
					}
				}

				Logger.d(logTag, "onSuccess page_count  " + JsonUtil.getResposeIntValue(responseJson, Def.RES_PAGE_COUNT));

				// Credentials are stored only on this success path, after all the flag handling.
				config.setUserId(userId);
				config.setPassword(password);

				// login 연속모션 startTimer
				ActivityObserver.setTime(1800);

				response.setError(false);
				response.setData(responseJson);
			}

		} catch (Exception e) {
			response.setError(true);
			response.setData(e);
			Logger.e(logTag, "response::fail::" + e);
		}

		// Reached after success, server failure and exceptions; the early returns above skip it.
		response.setTrCode(request.getTrCode());
		response.setRequest(request);
		setResponse(response);

		return response;
	}

	/**
	 * Shows the data-initialization notice as a long toast. Toast must run on the UI thread.
	 */
	private static final class DataInitToast implements Runnable {
		final AuthTask task;
		private final Activity activity;

		DataInitToast(AuthTask task, Activity activity) {
			this.task = task;
			this.activity = activity;
		}

		@Override
		public void run() {
			Toast.makeText(this.activity, "데이터 초기화중입니다.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows a long toast saying the update permission changed and applies after the program restarts.
	 */
	private static final class UpdatePermissionToast implements Runnable {
		final AuthTask task;
		private final Activity activity;

		UpdatePermissionToast(AuthTask task, Activity activity) {
			this.task = task;
			this.activity = activity;
		}

		@Override
		public void run() {
			Toast.makeText(this.activity,
					"업데이트 권한이 변경되었습니다.\n프로그램이 종료후 새로운 권한이 적용됩니다.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the remote wipe notice as a long toast on the given activity.
	 */
	private static final class RemoteWipeToast implements Runnable {
		final AuthTask task;
		private final Activity activity;

		RemoteWipeToast(AuthTask task, Activity activity) {
			this.task = task;
			this.activity = activity;
		}

		@Override
		public void run() {
			Toast.makeText(this.activity, "run remote wipe",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows a long toast saying login is restricted. Toast must run on the UI thread.
	 */
	private static final class LoginRestrictToast implements Runnable {
		final AuthTask task;
		private final Activity activity;

		LoginRestrictToast(AuthTask task, Activity activity) {
			this.task = task;
			this.activity = activity;
		}

		@Override
		public void run() {
			Toast.makeText(this.activity, "로그인이 제한되었습니다.",
					Toast.LENGTH_LONG).show();
		}
	}
}
