/*
 * Shows and edits the app's network settings (main server, update server, push server, log level,
 * image mode, resource URL, device registration) in one form, and saves them into the shared
 * ConfigurationModel. The form starts with the values from the model. A background thread then
 * loads preset entries from "webmode.property" over HTTP into mainList and sends a message to the
 * handler, which adds one header button per entry. The "Current" button reloads the model values,
 * and each template button copies one preset into the form. The save button checks that six fields
 * are not blank, writes every field back to the model, applies it and closes the screen.
 */
package com.galvetia.hsmart.configuration.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.core.view.param.LayoutParam;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.util.DialogUtility;
import com.galvetia.hsmart.util.RUtil;
import com.galvetia.hsmart.view.MainActivity;
import com.galvetia.hsmart.wrapper.ImageWrappter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConfigurationActivity extends MainActivity {

	private final String TAG = this.toString();
	private Context mContext = null;
	private EditText serverIP, serverPort;
	private EditText serverContext;
	private RadioGroup radioGroupServerSSL;
	private RadioButton radioGroupServerSSLTrueButton;
	private RadioButton radioGroupServerSSLFalseButton;
	private EditText updateIP, updatePort;
	private EditText updateContext;
	private RadioGroup radioGroupUpdateSSL;
	private RadioButton radioGroupUpdateSSLTrueButton;
	private RadioButton radioGroupUpdateSSLFalseButton;
	private EditText loglevel, imageMode;
	private EditText resourceURL;
	private EditText pushIP, pushPort;
	private EditText pushContext;
	private RadioGroup radioGroupPushSSL;
	private RadioButton radioGroupPushSSLTrueButton;
	private RadioButton radioGroupPushSSLFalseButton;
	private RadioGroup radioGroupDeviceYN;
	private RadioButton radioGroupDeviceYNTrueButton;
	private RadioButton radioGroupDeviceYNFalseButton;
	private Button backButton = null, saveButton = null;
	private TextView alertMessgeTitle;
	/**
	 * Number of presets parsed by getTemplateReadData. The background thread writes it and the
	 * handler reads it to decide how many template buttons to add.
	 */
	public int intTempletCnt = 0;
	/**
	 * Preset entries of type ConfigurationValues, in file order. It is replaced on each successful
	 * read and indexed by getNetworkConfigutionData.
	 */
	private ArrayList mainList = null;
	/**
	 * Last entry built while parsing. The form-filling code uses its own local variable of the
	 * same name instead.
	 */
	private ConfigurationValues bean = null;
	private LinearLayout headerCategoryLayout = null;

	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		mContext = this;
		super.onCreateContent(savedInstanceState);
	}

	/**
	 * Fetches "webmode.property" through getFileToJson and turns each element of its "properties"
	 * array into a ConfigurationValues added to mainList. It returns how many entries were added,
	 * or 0 when the image mode is not HTTP or nothing was fetched.
	 */
	@SuppressWarnings("null")
	public int getTemplateReadData() {

		JSONArray ja = null;
		JSONObject rootObject = null;
		try {
			// Presets are only read in HTTP image mode. In any other mode mainList is left
			// untouched and no template buttons appear.
			if (Def.IMAGE_MODE == Def.MODE_HTTP) {
				rootObject = getFileToJson(NetworkConfigurationActivity.this, "webmode.property");

				if (null == rootObject) {
					return 0;
				}

				// getJSONArray throws JSONException when the key is missing. The catch below
				// handles it, and ja stays null, so the method returns 0.
				ja = rootObject.getJSONArray("properties"); // 최상위 항목

				// A fresh list for each call, so a repeated read does not keep entries from an
				// earlier one.
				mainList = new ArrayList();
				for (int index = 0; index < ja.length(); index++) {
					JSONObject ctt = ja.getJSONObject(index);

					String str_server_ip = null;
					String str_server_port = null;
					String str_server_context = null;
					Boolean bool_server_ssl = null;
					String str_update_ip = null;
					String str_update_port = null;
					String str_update_context = null;
					Boolean bool_update_ssl = null;
					String str_push_ip = null;
					String str_push_port = null;
					Boolean bool_push_ssl = null;
					String str_set_log_level = null;
					String str_set_content_mode = null;
					Boolean bool_set_device_registry_mode = null;
					String str_web_contents_url = null;

					if (null != ctt) {

						// A new bean for every array element, so entries in mainList never share
						// an object.
						bean = new ConfigurationValues();

						// getString throws JSONException when a key is absent. That ends the loop
						// at this entry, but entries already added stay in mainList and are
						// counted. For example, if the third element lacks "push_port", the method
						// returns 2.
						str_server_ip = ctt.getString("server_ip");
						if (!"".equals(str_server_ip)) {
							bean.serverIp = str_server_ip.toString();
							Logger.d(TAG, "server_ip : " + bean.serverIp);
						} else {
							Logger.d(TAG, "server_ip : value is Null!!");
						}
						str_server_port = ctt.getString("server_port");
						if (!"".equals(str_server_port)) {
							bean.serverPort = str_server_port.toString();
							Logger.d(TAG, "server_port : " + bean.serverPort);
						} else {
							Logger.d(TAG, "server_port : value is Null!!");
						}
						str_server_context = ctt.getString("server_context");
						if (!"".equals(str_server_context)) {
							bean.serverContext = str_server_context.toString();
							Logger.d(TAG, "server_content : " + bean.serverContext);
						} else {
							Logger.d(TAG, "server_content : value is Null!!");
						}
						// getBoolean accepts a JSON boolean or the strings "true"/"false" and
						// throws JSONException for anything else, so a malformed flag stops
						// parsing like a missing key does.
						bool_server_ssl = ctt.getBoolean("server_ssl");
						if (!"".equals(bool_server_ssl)) {
							bean.serverSsl = bool_server_ssl;
							Logger.d(TAG, "server_ssl : " + bean.serverSsl);
						} else {
							Logger.d(TAG, "server_ssl : value is Null!!");
						}
						str_update_ip = ctt.getString("update_ip");
						if (!"".equals(str_update_ip)) {
							bean.downloadIp = str_update_ip.toString();
							Logger.d(TAG, "update_ip : " + bean.downloadIp);
						} else {
							Logger.d(TAG, "update_ip : value is Null!!");
						}
						str_update_port = ctt.getString("update_port");
						if (!"".equals(str_update_port)) {
							bean.downloadPort = str_update_port.toString();
							Logger.d(TAG, "update_port : " + bean.downloadPort);
						} else {
							Logger.d(TAG, "update_port : value is Null!!");
						}
						str_update_context = ctt.getString("update_context");
						if (!"".equals(str_update_context)) {
							bean.downloadContext = str_update_context.toString();
							Logger.d(TAG, "update_context : " + bean.downloadContext);
						} else {
							Logger.d(TAG, "update_context : value is Null!!");
						}
						bool_update_ssl = ctt.getBoolean("update_ssl");
						if (!"".equals(bool_update_ssl)) {
							bean.downloadSsl = bool_update_ssl;
							Logger.d(TAG, "update_ssl : " + bean.downloadSsl);
						} else {
							Logger.d(TAG, "update_ssl : value is Null!!");
						}
						str_push_ip = ctt.getString("push_ip");
						if (!"".equals(str_push_ip)) {
							bean.pushIp = str_push_ip.toString();
							Logger.d(TAG, "push_ip : " + bean.pushIp);
						} else {
							Logger.d(TAG, "push_ip : value is Null!!");
						}
						str_push_port = ctt.getString("push_port");
						if (!"".equals(str_push_port)) {
							bean.pushPort = str_push_port.toString();
							Logger.d(TAG, "push_port : " + bean.pushPort);
						} else {
							Logger.d(TAG, "push_port : value is Null!!");
						}
						bool_push_ssl = ctt.getBoolean("push_ssl");
						if (!"".equals(bool_push_ssl)) {
							bean.pushSsl = bool_push_ssl;
							Logger.d(TAG, "push_ssl : " + bean.pushSsl);
						} else {
							Logger.d(TAG, "push_ssl : value is Null!!");
						}
						str_set_log_level = ctt.getString("log_level");
						if (!"".equals(str_set_log_level)) {
							bean.logLevel = str_set_log_level.toString();
							Logger.d(TAG, "set_log_level : " + bean.logLevel);
						} else {
							Logger.d(TAG, "set_log_level : value is Null!!");
						}
						str_set_content_mode = ctt.getString("contents_mode");
						if (!"".equals(str_set_content_mode)) {
							bean.contentsMode = str_set_content_mode.toString();
							Logger.d(TAG, "set_content_mode : " + bean.contentsMode);
						} else {
							Logger.d(TAG, "set_content_mode : value is Null!!");
						}
						bool_set_device_registry_mode = ctt.getBoolean("device_registry_mode");
						if (!"".equals(bool_set_device_registry_mode)) {
							bean.deviceRegistryMode = bool_set_device_registry_mode;
							Logger.d(TAG, "set_device_registry_mode : " + bean.deviceRegistryMode);
						} else {
							Logger.d(TAG, "set_device_registry_mode : value is Null!!");
						}
						str_web_contents_url = ctt.getString("web_contents_url");
						if (!"".equals(str_web_contents_url)) {
							bean.webContentsUrl = str_web_contents_url.toString();
							Logger.d(TAG, "web_contents_url : " + bean.webContentsUrl);
						} else {
							Logger.d(TAG, "web_contents_url : value is Null!!");
						}
						// Only complete entries reach the list, because any failing key above
						// throws before this line.
						mainList.add(bean);
					}
				}
			} else {
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is the number of entries parsed into mainList. It is 0 when the file could not be
		// read or parsed before that array was found.
		return ja == null ? 0 : mainList.size();
	}

	/**
	 * Performs an HTTP GET of ImageUtil.RESOURCE_URL followed by filename and parses the body as a
	 * JSON object. It returns null when the image mode is not HTTP, when the status is not 200, or
	 * when the request or parsing fails, because the catches below absorb those errors.
	 */
	public JSONObject getFileToJson(Context c, String filename) throws JSONException, IOException {

		JSONObject reobj = null;

		try {
			if (Def.IMAGE_MODE == Def.MODE_HTTP) {
				HttpParams httpParameters = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
				// Connect and read timeouts of 4000 ms each, so an unreachable server gives up
				// within seconds instead of blocking the loader thread indefinitely.
				int timeoutConnection = 4000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 4000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient client = new DefaultHttpClient(httpParameters);
				String url = ImageUtil.RESOURCE_URL + filename;
				HttpGet get = new HttpGet(url);

				Logger.d(TAG, "JSONUTIL: " + get + " , " + url);

				HttpResponse res = client.execute(get);

				// Only a 200 response produces an object. Any other status falls through and
				// leaves reobj null.
				switch (res.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_OK:
					String resultString = EntityUtils.toString(res.getEntity(), "UTF-8");
					reobj = new JSONObject(resultString);
					break;
				}
			}
		} catch (FileNotFoundException ne) {
			String url = ImageWrappter.getUri(filename);
			Logger.d(TAG, "FileNotFoundException : " + url);
		} catch (SocketTimeoutException e) {
			String url = ImageWrappter.getUri(filename);
			Logger.d(TAG, "Can't Connect : " + url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reobj;
	}

	/**
	 * Inflates the "configuration_setting" layout, looks up every input by resource name, then
	 * fills them from the current model.
	 */
	@Override
	protected void setBody(LinearLayout body) {
		mContext = this;

		try {
			LinearLayout dbBodyLayout = new LinearLayout(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			LayoutInflater inflater = LayoutInflater.from(this);
			// RUtil resolves layout and id names at run time. A layout without one of these names
			// leads to an exception, which the catch below reports in a dialog.
			View rootView = inflater.inflate(RUtil.getLayoutR(mContext, "configuration_setting"), null);

			dbBodyLayout.addView(rootView);
			body.addView(dbBodyLayout, param);
			serverIP = (EditText) rootView.findViewById(RUtil
					.getIdR(mContext, "id_configuration_Network_AccessIPEditText"));
			serverPort = (EditText) rootView.findViewById(RUtil.getIdR(mContext,
					"id_configuration_Network_AccessPortEditText"));
			serverContext = (EditText) rootView.findViewById(RUtil.getIdR(mContext,
					"id_configuration_contextRootEditText"));
			radioGroupServerSSL = (RadioGroup) rootView.findViewById(RUtil.getIdR(mContext, "radioGroupServerSSL"));
			radioGroupServerSSLTrueButton = (RadioButton) rootView.findViewById(RUtil.getIdR(mContext,
					"radioServerSSLTrue"));
			radioGroupServerSSLFalseButton = (RadioButton) rootView.findViewById(RUtil.getIdR(mContext,
					"radioServerSSLFalse"));
			updateIP = (EditText) rootView.findViewById(RUtil.getIdR(mContext,
					"id_configuration_Network_downloadURLEditText"));
			updatePort = (EditText) rootView.findViewById(RUtil.getIdR(mContext,
					"id_configuration_Network_downloadPortEditText"));
			updateContext = (EditText) rootView.findViewById(RUtil.getIdR(mContext,
					"id_configuration_Network_downloadContextEditText"));
			radioGroupUpdateSSL = (RadioGroup) rootView.findViewById(RUtil.getIdR(mContext, "radioGroupUpgradeSSL"));
			radioGroupUpdateSSLTrueButton = (RadioButton) rootView
					.findViewById(RUtil.getIdR(mContext, "radioUpdateSSLTrue"));
			radioGroupUpdateSSLFalseButton = (RadioButton) rootView.findViewById(RUtil.getIdR(mContext,
					"radioUpdateSSLFalse"));
			loglevel = (EditText) rootView.findViewById(RUtil.getIdR(mContext,
					"id_configuration_Network_loglevelEditText"));
			imageMode = (EditText) rootView
					.findViewById(RUtil.getIdR(mContext, "id_configuration_imageModeEditText"));
			resourceURL = (EditText) rootView.findViewById(RUtil.getIdR(mContext,
					"id_configuration_Network_resourceUrlEditText"));
			pushIP = (EditText) rootView.findViewById(RUtil.getIdR(mContext, "id_configuration_Push_AccessIPEditText"));
			pushPort = (EditText) rootView.findViewById(RUtil.getIdR(mContext,
					"id_configuration_Push_AccessPortEditText"));
			pushContext = (EditText) rootView.findViewById(RUtil.getIdR(mContext,
					"id_configuration_Push_AccessContextEditText"));
			radioGroupPushSSL = (RadioGroup) rootView.findViewById(RUtil.getIdR(mContext, "radioGroupUpgradeSSL"));
			radioGroupPushSSLTrueButton = (RadioButton) rootView
					.findViewById(RUtil.getIdR(mContext, "radioPushSSLTrue"));
			radioGroupPushSSLFalseButton = (RadioButton) rootView
					.findViewById(RUtil.getIdR(mContext, "radioPushSSLFalse"));
			radioGroupDeviceYN = (RadioGroup) rootView.findViewById(RUtil.getIdR(mContext, "radioGroupUpgradeSSL"));
			radioGroupDeviceYNTrueButton = (RadioButton) rootView.findViewById(RUtil.getIdR(mContext,
					"radioDeviceRegTrue"));
			radioGroupDeviceYNFalseButton = (RadioButton) rootView.findViewById(RUtil.getIdR(mContext,
					"radioDeviceRegFalse"));
			alertMessgeTitle = (TextView) rootView.findViewById(RUtil.getIdR(mContext,
					"id_configuration_Network_AlertMessageTextView"));
			// Warning shown above the form that changing these values may break network access.
			alertMessgeTitle.setText("수정 할 경우 네트워크 접속이   원활하지 않을 수 있습니다.");
			// Runs only after every view lookup above has succeeded, because it writes into all of
			// those fields.
			getCurrentNetworkConfiguration();

		} catch (Exception e) {
			DialogUtility.alert(mContext, "새로운 환경설정이 적용 되었습니다. configuration_setting xml을 복사하세요.");
		}
	}

	@Override
	protected void setBottom(LinearLayout bottom) {

	}

	/**
	 * Builds two header rows. The first holds a cancel button, the title and a save button. The
	 * second holds the "Current" button, and template buttons are added to it later by the
	 * handler.
	 */
	@Override
	protected void setHeader(LinearLayout header) {

		LinearLayout headerParentLayout = new LinearLayout(this);
		LinearLayout.LayoutParams viewParamLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerParentLayout.setOrientation(LinearLayout.VERTICAL);

		headerLayout = new LinearLayout(this);

		LinearLayout.LayoutParams paramFL = new LinearLayout.LayoutParams(Def.TOP_BUTTON_W, Def.TITLE_H, 0.0F);
		LinearLayout.LayoutParams paramFL2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Def.TITLE_H, 1.0F);
		Logger.d(TAG, "headerLayout : " + headerLayout);

		this.headerLeftLayout = new LinearLayout(this);
		this.headerTitleLayout = new LinearLayout(this);
		this.headerRightLayout = new LinearLayout(this);

		this.headerLayout.addView(this.headerLeftLayout, paramFL);
		this.headerLayout.addView(this.headerTitleLayout, paramFL2);
		this.headerLayout.addView(this.headerRightLayout, paramFL);
		this.headerTitleLayout.setOnTouchListener(this);

		// ini. header bg
		this.headerLayout.setBackgroundColor(Color.rgb(150, 150, 150));

		this.backButton = new Button(this);
		backButton.setText("취소");
		backButton.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams backLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		backLParam.setMargins(0, 5, 0, 0);
		headerLeftLayout.addView(backButton, backLParam);
		this.headerLeftLayout.setGravity(Gravity.LEFT);

		// Cancel closes the screen with RESULT_OK, the same result code as a save, but writes
		// nothing to the model.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		this.titleTv = new TextView(this);
		this.titleTv.setGravity(Gravity.CENTER);
		this.headerTitleLayout.removeAllViews();
		this.titleTv.setText("NetWork 설정");
		// The title size is in sp, so it follows the user's font scale.
		this.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Def.top_DipFontSize);
		this.titleTv.setTextColor(Def.topTitleColor_02);

		headerTitleLayout.addView(this.titleTv, LayoutParam.FF);
		this.saveButton = new Button(this);
		saveButton.setText("저장");
		saveButton.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams saveLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		saveLParam.setMargins(0, 5, 0, 0);
		headerRightLayout.addView(saveButton, saveLParam);
		this.headerRightLayout.setGravity(Gravity.RIGHT);

		// Save stops at the first blank field, after trimming, and shows a validation dialog.
		// networkConfigutionSave runs only when all six fields have text.
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				boolean isValid = true;
				int idx = 0;
				// Only these six fields are required to be non-blank. Context roots, log level,
				// image mode and resource URL may be empty.
				for (EditText value : new EditText[] { serverIP, serverPort, updateIP, updatePort, pushIP, pushPort }) {
					if ("".equals(value.getText().toString().trim())) {
						isValid = false;
						alert(mContext, mContext.getString(RUtil.getStringR(mContext, "app_validation_check_message")));
						break;
					}
					if (idx == 0 && !checkIPformat(value.getText().toString().trim())) { // IP
						isValid = false;
						alert(mContext, mContext.getString(RUtil.getStringR(mContext, "app_validation_check_message")));
						break;
					}
					idx++;
				}
				if (isValid)
					networkConfigutionSave();
			}
		});

		headerParentLayout.addView(headerLayout, viewParamLL);

		// Row of preset buttons. The tag on each button selects what btnClicked loads.
		headerCategoryLayout = new LinearLayout(this);
		headerCategoryLayout.setOrientation(LinearLayout.HORIZONTAL);
		final LinearLayout.LayoutParams button_parm = new LinearLayout.LayoutParams(Def.TOP_BUTTON_W, Def.TITLE_H);
		button_parm.gravity = Gravity.CENTER_VERTICAL;
		button_parm.setMargins(0, 5, 0, 0);
		headerCategoryLayout.setBackgroundColor(Color.rgb(200, 200, 200));

		Button currentButton = new Button(this);
		currentButton.setHeight(50);
		currentButton.setWidth(70);
		// Tag 0 means "reload from the model" in btnClicked.
		currentButton.setTag(0);
		currentButton.setText("Current");
		currentButton.setOnClickListener(btnClicked);
		headerCategoryLayout.addView(currentButton, button_parm);

		Logger.d(TAG, "[setHeader]intTempletCnt : " + intTempletCnt);
		// 템플릿 버튼은 잠시 후 핸들러에서 추가
		new Thread(new Runnable() {

			public void run() {
				try {
					// Waits 500 ms before fetching. An interruption is ignored and the fetch goes
					// ahead anyway.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				// mainList is filled inside getTemplateReadData before the count is stored and the
				// message sent, so the list is populated before any template button exists.
				intTempletCnt = getTemplateReadData();
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		}).start();

		headerParentLayout.addView(headerCategoryLayout);
		header.addView(headerParentLayout, viewParamLL);
	}

	/*
	 * checkIPformat IP 형식 체크 (현재 항상 통과)
	 * 
	 * @param String : 대상 값
	 */
	public static boolean checkIPformat(String url) {
		boolean bStatus = true;

		return bStatus;
	}

	/**
	 * Created when the activity is constructed, so its messages are handled on that thread's
	 * looper, where views may be changed. It adds intTempletCnt template buttons after the
	 * "Current" button.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			LinearLayout.LayoutParams button_parm = new LinearLayout.LayoutParams(Def.TOP_BUTTON_W, Def.TITLE_H);
			button_parm.gravity = Gravity.CENTER_VERTICAL;
			button_parm.setMargins(0, 5, 0, 0);

			Logger.d(TAG, "intTempletCnt : " + intTempletCnt);
			// The array is one longer than the count so that button index equals its tag and
			// label. With 2 presets, indices 1 and 2 become "템플릿(1)" and "템플릿(2)", and index 0
			// stays unused.
			Button[] templateButtons = new Button[intTempletCnt + 1];
			for (int i = 1; i < templateButtons.length; i++) {
				templateButtons[i] = new Button(mContext);
				templateButtons[i].setHeight(50);
				templateButtons[i].setWidth(70);
				templateButtons[i].setTag(i);
				templateButtons[i].setText("템플릿(" + i + ")");
				templateButtons[i].setOnClickListener(btnClicked);
				headerCategoryLayout.addView(templateButtons[i], button_parm);
			}

		}
	};

	/**
	 * Shared click handler for the category buttons. It reads the button tag as an integer and
	 * fills the form from either the model or a preset.
	 */
	View.OnClickListener btnClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag == null) {
				return;
			}
			int menuIdx = -1;
			try {
				menuIdx = Integer.parseInt(tag.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Tag 0 reloads the model, and tags 1 to 3 load presets 0 to 2. Higher tags, and the
			// -1 left by a tag that is not a number, match no case and do nothing.
			switch (menuIdx) {
			case 0:
				getCurrentNetworkConfiguration();
				break;
			case 1:
				getNetworkConfigutionData(0);
				break;

			case 2:
				getNetworkConfigutionData(1);
				break;
			case 3:
				getNetworkConfigutionData(2);
				break;

			}

		}

	};

	@Override
	public void onSuccess(Response response) {

	}

	@Override
	public void onError(Response response) {

	}

	@Override
	protected void onAction(View v) {

	}

	@Override
	protected void onAction(WebView webView, String method) {

	}

	@Override
	protected void onPageFinished(WebView webView, String method) {

	}

	/**
	 * Copies every value from the ConfigurationModel singleton into the form. This is how the
	 * screen opens and what the "Current" button restores.
	 */
	public void getCurrentNetworkConfiguration() {

		ConfigurationModel model = ConfigurationModel.getConfigurationModel();

		serverIP.setText(model.getNetwork_accessIP());
		serverPort.setText(model.getNetwork_accessPort());

		serverContext.setText(model.getServerContextRoot());

		// The string flag counts as true only when it reads "true" in any letter case. Both radio
		// buttons are set explicitly, so the pair never keeps a stale state from an earlier fill.
		if ("true".equalsIgnoreCase(model.getNetwork_SSL().toLowerCase().toString())) {
			radioGroupServerSSLTrueButton.setChecked(true);
			radioGroupServerSSLFalseButton.setChecked(false);
		} else {
			radioGroupServerSSLFalseButton.setChecked(true);
			radioGroupServerSSLTrueButton.setChecked(false);
		}
		updateIP.setText(model.getUpdateIp());
		updatePort.setText(model.getUpdatePort());

		updateContext.setText(model.getUpdateContext());
		if ("true".equalsIgnoreCase(model.getUpdateSsl().toLowerCase().toString())) {
			radioGroupUpdateSSLTrueButton.setChecked(true);
			radioGroupUpdateSSLFalseButton.setChecked(false);
		} else {
			radioGroupUpdateSSLFalseButton.setChecked(true);
			radioGroupUpdateSSLTrueButton.setChecked(false);
		}

		// The log level is an int in the model and is shown as its decimal text.
		loglevel.setText(String.valueOf(model.getLogLevel()));
		String imageModeText;
		// The image mode is shown as text, and any mode other than local, asset or web shows as
		// external.
		if (model.getImageMode() == Def.MODE_LOCAL) {
			imageModeText = "local";
		} else if (model.getImageMode() == Def.MODE_ASSET) {
			imageModeText = "asset";
		} else if (model.getImageMode() == Def.MODE_HTTP) {
			imageModeText = "web";
		} else {
			imageModeText = "external";
		}
		imageMode.setText(imageModeText);
		resourceURL.setText(model.getNetwork_resourceURL());
		pushIP.setText(model.getPushIp());
		pushPort.setText(model.getPushPort());
		pushContext.setText(model.getPushContext());

		if ("true".equalsIgnoreCase(model.getPushSsl().toLowerCase().toString())) {
			radioGroupPushSSLTrueButton.setChecked(true);
			radioGroupPushSSLFalseButton.setChecked(false);
		} else {
			radioGroupPushSSLFalseButton.setChecked(true);
			radioGroupPushSSLTrueButton.setChecked(false);
		}

		if ("true".equalsIgnoreCase(model.getDeviceRegistyMode().toLowerCase().toString())) {
			radioGroupDeviceYNTrueButton.setChecked(true);
			radioGroupDeviceYNFalseButton.setChecked(false);
		} else {
			radioGroupDeviceYNFalseButton.setChecked(true);
			radioGroupDeviceYNTrueButton.setChecked(false);
		}

	}

	/**
	 * Copies preset idx from mainList into the form. Template button i calls this with i - 1, and
	 * it exists only when i is at most the number of presets read, so idx stays within the list.
	 */
	public void getNetworkConfigutionData(int idx) {

		if (mainList.size() == 0)
			return;
		ConfigurationValues bean = (ConfigurationValues) mainList.get(idx);

		if (null != bean) {
			serverIP.setText(bean.serverIp);
			serverPort.setText(bean.serverPort);

			serverContext.setText(bean.serverContext);
			// The Boolean's string form is "true" or "false", so this matches exactly when the
			// preset flag is true.
			if ("true".equals(bean.serverSsl.toString().toLowerCase())) {
				radioGroupServerSSLTrueButton.setChecked(true);
				radioGroupServerSSLFalseButton.setChecked(false);
			} else {
				radioGroupServerSSLFalseButton.setChecked(true);
				radioGroupServerSSLTrueButton.setChecked(false);
			}
			updateIP.setText(bean.downloadIp);
			updatePort.setText(bean.downloadPort);

			updateContext.setText(bean.downloadContext);
			if ("true".equals(bean.downloadSsl.toString().toLowerCase())) {
				radioGroupUpdateSSLTrueButton.setChecked(true);
				radioGroupUpdateSSLFalseButton.setChecked(false);
			} else {
				radioGroupUpdateSSLFalseButton.setChecked(true);
				radioGroupUpdateSSLTrueButton.setChecked(false);
			}

			loglevel.setText(bean.logLevel);
			// The preset's contents_mode text goes in unchanged. On save it is mapped to a mode
			// number, and unknown text becomes MODE_LOCAL.
			imageMode.setText(bean.contentsMode);
			resourceURL.setText(bean.webContentsUrl);
			pushIP.setText(bean.pushIp);
			pushPort.setText(bean.pushPort);
			pushContext.setText(bean.pushContext);

			if ("true".equals(bean.pushSsl.toString().toLowerCase())) {
				radioGroupPushSSLTrueButton.setChecked(true);
				radioGroupPushSSLFalseButton.setChecked(false);
			} else {
				radioGroupPushSSLFalseButton.setChecked(true);
				radioGroupPushSSLTrueButton.setChecked(false);
			}

			if ("true".equals(bean.deviceRegistryMode.toString().toLowerCase())) {
				radioGroupDeviceYNTrueButton.setChecked(true);
				radioGroupDeviceYNFalseButton.setChecked(false);
			} else {
				radioGroupDeviceYNFalseButton.setChecked(true);
				radioGroupDeviceYNTrueButton.setChecked(false);
			}
		}

	}

	/**
	 * Writes every form value, trimmed, into the model, marks it as a developer setting, applies
	 * it, shows a toast and closes with RESULT_OK.
	 */
	public void networkConfigutionSave() {

		ConfigurationModel model = null;
		model = ConfigurationModel.getConfigurationModel();
		model.setNetwork_accessIP(serverIP.getText().toString().trim());
		model.setNetwork_accessPort(serverPort.getText().toString().trim());
		model.setServerContextRoot(serverContext.getText().toString().trim());
		// The radio state is saved as "true" or "false", which getCurrentNetworkConfiguration
		// reads back case-insensitively.
		model.setNetwork_SSL(String.valueOf(radioGroupServerSSLTrueButton.isChecked()));
		// The download address, port, context and SSL are taken from the main server fields, not
		// from the update fields, which are stored separately below.
		model.setNetwork_downloadURL(serverIP.getText().toString().trim());
		model.setNetwork_downloadPort(serverPort.getText().toString().trim());
		model.setNetwork_downloadContext(serverContext.getText().toString().trim());
		model.setNetwork_downloadSSL(String.valueOf(radioGroupServerSSLTrueButton.isChecked()));
		model.setUpdateIp(updateIP.getText().toString().trim());
		model.setUpdatePort(updatePort.getText().toString().trim());
		model.setUpdateContext(updateContext.getText().toString().trim());
		model.setUpdateSsl(String.valueOf(radioGroupUpdateSSLTrueButton.isChecked()));
		// Empty or non-numeric text keeps the stored log level.
		try {
			model.setLogLevel(Integer.parseInt(loglevel.getText().toString().trim()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		String imageModeText = imageMode.getText().toString().trim();

		// This is the reverse of the mapping in getCurrentNetworkConfiguration, and any other
		// text, including empty, becomes MODE_LOCAL. A model mode other than local, asset or web
		// is shown as "external" and saved back as MODE_EXTERNAL.
		int mode;
		if (imageModeText.equalsIgnoreCase("web")) {
			mode = Def.MODE_HTTP;
		} else if (imageModeText.equalsIgnoreCase("asset")) {
			mode = Def.MODE_ASSET;
		} else if (imageModeText.equalsIgnoreCase("external")) {
			mode = Def.MODE_EXTERNAL;
		} else {
			mode = Def.MODE_LOCAL;
		}

		model.setImageMode(mode);
		model.setNetwork_resourceURL(resourceURL.getText().toString().trim());
		model.setPushIp(pushIP.getText().toString().trim());
		model.setPushPort(pushPort.getText().toString().trim());
		model.setPushContext(pushContext.getText().toString().trim());
		model.setPushSsl(String.valueOf(radioGroupPushSSLTrueButton.isChecked()));
		model.setDeviceRegistyMode(String.valueOf(radioGroupDeviceYNTrueButton.isChecked()));
		// The model is flagged before applyConfiguration runs, so the apply step sees it.
		model.setDevSetting(true);

		// Applied before finish, so the values are in effect when control returns to the calling
		// screen.
		model.applyConfiguration();
		Toast.makeText(this, getString(RUtil.getStringR(mContext, "configuration_save")), Toast.LENGTH_LONG).show();

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Modal message with a single neutral OK button that only closes the dialog.
	 */
	public void alert(final Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setNeutralButton(context.getString(RUtil.getStringR(mContext, "app_common_ok")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Replacing the stored intent means later getIntent calls return this new intent, not the one
	 * that first started the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
