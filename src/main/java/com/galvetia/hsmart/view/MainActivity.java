package com.galvetia.hsmart.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.exception.RequestException;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.StringUtil;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.core.view.BaseWebView;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.interfaces.MemoryInterface;
import com.galvetia.hsmart.interfaces.SqliteInterface;
import com.galvetia.hsmart.plugin.BizmobInterface;
import com.galvetia.hsmart.task.CameraCaptureTask;
import com.galvetia.hsmart.util.ActivityObserver;
import com.galvetia.hsmart.util.ActivityStack;
import com.galvetia.hsmart.util.ExceptionUtil;
import com.galvetia.hsmart.util.JsonUtil;
import com.galvetia.hsmart.wrapper.ImageWrappter;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 웹 화면 액티비티
 * <p> intent의 targetPage를 웹뷰에 띄우고, 페이지의 요청(mcnc://{json})을 Task로 넘긴 뒤 결과를 페이지에 돌려준다. </p>
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	public final String TAG = this.toString();

	protected LinearLayout headerLayout;
	protected LinearLayout headerLeftLayout;
	protected LinearLayout headerTitleLayout;
	protected LinearLayout headerRightLayout;
	protected TextView titleTv;
	protected LinearLayout bottomLayout;
	protected LinearLayout emptyLayout;
	protected FrameLayout bodyFramLayout;
	protected ViewFlipper flipper;
	protected GestureDetector mGestures;
	/** "더보기" 메뉴 (ContextMenuButton 띠) */
	protected LinearLayout contextLayout;

	public boolean isHomeActivity = false;
	protected boolean modal = false;
	/** 카메라/갤러리가 결과를 돌려줄 때까지 기다리는 요청의 결과 (CAMERA_CAPTURE, GET_IMAGE_PICK, GET_MEDIA_PICK) */
	private Response pendingPick;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent.hasExtra("modal")) {
			modal = intent.getBooleanExtra("modal", false);
		}
		// Matched by prefix: values starting with land lock landscape, values starting with
		// portrait lock portrait, and any other value leaves orientation unspecified.
		if (intent.hasExtra("orientation")) {
			String orientation = intent.getStringExtra("orientation");
			if (orientation.startsWith("land")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation.startsWith("portrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
		// Pushed before the base content is built; onDestroy removes it again.
		ActivityStack.pushActivity(this);
		super.onCreateContent(savedInstanceState);
	}

	public boolean isModal() {
		return modal;
	}

	/**
	 * 페이지의 웹뷰를 만든다 (화면에는 붙이지 않는다).
	 */
	protected void init() {
		// Replaces webView on each call, and setBody calls it once. The JavaScript interfaces are
		// added before the first loadUrl, so the first page already sees them under these names.
		webView = new BaseWebView(this);
		webView.setOnTouchListener(this);
		webView.addJavascriptInterface(MemoryInterface.getInstance(), "MemoryInterface");
		webView.addJavascriptInterface(SqliteInterface.getInstance(), "SqliteInterface");
		webView.addJavascriptInterface(new BizmobInterface(this, webView), "BizmobInterface");
	}

	protected void loadUrl(String url) {
		Logger.d(TAG, "loadUrl::" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void setHeader(LinearLayout layout) {
		headerLayout = new LinearLayout(this);
		headerLeftLayout = new LinearLayout(this);
		headerTitleLayout = new LinearLayout(this);
		headerRightLayout = new LinearLayout(this);

		LinearLayout.LayoutParams sideParam = new LinearLayout.LayoutParams(Def.TOP_BUTTON_W, Def.TITLE_H, 0);
		LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(0, Def.TITLE_H, 1);
		headerLayout.addView(headerLeftLayout, sideParam);
		headerLayout.addView(headerTitleLayout, titleParam);
		headerLayout.addView(headerRightLayout, sideParam);
		headerTitleLayout.setOnTouchListener(this);

		titleTv = new TextView(this);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextColor(Def.topTitleColor_02);
		headerTitleLayout.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// 웹 페이지가 자신의 타이틀을 그리므로 기본 헤더는 숨긴다.
		headerLayout.setVisibility(View.GONE);
		layout.addView(headerLayout);
	}

	@Override
	protected void setBody(LinearLayout layout) {
		bodyFramLayout = new FrameLayout(this);
		flipper = new ViewFlipper(this);

		init();
		// The intent's targetPage extra goes through ImageWrappter.getUri to form the URL that is
		// loaded.
		loadUrl(ImageWrappter.getUri(getIntent().getStringExtra("targetPage")));
		flipper.addView(webView);
		bodyFramLayout.addView(flipper);

		layout.addView(bodyFramLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	protected void setBottom(LinearLayout layout) {
		bottomLayout = new LinearLayout(this);
		emptyLayout = new LinearLayout(this);
		// "더보기" 메뉴는 하단에 둔다 (setBody를 바꾸는 HomeActivity도 setBottom은 그대로 쓴다).
		contextLayout = new LinearLayout(this);
		contextLayout.setOrientation(LinearLayout.HORIZONTAL);
		contextLayout.setBackgroundColor(ContextMenuButton.getContextLayoutColor());
		contextLayout.setVisibility(View.GONE);
		layout.addView(contextLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(bottomLayout);
		layout.addView(emptyLayout);
	}

	/**
	 * "더보기" 메뉴를 보이거나 숨긴다.
	 */
	public void toggleContext() {
		if (contextLayout == null) {
			return;
		}
		// Buttons are created on the first toggle only, and later calls just flip visibility.
		// Their tags are task keys, so a tap runs through onClick and onAction(View) into execute.
		if (contextLayout.getChildCount() == 0) {
			ContextMenuButton home = new ContextMenuButton(this);
			home.setText("Home");
			home.setTag("APP_FUNC_GOTO_HOME");
			home.setOnClickListener(this);
			contextLayout.addView(home, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			ContextMenuButton back = new ContextMenuButton(this);
			back.setText("Back");
			back.setTag("APP_FUNC_GOTO_BACK");
			back.setOnClickListener(this);
			contextLayout.addView(back, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		contextLayout.setVisibility(contextLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void onClick(View v) {
		onAction(v);
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (mGestures != null) {
			mGestures.onTouchEvent(event);
		}
		// Returning false leaves every touch to the view's own handling, even when mGestures has
		// also seen it.
		return false;
	}

	/**
	 * 네이티브 버튼: 태그가 Task 키이다.
	 */
	@Override
	protected void onAction(View v) {
		// Views with a non-String tag are ignored; native buttons run their task without a
		// progress dialog.
		if (v.getTag() instanceof String) {
			Request request = new Request();
			request.setSrcActivity(this);
			execute((String) v.getTag(), request, false, 0);
		}
	}

	/**
	 * 페이지 요청: mcnc:// + URL 인코딩된 JSON ({"id", "param", "call_type"})
	 */
	@Override
	protected void onAction(WebView view, String requestURL) {
		Logger.d(TAG, "requestURL::" + requestURL);
		try {
			// Other schemes are only logged, with no error dialog, because RequestException has
			// its own catch.
			if (!requestURL.startsWith("mcnc://")) {
				throw new RequestException("invalidRequestSchema");
			}
			JSONObject requestData = new JSONObject(URLDecoder.decode(requestURL, "utf-8").substring(7));
			JSONObject param = requestData.getJSONObject("param");
			String id = requestData.getString("id");

			// SET_APP returns before this.request is replaced, so it changes nothing here.
			if (id.equals("SET_APP")) {
				return;
			}

			this.request = new Request();
			this.request.setSrcActivity(this);
			this.request.setTargetActivity(MainActivity.class);
			this.request.setCallType(StringUtil.getString(requestData, "call_type"));
			this.request.setTargetPage(StringUtil.getString(param, "target_page"));
			this.request.setData(requestData);
			this.request.setTrCode(StringUtil.getString(param, "trcode"));
			this.request.setRequestWebView(view);

			// GOTO_DOWNLOAD without a method asks the user first; with one it falls through to the
			// plain execute below.
			if (id.equals("GOTO_DOWNLOAD") && !param.has("method")) {
				// 다운로드 방법(SYNC/ASYNC)을 사용자가 고른다.
				runOnUiThread(new DownloadModeRunnable(this, id));
			} else if (id.equals("SHOW_WEB_MODAL") || id.equals("GOTO_WEB_MODAL") || id.equals("GOTO_WEB")
					|| id.equals("RELOAD_WEB") || id.equals("REPLACE_WEB")) {
				// Page navigation shows a cancelable progress dialog, and other ids run without
				// one.
				this.execute(id, this.request, true, DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);
			} else {
				this.execute(id, this.request, false, 0);
			}
		} catch (RequestException e) {
			Logger.e(TAG, e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Response response = new Response();
			response.setData(e.toString());
			this.onError(response);
		}
	}

	@Override
	protected void onPageFinished(WebView view, String url) {
		try {
			// After every page load the shared memory data and web preferences are assigned to
			// bizMOB.MStorage and bizMOB.FStorage, so the page needs a bizMOB object by then.
			view.loadUrl("javascript:bizMOB.MStorage = " + JsonUtil.getMapToJson(Smart2ProcessController.memoryData));
			view.loadUrl("javascript:bizMOB.FStorage = "
					+ JsonUtil.getPreferencesToJson(Smart2ProcessController.webSharedPreferences));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(Response response) {
		hideProgress();
		if (response == null || response.getRequest() == null) {
			return;
		}
		String id = response.getRequest().getID();
		// These reload this web view with the response's target page and call no callback.
		if ("REPLACE_WEB".equals(id) || "RELOAD_WEB".equals(id)) {
			if (response.getTargetPage() != null) {
				loadUrl(ImageWrappter.getUri((String) response.getTargetPage()));
			}
			return;
		}
		if ("CAMERA_CAPTURE".equals(id) || "GET_IMAGE_PICK".equals(id) || "GET_MEDIA_PICK".equals(id)) {
			// 촬영/선택 결과는 onActivityResult에서 페이지로 넘긴다.
			pendingPick = response;
			return;
		}

		// callback은 Task가 정한 것, 없으면 (결과 데이터가 있을 때) 요청의 param.callback
		String callback = response.getCallback();
		Object data = response.getData();
		// The fallback needs non-null data, so a task with no data and no callback of its own
		// notifies nothing; a missing param gives an empty callback, which the check below treats
		// as none.
		if (callback == null && data != null && response.getRequest().getData() instanceof JSONObject) {
			JSONObject param = ((JSONObject) response.getRequest().getData()).optJSONObject("param");
			callback = param == null ? "" : StringUtil.getString(param, "callback");
		}
		if (callback == null || callback.length() == 0 || webView == null) {
			return;
		}
		// Example: a result of /x/a.jpg becomes the JavaScript string "/x/a.jpg", so the call
		// reads cb("/x/a.jpg"). Other values go in through toString unquoted, and an empty string
		// gives cb().
		if (data instanceof String && ((String) data).length() > 0) {
			// 글자 결과(예: 파일 경로)는 자바스크립트 문자열로 넘긴다.
			data = JSONObject.quote((String) data);
		}
		webView.loadUrl("javascript:" + callback + "(" + (data == null ? "" : data.toString()) + ")");
	}

	@Override
	public void onError(Response response) {
		hideProgress();
		if (response == null || isFinishing()) {
			return;
		}
		String message;
		// Data must be a JSONObject server error, a String shown as is, or an Exception.
		if (response.getData() instanceof JSONObject) {
			message = ExceptionUtil.process(ExceptionUtil.toServerException((JSONObject) response.getData()));
		} else if (response.getData() instanceof String) {
			message = (String) response.getData();
		} else {
			message = ExceptionUtil.process((Exception) response.getData());
		}
		// The dialog cannot be cancelled, so only OK closes it, and SessionTimeoutClickListener
		// receives the response.
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, new SessionTimeoutClickListener(this, response))
				.setCancelable(false).create().show();
	}

	/**
	 * 닫힌 화면이 돌려준 결과(action, callback, message)를 페이지의 callback으로 넘긴다.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results end here and never reach the extras branch below. pendingPick
		// is cleared whatever the result, so a cancelled pick is never delivered later.
		if (requestCode == CameraCaptureTask.CAMERA_CAPTURE || requestCode == Def.GALLARY_REQUEST_CODE) {
			// 촬영한 파일 경로(CameraCaptureTask가 만든 결과) 또는 고른 항목의 URI를 요청의 callback으로. 취소면 넘기지 않는다.
			Response pending = pendingPick;
			pendingPick = null;
			if (resultCode == RESULT_OK && pending != null && webView != null) {
				JSONObject param = ((JSONObject) pending.getRequest().getData()).optJSONObject("param");
				// A gallery result sends the picked URI as a quoted string, while a camera result
				// sends the pending response's data as is. The callback comes from the original
				// request's param.
				Object item = requestCode == Def.GALLARY_REQUEST_CODE ? JSONObject.quote(String.valueOf(data.getData()))
						: pending.getData();
				webView.loadUrl("javascript:" + StringUtil.getString(param, "callback") + "(" + item + ")");
			}
			return;
		}
		if (data == null || data.getExtras() == null || webView == null) {
			return;
		}
		Bundle extras = data.getExtras();
		String action = extras.getString("action");
		String callback = extras.getString("callback");
		Logger.i(TAG, "onActivityResult: " + action);
		// Only these three actions are forwarded, and message is inserted as raw JavaScript, so
		// the closing screen must supply it already quoted or as JSON.
		if (callback != null && ("DISMISS_WEB_MODAL".equals(action) || "POP_VIEW".equals(action)
				|| "QR_BAR_CODE".equals(action))) {
			webView.loadUrl("javascript:" + callback + "(" + extras.getString("message") + ")");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityObserver.sessionCheck(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}
}
