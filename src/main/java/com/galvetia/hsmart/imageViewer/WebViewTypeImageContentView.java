/*
 * Shows an image by loading its URL into a WebView with zoom enabled, and every load fetches fresh
 * content because caching is off.
 */
package com.galvetia.hsmart.imageViewer;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewTypeImageContentView implements IImageContentView {
	private WebView view;

	public WebViewTypeImageContentView(Context context) {
		view = new WebView(context);
		view.setScrollbarFadingEnabled(true);
		view.clearCache(true);
		// The value is a percentage, so the page first opens at 60 percent scale.
		view.setInitialScale(60);
		view.clearCache(true);
		WebSettings setting = view.getSettings();
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setAppCacheEnabled(false);
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	public View getView() {
		return view;
	}

	public void setImageURL(String url) {
		view.loadUrl(url);
	}
}
