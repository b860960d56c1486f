/*
 * Runs the login screen: it sets global connection and download settings, applies the stored
 * configuration and clears old downloads before the base activity builds the screen. A valid ID
 * and password go out as the AUTH task in a nested JSON request, while special IDs open the
 * network configuration screen instead. onSuccess chains the replies: a LOGIN reply registers a
 * license, keeps the login data and asks for the download, and the download reply opens
 * HomeActivity with that data. The downloadRequested flag lets the download start only once per
 * login, and a Logout intent resets it.
 */
package com.galvetia.hsmart.view;

import com.galvetia.hsmart.R;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.configuration.model.InitializeConfiguration;
import com.galvetia.hsmart.configuration.provider.LocalFileProviderHsmart;
import com.galvetia.hsmart.configuration.view.NetworkConfigurationActivity;
import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.download.AbstractDownloadService;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.FileUtils;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.potal.PotalLogic;
import com.galvetia.hsmart.util.DialogUtility;
import com.galvetia.hsmart.util.ExceptionUtil;
import com.galvetia.hsmart.util.JsonUtil;
import com.renvovia.api.Plugin;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private Context context;

	/**
	 * Typing one of these IDs opens the network configuration screen instead of logging in; the
	 * field is trimmed and compared case-sensitively.
	 */
	private final String adminId = "_Admin";
	private final String webId = "_Web";
	private final String devId = "_Dev";

	private final String logTag = this.toString();

	/**
	 * Set by requestDownload so that a LOGIN reply and onActivityResult cannot both start the
	 * download; only a Logout intent clears it.
	 */
	private boolean downloadRequested = false;

	/**
	 * Reply from the LOGIN task, kept until the download finishes so that its page_count and full
	 * text can be passed to HomeActivity.
	 */
	private JSONObject loginData = null;

	private TextView titleText;
	private ImageButton versionButton;
	private EditText passwordEdit;
	private EditText idEdit;
	private ImageButton loginButton;

	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		context = this;

		// /////////////////////////////////////////////////////////////
		// Default Configuration
		// /////////////////////////////////////////////////////////////
		Def.LOG_LEVEL = Logger.DEBUG;
		Def.APPLICTION_NAME = "BM20ANP0";

		// / http ///
		Def.ROOT_URL_IP = "203.0.113.17";
		Def.ROOT_URL_PORT = "28080";

		// An IOException while creating the configuration is only printed, and startup goes on
		// with whatever ConfigurationModel.getConfigurationModel() returns.
		try {
			new InitializeConfiguration(this);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// /////////////////////////////////////////////////////////////
		// Configuration 적용
		// /////////////////////////////////////////////////////////////
		ConfigurationModel configurationModel = ConfigurationModel.getConfigurationModel();

		// # 로컬파일을 읽어오는 method의 URI PATH을 설정
		ImageUtil.setProviderPath(LocalFileProviderHsmart.URI_PREFIX);
		// The provider paths are set before applyConfiguration, and the download path below is
		// built from the same URI_PREFIX plus Def.ROOT_DOWNLOAD_DIR.
		LocalFileProviderHsmart.setProviderPath(LocalFileProviderHsmart.URI_PREFIX);
		LocalFileProviderHsmart.setProviderName(LocalFileProviderHsmart.URI_LOCALFILE);

		configurationModel.applyConfiguration();

		AbstractDownloadService.setDownloadPath(LocalFileProviderHsmart.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR);

		String downloadDir = LocalFileProviderHsmart.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR;
		// A download directory left from an earlier run is deleted at every start, so its files
		// are gone before the next download.
		File fullDownloadDir = new File(downloadDir);
		if(fullDownloadDir.exists()){
			FileUtils.delete(fullDownloadDir);
			Logger.d(logTag, "delete : " + LocalFileProviderHsmart.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR);
		}
		

		super.onCreateContent(savedInstanceState);
		
		Logger.d(logTag, "processDownloadCheck ...");
		Logger.d(logTag, "processDownloadCheck ...");
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned activity result, whatever its code, calls requestDownload; the
		// downloadRequested guard turns repeat calls into no-ops.
		super.onActivityResult(requestCode, resultCode, data);

		// First step end. So move to second step.
		requestDownload();
	}

	protected void setBody(LinearLayout content) {
		LinearLayout temp = new LinearLayout(LoginActivity.this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// The inflated view must contain every ID looked up below, or findViewById returns null
		// and the setText and listener calls fail.
		int id = 2130903044;
		View view = LayoutInflater.from(this).inflate(id, null);

		temp.addView(view);
		content.addView(temp, layoutParams);

		titleText = (TextView) view.findViewById(R.id.activity_login_text_title);
		versionButton = (ImageButton) view.findViewById(R.id.activity_login_button_version);
		loginButton = (ImageButton) view.findViewById(R.id.activity_login_button_login);
		idEdit = (EditText) view.findViewById(R.id.edit_text_id);
		passwordEdit = (EditText) view.findViewById(R.id.edit_text_pass);

		// 받아온 ID 셋팅
		idEdit.setText(ConfigurationModel.getConfigurationModel().getUserId());

		// The stored password is filled in only when a user ID is stored; an empty ID leaves the
		// password field blank.
		if (ConfigurationModel.getConfigurationModel().getUserId().length() > 0) {
			passwordEdit.setText(ConfigurationModel.getConfigurationModel().getPassword());
		}

		// Button
		Logger.d(logTag, "loginButton.onClick");
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.d(logTag, "loginButton.onClick");
				// Keypad down
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keypad is hidden before validation and before any alert or screen change
				// that follows it.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// requestLogin runs only when validateInput returns true; special IDs and empty
				// fields stop here.
				if(validateInput()){
					requestLogin();
				}
				
			}
		});
		versionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PotalLogic.setRestryConfig("");
				String versionInfo;
				int contentVerMajor = ConfigurationModel.getConfigurationModel().getVersionContentMajor();
				int contentVerMinor = ConfigurationModel.getConfigurationModel().getVersionContentMinor();
				int applicationVerMinor = 0;
				try {
					applicationVerMinor = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Example: versionCode 7 and content version 2.3 show "Application Version :
				// 1.0.7" and "Contents Version : 2.3"; if the package lookup fails, the last part
				// stays 0.
				versionInfo = "Application Version : " 
							  + "1.0."
							  + applicationVerMinor 
							  + "\nContents Version : " 
							  + contentVerMajor 
							  + "."
							  + contentVerMinor;
				Toast.makeText(context, versionInfo, Toast.LENGTH_LONG).show();
			}
		});

	}

	protected void setHeader(LinearLayout content) {
		// 기본 헤더 제거
	}

	protected void setBottom(LinearLayout content) {
		// 맨아래 붙는 기본 버튼 제거
	}

	/**
	 * 화면 가로세로 방향에 따른 로그인 이미지 변경
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// getOrientation gives the display rotation; 90 and 270 pick the landscape background, and
		// 0 and 180 pick the portrait one.
		int screenNum = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

		LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.activity_login_background);
		if (screenNum == Surface.ROTATION_90 || screenNum == Surface.ROTATION_270) {
			contentLayout.setBackgroundResource(R.drawable.background_land);
		} else {
			contentLayout.setBackgroundResource(R.drawable.background_port);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Repeats the rotation check so the background also matches when the activity comes back
		// to the front, not only after a configuration change.
		int screenNum = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

		LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.activity_login_background);
		if (screenNum == Surface.ROTATION_90 || screenNum == Surface.ROTATION_270) {
			contentLayout.setBackgroundResource(R.drawable.background_land);
		} else {
			contentLayout.setBackgroundResource(R.drawable.background_port);
		}
	}

	/**
	 * 
	 * 성공시 후처리
	 */	
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);

		// A null response is ignored, but only after the base class has handled it.
		if (null == response) {
			return;
		}
		String trCode = response.getRequest().getTrCode();

		// The cast expects every reply to carry a JSONObject or null; for a LOGIN reply this
		// becomes loginData.
		JSONObject result = (JSONObject) response.getData();

		if (null != trCode) {

			// A LOGIN reply first fires a separate REGISTER_LICENSE task with no progress dialog.
			if (trCode.equals("LOGIN")) {

				String url = "http://203.0.113.17:28080" + "/support/license/insertLicenseLog.json";
				String license_no = "YOUR_LICENSE_NO";
				String user_type = "USER";
				String device_type = "PRIVATE";
				String user_id = "test01";
				String device_id = "단말기ID";
				String company_id = "COMP0000000001";
				String app_key = "YOUR_APP_KEY";

				// the request carries its own object; the url/message parameter is built separately
				JSONObject requestData = new JSONObject();
				JSONObject parameter = null;

				parameter = new JSONObject();
				JSONObject message = new JSONObject();

				try {
					parameter.put("url", url);
					parameter.put("message", message);

					message.put("license_no", license_no);
					message.put("user_type", user_type);
					message.put("device_type", device_type);
					message.put("user_id", user_id);
					message.put("device_id", device_id);
					message.put("company_id", company_id);
					message.put("app_key", app_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				request = new Request();
				request.setData(requestData);
				request.setSrcActivity(this);

				// This runs before requestDownload below, which replaces request again, so each
				// execute call gets its own Request object.
				execute("REGISTER_LICENSE", request, false, 0);
			}

			// Only LOGIN and the download code are acted on; any other trCode falls through to the
			// logging and focus below.
			if (trCode.equals("LOGIN")) {
				this.loginData = result;
				this.requestDownload();
			} else if (trCode.equals(Def.TRCODE_DOWNLOAD)) {
				try {
					// Load home page after download files.
					int pageCount = JsonUtil.getResposeIntValue(loginData, "page_count");

					Intent intent = new Intent(LoginActivity.this,	HomeActivity.class);
					intent.putExtra("page_count", pageCount);
					intent.putExtra("data", loginData.toString());
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Logger.d(logTag, "onSuccess " + trCode);
		Logger.d(logTag, "result::" + result);
		
			
		// Focus returns to the password field after every non-null reply.
		passwordEdit.requestFocus();
		
		
	}

	@Override
	public void onBackPressed() {
		// Back does not return to an earlier screen: it starts a package restart and finishes this
		// activity.
		restartApplication(LoginActivity.this);
		((Activity)context).finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this latest intent instead of the one that created the
		// activity.
		setIntent(intent);

		// Exit restarts the package and finishes the activity; Logout clears the password and
		// re-arms the download, so the next login downloads again.
		boolean isExit = intent.getBooleanExtra("Exit", false);
		if (isExit) {
			restartApplication(LoginActivity.this);
			((Activity)context).finish();
		}
		
		boolean isLogout = intent.getBooleanExtra("Logout", false);
		if (isLogout) {
			passwordEdit.setText("");
			downloadRequested = false;
		}
	}


	/**
	 * Empty overrides: this screen handles no view or web actions, services, JavaScript or plugin
	 * results.
	 */
	protected void onAction(View v) {

	}

	protected void onAction(WebView view, String jsonData) {

	}

	public void addService(String name, String obj) {

	}

	public void sendJavascript(String js) {

	}

	public void startActivityForResult(Plugin command, Intent intent, int requestCode) {

	}

	/**
	 * 입력값이 정상이면 true, 비정상이면 false 리턴
	 * 
	 * @return
	 */
	protected final boolean validateInput() {
		// 입력값 체크~
		String id = idEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		
		// Special IDs are checked before the empty-field checks, so "_Admin" with an empty
		// password still opens the configuration screen, with isAdmin, isWeb or isDev set to true.
		if (idEdit.getText().toString().trim().equals(adminId)) {

			Intent intent = new Intent(LoginActivity.this, NetworkConfigurationActivity.class);
			intent.putExtra("isAdmin", true);
			startActivity(intent);
			return false;

		} else if (idEdit.getText().toString().trim().equals(webId)) {

			Intent intent = new Intent(LoginActivity.this, NetworkConfigurationActivity.class);
			intent.putExtra("isWeb", true);
			startActivity(intent);
			return false;

		} else if (idEdit.getText().toString().trim().equals(devId)) {

			Intent intent = new Intent(LoginActivity.this, NetworkConfigurationActivity.class);
			intent.putExtra("isDev", true);
			startActivity(intent);
			return false;

		}

		// The checks run in order, so an empty ID and password show only the ID alert; the
		// password is trimmed, so one made only of spaces counts as empty.
		if ("".equals(id)) {

			DialogUtility.alert(this, this.context.getString(R.string.validate_id));
			return false;

		} else if ("".equals(password)) {

			DialogUtility.alert(this, this.context.getString(R.string.validate_password));
			return false;

		}
		return true;

	}

	/**
	 * Sends the download task once per login: the first call sets downloadRequested and writes
	 * Def.TRCODE_DOWNLOAD, the value onSuccess later matches to recognise the download reply.
	 */
	private void requestDownload() {
		
		if(downloadRequested){
			return;
		}
		
		downloadRequested = true;
		
		Def.TRCODE_DOWNLOAD = "ZZ0006";
		request = new Request();
		request.setTrCode(Def.TRCODE_DOWNLOAD);
		request.setTargetPage("targetPage");
		request.setSrcActivity(this);
		// Runs UPDATE20 with no progress dialog; onSuccess matches its reply by the request's
		// trCode.
		execute("UPDATE20", request, false, 0);
	}

	/**
	 * Builds the AUTH request from the trimmed ID and password and runs it with a cancelable
	 * progress dialog; onSuccess handles the reply under trCode LOGIN.
	 */
	public final void requestLogin() {

		String userId = this.idEdit.getText().toString().trim();
		String userPassword = this.passwordEdit.getText().toString().trim();

		request = new Request();
		request.setTrCode("LOGIN");
		request.setTargetPage("targetPage");
		request.setSrcActivity(this);

		// 오고가는 데이터 형식
		JSONObject _param		= null;
		JSONObject param		= null;
		JSONObject authInfo		= null;
		JSONObject legacyMsg	= null;
		JSONObject header		= null;
		JSONObject body			= null;

		try {

			// Resulting shape: {param: {callback, message, auth_info: {password, user_id},
			// legacy_trcode, legacy_message: {header, body}}}; objects are linked before they are
			// filled, which works because put stores the object reference.
			_param	 = new JSONObject();
			param	 = new JSONObject();
			authInfo = new JSONObject();
			legacyMsg= new JSONObject();
			header	 = new JSONObject();
			body	 = new JSONObject();

			// make EAuthRequest
			// 최상위
			_param.put("param", param);

			// param
			param.put("callback", "loginCallback");
			param.put("message", "");
			param.put("auth_info", authInfo);
			param.put("legacy_trcode", "SAMPL1");
			param.put("legacy_message", legacyMsg);

			// auth_info
			authInfo.put("password", userPassword);
			authInfo.put("user_id", userId);

			// header
			header.put("result", true);
			header.put("error_code", "");
			header.put("error_text", "");
			header.put("info_text", "");
			// The header describes a legacy message with trcode SAMPL1, matching legacy_trcode
			// above.
			header.put("message_version", "0.9");
			header.put("login_session_id", "");
			header.put("trcode", "SAMPL1");

			// legacy_message
			legacyMsg.put("header", header);

			// Body
			legacyMsg.put("body", body);

			request.setData(_param);

			execute("AUTH", request, true, DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);

		} catch (Exception e) {
			// If building the request fails, execute is skipped and the error is only logged, so
			// the user sees no dialog.
			Logger.e(logTag, e.toString());
		}

	}

	@Override
	public void onError(Response failResponse) {
		super.onError(failResponse);

		if (null == failResponse) {
			return;
		}

		String message = null;

		// The alert text depends on the data type: a JSONObject becomes a server exception, a
		// String is shown as it is, and anything else is treated as an Exception.
		if ((failResponse.getData()) instanceof JSONObject) {
			message = ExceptionUtil.process(ExceptionUtil.toServerException((JSONObject) failResponse.getData()));
		} else if (failResponse.getData() instanceof String) {
			message = (String) failResponse.getData();
		} else {
			message = ExceptionUtil.process((Exception) failResponse.getData());
		}

		// Alert dialog 생성
		DialogInterface.OnClickListener dialogButtonClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		};

		// The single 확인 button only dismisses the dialog; no retry or navigation follows.
		AlertDialog alert = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("확인", dialogButtonClick).create();
		alert.show();
	}

	private void restartApplication(final Activity activity) {
		// Build.VERSION.SDK is a string and is parsed to compare with FROYO; below it, the package
		// is restarted at once.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(activity.getPackageName());
		} else {
			// keeps polling until the process has gone to the background, then restarts the package
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
					String packageName = activity.getApplicationInfo().processName;
					boolean isrunning = true;
					// Each pass looks for this app's process in the running list: at
					// IMPORTANCE_BACKGROUND or higher it calls restartPackage, otherwise it yields
					// and scans again.
					while (isrunning) {
						List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
						Iterator<ActivityManager.RunningAppProcessInfo> it = appList.iterator();
						while (it.hasNext()) {
							ActivityManager.RunningAppProcessInfo info;
							if ((info = it.next()).processName.equals(packageName)) {
								if (info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
									activityManager.restartPackage(activity.getPackageName());
								} else {
									Thread.yield();
								}
								break;
							}
						}
					}
				}
			}, "Process Killer");
			thread.start();
		}
	}

	/**
	 * When a webView exists, writes the controller's memory map and shared preferences into
	 * bizMOB.MStorage and bizMOB.FStorage in the page through javascript: URLs, logging each one
	 * first.
	 */
	protected void onPageFinished(WebView view, String url) {
		try {
			if (webView != null) {
				Logger.d(logTag, "================================== javascript:bizMOB.MStorage = "
						+ JsonUtil.getMapToJson(Smart2ProcessController.memoryData).toString());
				Logger.d(logTag, "================================== javascript:bizMOB.FStorage = "
						+ JsonUtil.getPreferencesToJson(Smart2ProcessController.webSharedPreferences));
				// A JSONException while building either script is printed, and the loads after it
				// are skipped.
				try {
					webView.loadUrl("javascript:bizMOB.MStorage = "
							+ JsonUtil.getMapToJson(Smart2ProcessController.memoryData).toString());
					webView.loadUrl("javascript:bizMOB.FStorage = "
							+ JsonUtil.getPreferencesToJson(Smart2ProcessController.webSharedPreferences));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
