package com.galvetia.hsmart.task;

import android.app.ProgressDialog;

import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;

final class VersionCheckTask$2 implements Runnable {
    VersionCheckTask$2(VersionCheckTask owner, BaseActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    private final BaseActivity activity;
    final VersionCheckTask owner;

    @Override
    public final void run() {

        ((AbstractActivity) activity).showDialog(1526144);
        ProgressDialog dlg = ((AbstractActivity) activity).getDlg();
        dlg.setMessage("초기화 중 입니다.");
    }
}
