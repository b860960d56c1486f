package com.galvetia.hsmart.potal;

import android.app.ProgressDialog;

import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;

/**
 * Opens dialog DIALOG_ID_PROGRESS_DEFAULT, sets the auto-update check message and keeps the dialog
 * in activity.dlg. It touches views, so it must run on the UI thread.
 */
final class AppUpdateManager$1 implements Runnable {
	final AppUpdateManager manager;
	private final BaseActivity activity;

	AppUpdateManager$1(AppUpdateManager manager, BaseActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);

        final ProgressDialog dlg = this.activity.getDlg();
        dlg.setMessage("자동 업데이트\n정보확인중...");
        this.activity.dlg = dlg;
	}
}
