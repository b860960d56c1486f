/*
 * A WebView for app pages, with JavaScript and DOM storage on, caching off, and pinch zoom without
 * on-screen buttons. Its chrome client grants geolocation, limits database quota growth and shows
 * JavaScript alert and confirm calls as native dialogs. Its view client sends every non-file URL
 * to the owning BaseActivity's onAction. After each page finishes, it passes data from the
 * activity's intent into a JavaScript callback or reports a session-expired error. Both clients
 * work on the BaseActivity given to the constructor: they call its onPageFinished, onAction and
 * onError and increment its loadUrlTimeout counter.
 */
package com.galvetia.hsmart.core.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.controller.BaseProcessController;
import com.galvetia.hsmart.core.log.Logger;

public class BaseWebView extends WebView {

	private boolean isloading;
	private final String TAG = this.toString();
	private BaseActivity context;
	private boolean isLoadingDialog; // 로딩 창이 작동할지 여부를 정하는 변수이다.

	public boolean isLodingDialog() {
		return isLoadingDialog;
	}

	public void setLodingDialog(boolean isLoadingDialog) {
		this.isLoadingDialog = isLoadingDialog;
	}

	public BaseWebView(BaseActivity context) {
		super(context);
		this.context = context;
		// UTF-8 is the fallback encoding for pages that declare none.
		this.getSettings().setDefaultTextEncodingName("UTF-8");
		this.setFocusable(true);

		// JavaScript must be on because onPageFinished delivers page data through javascript:
		// URLs.
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setDomStorageEnabled(true);
		// WebView자체가 기본적으로 확대 축소 버튼을 가지고 있도록 한다.
		this.getSettings().setBuiltInZoomControls(true);
		// 확대모드 등을 PC버전에서처럼 적용되도록 설정.
		this.getSettings().setUseWideViewPort(true);
		// AppCache disabled
		this.getSettings().setAppCacheEnabled(false);

		// 캐시를 사용하지 않고 항상 네트워크에서 불러온다.
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// AppCache cache size
		this.getSettings().setAppCacheMaxSize(0);

		this.setScrollBarStyle(1);
		// setDisplayZoomControls exists from Honeycomb on; with built-in zoom enabled above, this
		// leaves pinch zoom without on-screen buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSettings().setDisplayZoomControls(false); // 확대/축소 버튼을 화면에 표시하지 않는다.
		}
		getSettings().setSupportZoom(true);
		// BaseWebViewClient 적용
		this.setWebViewClient(new BaseWebViewClient(context));
		this.setWebChromeClient(new BaseWebChromeClient());
	}

	public BaseWebView(BaseActivity context, String url) {
		// Both clients are already set by the other constructor, so this first page load goes
		// through them.
		this(context);
		this.loadUrl(url);
	}

	final class BaseWebChromeClient extends WebChromeClient {

		/**
		 * 1024 * 1024 * 100 = 104,857,600 bytes.
		 */
		private long quotaLimit = 1024L * 1024L * 100L; // 100mb
		private String tag = "BaseWebChromeClient";

		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			Logger.d(tag, "event raised onExceededDatabaseQuota estimatedSize: " + Long.toString(estimatedSize) + " currentQuota: " + Long.toString(currentQuota) + " totalUsedQuota: " + Long.toString(totalUsedQuota));
			// Example: an estimated 20 MB database gets its quota raised to 20 MB, while a 150 MB
			// estimate leaves the quota at currentQuota.
			if (estimatedSize < quotaLimit) {
				Logger.d(tag, "calling quotaUpdater.updateQuota newQuota: " + Long.toString(estimatedSize));
				quotaUpdater.updateQuota(estimatedSize);
			} else {
				// Set the quota to whatever it is and force an error
				quotaUpdater.updateQuota(currentQuota);
			}
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Grants geolocation to every origin that asks; retain is false, so the grant is not
			// kept beyond the current page.
			callback.invoke(origin, true, false);
		}

		@Override
		public final void onConsoleMessage(String message, int lineNumber, String sourceID) {

			Logger.f(tag, message + " -- From line " + lineNumber + " of " + sourceID);
			// Always logged; a dialog appears only when the log level is below FILTER and the
			// message contains "Error", and the activity is made visible before the dialog is
			// shown on it.
			if (Logger.LogLevel < Logger.FILTER && (message != null && message.contains("Error"))) {
				context.setVisible(true);
				new AlertDialog.Builder(context).setTitle("WebViewError").setMessage(message).setPositiveButton(android.R.string.ok, null).setCancelable(false).create().show();
			}

		}
		

		@Override
		public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			Logger.f(tag, "onJsAlert");
			Logger.f(tag, "view::" + view);
			Logger.f(tag, "url::" + url);
			Logger.f(tag, "message::" + message);
			// Returning true tells the WebView the alert is handled here; the page's script waits
			// until result.confirm runs, and the non-cancelable dialog closes only through OK.
			new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(false).create().show();

			return true;
		}

		@Override
		public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			Logger.f(tag, "onJsConfirm");
			Logger.f(tag, "view::" + view);
			Logger.f(tag, "url::" + url);
			Logger.f(tag, "message::" + message);
			Logger.f(tag, "result::" + result);
			// OK resolves the page's confirm() to true and Cancel to false; the dialog cannot be
			// dismissed any other way, so result is always settled.
			new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).setCancelable(false).create().show();
			return true;
		}
	}

	private final class BaseWebViewClient extends WebViewClient {

		/**
		 * Same BaseActivity as the outer context field, used here for the loadUrlTimeout counter.
		 */
		BaseActivity activity = null;

		public BaseWebViewClient(BaseActivity context) {
			activity = context;
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("file://")) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				context.onAction(view, url);
				return true;
			}
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
			// Resource logging runs only when the log level is below DEBUG.
			if (Logger.LogLevel < Logger.DEBUG) {
				Logger.d(TAG, "onLoadResource");
				Logger.d(TAG, "view::" + view);
				Logger.d(TAG, "url::" + url);
			}
			super.onLoadResource(view, url);
		}


		@Override
		public final void onPageFinished(final WebView view, final String url) {
			if (Logger.LogLevel < Logger.DEBUG) {
				Logger.d(TAG, "onPageFinished");
				Logger.d(TAG, "view::" + view);
				Logger.d(TAG, "url::" + url);
				Logger.d(TAG, "thread::" + Thread.currentThread());
			}
			// The activity's own hook runs before the page data is injected.
			context.onPageFinished(view, url);
			Intent intent = context.getIntent();

			String data = null;
			String dataKey = null;
			String callback = null;
			// With a callback extra, the callback gets the controller's data map for dataKey if
			// one is given, else data; without one, appcallOnLoad gets the data map or data. Any
			// missing value ends in onError with a session-expired message. Example: callback
			// "show" with data "{id:1}" loads javascript:show({id:1}).
			if (intent.hasExtra("data")) {
				data = intent.getExtras().getString("data");
			}
			if (intent.hasExtra("dataKey")) {
				dataKey = intent.getExtras().getString("dataKey");
				// dataKey is removed after reading while data and callback stay, so a later page
				// load in this activity sees only those two.
				intent.removeExtra("dataKey");
			}
			if (intent.hasExtra("callback")) {
				callback = intent.getExtras().getString("callback");
			}
			Logger.d(TAG, "callback::" + callback);
			if (callback != null && !callback.equals("")) {
				Logger.d(TAG, "javascript:" + callback + "(" + data + ")");
				if (dataKey != null && !dataKey.equals("")) {
					// A null data map from the controller is treated as an expired session.
					String dataMap = ((BaseProcessController) context.getApplication()).getDataMap(dataKey);
					if (dataMap != null) {
						Logger.f(TAG, "javascript:" + callback + "(" + dataMap + ")");
						loadUrl("javascript:" + callback + "(" + dataMap + ")");
					} else {
						Response response = new Response();
						response.setData("세션이 만료되었습니다.");
						context.onError(response);
					}
				} else if (data != null) {
					Logger.f(TAG, "javascript:" + callback + "(" + data + ")");
					loadUrl("javascript:" + callback + "(" + data + ")");
				} else {
					Response response = new Response();
					response.setData("세션이 만료되었습니다.");
					context.onError(response);
				}

			} else if (dataKey != null) {
				Logger.d(TAG, "dataKey::" + dataKey);
				String dataMap = ((BaseProcessController) context.getApplication()).getDataMap(dataKey);
				if (dataMap != null) {
					Logger.f(TAG, "javascript:appcallOnLoad(" + data + ")");
					loadUrl("javascript:appcallOnLoad(" + dataMap + ")");
				} else {
					Response response = new Response();
					response.setData("세션이 만료되었습니다.");
					context.onError(response);
				}
			} else if (data != null) {
				Logger.f(TAG, "javascript:appcallOnLoad(" + data + ")");
				loadUrl("javascript:appcallOnLoad(" + data + ")");
			} else {
				Response response = new Response();
				response.setData("세션이 만료되었습니다.");
				context.onError(response);
			}

			// The counter also rises on each load error in onReceivedError. The script queued next
			// fires PhoneGap.onNativeReady, or sets the page's _nativeReady flag when that call
			// throws.
			activity.loadUrlTimeout++;

			// 페이지가 다시 로드된 경우를 위해 _nativeReady를 설정한다.
			view.loadUrl("javascript:try{ PhoneGap.onNativeReady.fire();}catch(e){_nativeReady = true;}");

			super.onPageFinished(view, url);
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.f(TAG, "onReceivedError");
			Logger.f(TAG, "errorCode::" + errorCode);
			Logger.f(TAG, "description::" + description);
			Logger.f(TAG, "failingUrl::" + failingUrl);
			activity.loadUrlTimeout ++;
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Every branch calls handler.cancel(), so any certificate error stops the load; the
		 * branches differ only in the logged text.
		 */
		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 인증서 오류가 있으면 로드를 중단한다.
			if (error.getPrimaryError() == SslError.SSL_IDMISMATCH) {
				Log.e(TAG, "SslError.SSL_IDMISMATCH");
				handler.cancel();
			} else if (error.getPrimaryError() == SslError.SSL_EXPIRED) {
				Log.e(TAG, "SslError.SSL_EXPIRED");
				handler.cancel();
			} else if (error.getPrimaryError() == 4) {
				Log.e(TAG, "SslError.SSL_MAX_ERROR");
				handler.cancel();
			} else if (error.getPrimaryError() == SslError.SSL_NOTYETVALID) {
				Log.e(TAG, "SslError.SSL_NOTYETVALID");
				handler.cancel();
			} else if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
				Log.e(TAG, "SslError.SSL_UNTRUSTED");
				handler.cancel();
			} else {
				Log.e(TAG, "error.getPrimaryError()");
				handler.cancel();
			}
		}
	}
}
