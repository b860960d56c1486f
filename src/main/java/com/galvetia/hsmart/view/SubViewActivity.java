package com.galvetia.hsmart.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.exception.RequestException;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.StringUtil;
import com.galvetia.hsmart.core.view.param.LayoutParam;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.wrapper.ImageWrappter;

import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 서브 액티비티
 *
 */
public class SubViewActivity extends MainActivity {

	final String sourcePageKey = "sourcePage";

	/**
	 * Used both as the Intent extra key and as the key inside a web request's param object.
	 */
	final String targetPageKey = "target_page";
	final String logTag = this.toString();

	/**
	 * These fields are filled by setHeader from Intent extras and read later by setBody and
	 * buildButtonLayout.
	 */
	String targetPage = "";
	String title = "";
	String callback = "";
	JSONArray buttons = null;
	int width = 0;
	int height = 0;
	JSONObject data = null;

	@Override
	public void onBackPressed() {
		// A non-modal screen is closed by executing request id "2"; a modal one lets the page
		// handle cancelling by calling its appcallCancel function.
		if (!this.modal) {
			// 창닫기
			Request request = new Request();
			request.setSrcActivity(this);
			try {
				this.execute("2", request, false, 0);
			} catch (Exception e) {
				Logger.e(logTag, e.toString());
				e.printStackTrace();
			}
		} else {
			// 팝업창
			if (this.webView != null) {
				String url = "javascript:appcallCancel()";
				this.webView.loadUrl(url);
			}
		}
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
	}

	/**
	 * Expects buttons to be an array of rows, each row an array of objects with button_text,
	 * action, action_type and image_name. For example [[b1,b2],[b3]] gives two centered horizontal
	 * rows, the first with two buttons and the second with one, stacked vertically.
	 */
	private LinearLayout buildButtonLayout() {
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);

