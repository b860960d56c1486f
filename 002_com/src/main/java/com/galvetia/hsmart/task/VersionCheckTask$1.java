package com.galvetia.hsmart.task;

import android.app.ProgressDialog;

import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;

final class VersionCheckTask$1 implements Runnable {
    VersionCheckTask$1(VersionCheckTask owner, BaseActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    private final BaseActivity activity;
    final VersionCheckTask owner;

    @Override
    public final void run() {
        ((AbstractActivity) activity).showDialog(1526144);
        ProgressDialog dlg = ((AbstractActivity) activity).getDlg();
        dlg.setMessage("버전 확인 중 입니다.");
    }
}
