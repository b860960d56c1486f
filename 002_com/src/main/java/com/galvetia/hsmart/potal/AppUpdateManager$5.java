package com.galvetia.hsmart.potal;

import android.app.Activity;
import android.app.ProgressDialog;

import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;

/**
 * Opens dialog DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE with the install preparation message. The
 * activity must be both an AbstractActivity and a BaseActivity, or a cast throws.
 */
final class AppUpdateManager$5 implements Runnable {
	final AppUpdateManager manager;
	private final Activity activity;

	AppUpdateManager$5(AppUpdateManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void run() {
        ((AbstractActivity)this.activity).showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);

        final ProgressDialog dlg = ((AbstractActivity) this.activity)
				.getDlg();
		dlg.setMessage("프로그램 설치 준비중...");
		((BaseActivity) this.activity).dlg = dlg;
		
		Logger.d(this.manager.logTag, "showDialog" + dlg);
	}
}