		try {
			// The try wraps the whole loop, so a bad entry stops building but rows already added
			// are kept and the layout is still returned.
			for (int i = 0; i < this.buttons.length(); i++) {
				LinearLayout rowLayout = new LinearLayout(this);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setGravity(Gravity.CENTER);

				JSONArray row = buttons.getJSONArray(i);

				for (int j = 0; j < row.length(); j++) {
					JSONObject buttonInfo = (JSONObject) row.get(j);

					Button button = new Button(this);
					button.setText(buttonInfo.getString("button_text"));
					// tag keys are resource ids for the action and the action type
					button.setTag(2131427340, buttonInfo.getString("action"));
					button.setTag(2131427341, buttonInfo.getString("action_type"));
					button.setOnClickListener(this);
					// An empty image_name keeps the default button background.
					if (buttonInfo.getString("image_name").length() > 0) {
						button.setBackgroundDrawable(ImageWrappter.getDrawable(buttonInfo.getString("image_name"), this));
					}
					rowLayout.addView(button, buttonParam);
					Logger.d(logTag, buttonInfo.toString());
				}


				buttonLayout.addView(rowLayout, rowParam);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return buttonLayout;

	}

	/**
	 * Only the "jscall" action type does anything: an action of "doSave" loads
	 * "javascript:doSave()" into the web view.
	 */
	@Override
	protected void onAction(View aView) {

		try {

			Logger.d(this.logTag, "actionType::" + aView.getTag(2131427341));
			Logger.d(this.logTag, "action::" + aView.getTag(2131427340));


			// 현재는JS호출 만 처리
			if (aView.getTag(2131427341) != null) {
				if (((String)aView.getTag(2131427341)).equals("jscall")) {
					if (this.webView != null) {
						String url = "javascript:" + aView.getTag(2131427340) + "()";
						this.webView.loadUrl(url);
					}

				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}


	/**
	 * The body width comes from the "width" extra; the web view gets weight 1 and the button area
	 * weight 0, so the buttons keep their own height and the page takes the rest.
	 */
	@Override
	protected void setBody(LinearLayout aParent) {

		//body전체

		LinearLayout.LayoutParams bodyP = new LinearLayout.LayoutParams(this.width, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout bodyContentLayout = new LinearLayout(this);
		bodyContentLayout.setLayoutParams(bodyP);
		bodyContentLayout.setOrientation(LinearLayout.VERTICAL);
		bodyContentLayout.setGravity(Gravity.CENTER);

		bodyContentLayout.setBackgroundColor(Color.rgb(245, 245, 245));

		//컨텐츠
		LinearLayout contentLayout = new LinearLayout(this);

		LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(this.width, this.height);

		String uri = ImageWrappter.getUri(this.targetPage);

		// init and loadUrl run before this.webView is added to the content layout.
		this.init();
		this.loadUrl(uri);

		contentLayout.addView(this.webView, contentParam);

		LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(this.width, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		bodyContentLayout.addView(contentLayout, weightParam);

		//버튼
		LinearLayout.LayoutParams weightParam2 = new LinearLayout.LayoutParams(this.width, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		LinearLayout buttonLayout = this.buildButtonLayout();
		bodyContentLayout.addView(buttonLayout, weightParam2);

		aParent.addView(bodyContentLayout);

	}

	@Override
	protected void setBottom(LinearLayout aParent) {

	}

	@Override
	protected void setHeader(LinearLayout aParent) {
		// Reads every setting from the Intent; unparsable "buttons" or "data" JSON is printed and
		// leaves that field null.
		Intent intent = getIntent();
		this.targetPage = intent.getStringExtra(targetPageKey);
		this.title = intent.getStringExtra("title");
		this.callback = intent.getStringExtra("callback");

		String buttonsStr = intent.getStringExtra("buttons");

		try {
			this.buttons = new JSONArray(buttonsStr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A missing size extra falls back to 200 by 100.
		this.width = intent.getIntExtra("width", 200);
		this.height = intent.getIntExtra("height", 100);

		String dataString = intent.getStringExtra("data");

		try {
			this.data = new JSONObject(dataString);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Without a "modal" extra, the modal value inherited from MainActivity is kept.
		if (intent.hasExtra("modal")) {
			this.modal = intent.getExtras().getBoolean("modal");
		}

		// Android requires requestWindowFeature to be called before the content view is set, so
		// this must stay in header setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(this.width, Def.TITLE_H, 0);

		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setGravity(Gravity.TOP);
		try {
			topLayout.setBackgroundDrawable(ImageWrappter.getDrawable("app/images/common/pop_title_bg.png", this));
		} catch (IOException e) {
			e.printStackTrace();
		}

		/* Title Layout */
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(this.title);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Def.top_DipFontSize);
		tv.setTextColor(Def.topTitleColor_02);

		topLayout.addView(tv, LayoutParam.FF);

		// An empty title hides the whole title bar, and GONE also frees its space.
		if (this.title.length() <= 0) {
			topLayout.setVisibility(LinearLayout.GONE);
		}

		aParent.addView(topLayout, layoutParam);

	}


	@Override
	protected void onAction(WebView view, String requestURL) {
		Logger.d(this.logTag, "requestURLength::" + requestURL.length());
		Logger.d(this.logTag, "requestURL::" + requestURL);

		try {

			if (requestURL.startsWith("mcnc://")) {

				long startTime = System.currentTimeMillis();

				String decodedURL = URLDecoder.decode(requestURL, "utf-8");

				long endTime = System.currentTimeMillis();
				Logger.i(this.logTag,"URLDecodingElapsedTime::"+(endTime-startTime));

				startTime = System.currentTimeMillis();

				JSONObject requestData = new JSONObject(
						decodedURL.substring(7));

				endTime = System.currentTimeMillis();
				Logger.i(this.logTag,"generateJSONElapsedTime::"+(endTime-startTime));

				Logger.d(this.logTag, "decodedData::" + requestData);

				JSONObject param = requestData
						.getJSONObject("param");
				String id = requestData.getString("id");

				// SET_APP requests are ignored here.
				if (id.equals("SET_APP")) {
					return;
				}

				String targetPage = StringUtil.getString(param,
						this.targetPageKey);
				Logger.d(this.logTag, "targetPage::" + targetPage);
				this.request = new Request();
				this.request.setSrcActivity(this);
				this.request.setTargetActivity(SubViewActivity.class);
				this.request.setCallType(StringUtil.getString(requestData, "call_type"));
				this.request.setTargetPage(targetPage);
				this.request.setData(requestData);
				this.request.setTrCode(StringUtil.getString(param, "trcode"));

				// Page-opening and page-changing ids pass true with
				// DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE; every other id passes false and 0.
				if (id.equals("SHOW_WEB_MODAL")
						|| id.equals("GOTO_WEB_MODAL")
						|| id.equals("GOTO_WEB")) {
					//modal창

					this.execute(id, this.request, true, DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);
				} else if (id.equals("RELOAD_WEB") || id.equals("REPLACE_WEB")) {
					//페이지 변경
					this.execute(id, this.request, true, DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);
				} else {
					this.execute(id, this.request, false, 0);
				}

			} else {
				// A URL with any other scheme is caught just below and only printed, so onError is
				// not called.
				throw new RequestException("invalidRequestSchema");
			}

		} catch (RequestException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Malformed JSON or a missing id or param is passed to onError.
			e.printStackTrace();

			// Other failures, such as a decoding error or JSON without "id" or "param", reach
			// onError as a Response holding the exception text.
			Response response = new Response();
			response.setData(e.toString());
			this.onError(response);
		}

	}

	/**
	 * 성공
	 * 
	 * @param response
	 */
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
	}

	/**
	 * 오류
	 * 
	 * @param response
	 */
	@Override
	public void onError(Response response) {
		// Receives both errors forwarded by MainActivity and the parse failures reported by
		// onAction(WebView, String).
		super.onError(response);
	}

}
