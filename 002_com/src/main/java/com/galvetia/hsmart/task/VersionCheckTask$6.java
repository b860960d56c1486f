package com.galvetia.hsmart.task;

import android.app.Activity;
import android.app.ProgressDialog;

import com.galvetia.hsmart.core.view.AbstractActivity;

final class VersionCheckTask$6 implements Runnable {
    VersionCheckTask$6(VersionCheckTask owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    private final Activity activity;
    final VersionCheckTask owner;

    @Override
    public final void run() {
        ((AbstractActivity) activity).showDialog(1526145);
        ProgressDialog dlg = ((AbstractActivity) activity).getDlg();
        dlg.setMessage("프로그램 설치 준비중입니다.");
    }
}
