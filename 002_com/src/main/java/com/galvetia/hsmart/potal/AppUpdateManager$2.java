package com.galvetia.hsmart.potal;

import android.app.ProgressDialog;

import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;

/**
 * Same dialog id as AppUpdateManager$1, so only the message text differs: auto-update
 * initialization.
 */
final class AppUpdateManager$2 implements Runnable {
	final AppUpdateManager manager;
	private final BaseActivity activity;

	AppUpdateManager$2(AppUpdateManager manager, BaseActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.showDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);

        final ProgressDialog dlg = this.activity.getDlg();
        dlg.setMessage("자동 업데이트\n초기화 중...");
        this.activity.dlg = dlg;
	}
}
