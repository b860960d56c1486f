/*
 * Concrete BaseActivity whose overrides all have empty bodies: no header, body or bottom content,
 * and no reaction to page loads, actions, JavaScript or plugin requests.
 */
package com.galvetia.hsmart.core.view;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galvetia.hsmart.core.common.Response;
import com.renvovia.api.Plugin;

public class BaseAppActivity extends BaseActivity {

	@Override
	protected void setHeader(LinearLayout header) {
	}

	@Override
	protected void setBottom(LinearLayout layout) {
	}

	@Override
	protected void onPageFinished(WebView view, String url) {
	}

	@Override
	protected void setBody(LinearLayout layout) {
	}

	@Override
	public void startActivityForResult(Plugin command, Intent intent, int requestCode) {
	}

	/**
	 * Service results and errors delivered here are ignored.
	 */
	@Override
	public void onSuccess(Response response) {
	}

	@Override
	public void onError(Response response) {
	}

	@Override
	protected void onAction(WebView view, String url) {
	}

	@Override
	protected void onAction(View v) {
	}

	@Override
	public void sendJavascript(String statement) {
	}

	@Override
	public void addService(String serviceType, String className) {
	}

}
