package com.galvetia.hsmart.potal;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a long toast saying the update permission changed and applies after the program restarts.
 */
final class AuthTask$2 implements Runnable {
	final AuthTask task;
	private final Activity activity;

	AuthTask$2(AuthTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(this.activity,
				"업데이트 권한이 변경되었습니다.\n프로그램이 종료후 새로운 권한이 적용됩니다.",
				Toast.LENGTH_LONG).show();
	}
}
