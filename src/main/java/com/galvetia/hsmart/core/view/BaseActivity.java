/*
 * Builds the screen skeleton for subclass activities: onCreateContent nests a vertical container
 * in a FrameLayout and splits it into header, body and bottom strips. It lets the subclass fill
 * each strip through its abstract setter, then installs the frame as the content view. Subclasses
 * also handle actions from native views and from web pages. onSuccess and onError only hide the
 * progress indicator, and the plugin-related methods do nothing.
 */
package com.galvetia.hsmart.core.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galvetia.hsmart.core.common.Response;
import com.renvovia.api.Plugin;

/**
 * <pre>
 * 화면의 기반 Activity. 프레임 안에 헤더/바디/하단 영역을 두고
 * setHeader → setBody → setBottom 순으로 채운 뒤 화면에 붙인다.
 * </pre>
 */
public abstract class BaseActivity extends AbstractActivity {

	/** 화면의 웹뷰 (웹 화면이 아니면 null) */
	public BaseWebView webView;
	/** 페이지 로딩이 끝나거나 실패한 횟수 */
	public int loadUrlTimeout = 0;
	/** 헤더/바디/하단 영역을 담는 프레임 */
	protected FrameLayout frameLayout;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		frameLayout = new FrameLayout(this);

		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		frameLayout.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.VERTICAL);
		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bottom = new LinearLayout(this);
		bottom.setOrientation(LinearLayout.VERTICAL);

		container.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0));
		// Header and bottom use weight 0 and wrap their content, while the body gets height 0 with
		// weight 1, so it takes all the space left between them.
		container.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		container.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0));

		// Each setter receives a strip that is already placed in the container, so subclasses only
		// add children and never position the strip itself; all three run before setContentView.
		setHeader(header);
		setBody(body);
		setBottom(bottom);

		setContentView(frameLayout);
	}

	protected abstract void setHeader(LinearLayout layout);

	protected abstract void setBody(LinearLayout layout);

	protected abstract void setBottom(LinearLayout layout);

	/** 네이티브 뷰(버튼 등)에서 발생한 요청 */
	protected abstract void onAction(View v);

	/** 웹 페이지에서 발생한 요청 (mcnc://{json}) */
	protected abstract void onAction(WebView view, String url);

	protected abstract void onPageFinished(WebView view, String url);

	public void onSuccess(Response response) {
		hideProgress();
	}

	public void onError(Response response) {
		hideProgress();
	}

	public void addService(String serviceType, String className) {
	}

	public void sendJavascript(String statement) {
	}

	public void startActivityForResult(Plugin command, Intent intent, int requestCode) {
	}
}
