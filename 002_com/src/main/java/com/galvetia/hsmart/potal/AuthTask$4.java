package com.galvetia.hsmart.potal;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a long toast saying login is restricted. Toast must run on the UI thread.
 */
final class AuthTask$4 implements Runnable {
	final AuthTask task;
	private final Activity activity;

	AuthTask$4(AuthTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(this.activity, "로그인이 제한되었습니다.",
				Toast.LENGTH_LONG).show();
	}
}
