package com.galvetia.hsmart.potal;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the remote wipe notice as a long toast on the given activity.
 */
final class AuthTask$3 implements Runnable {
	final AuthTask task;
	private final Activity activity;

	AuthTask$3(AuthTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(this.activity, "run remote wipe",
				Toast.LENGTH_LONG).show();
	}
}
