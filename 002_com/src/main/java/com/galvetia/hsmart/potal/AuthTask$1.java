package com.galvetia.hsmart.potal;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the data-initialization notice as a long toast. Toast must run on the UI thread.
 */
final class AuthTask$1 implements Runnable {
	final AuthTask task;
	private final Activity activity;

	AuthTask$1(AuthTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(this.activity, "데이터 초기화중입니다.",
				Toast.LENGTH_LONG).show();
	}
}
