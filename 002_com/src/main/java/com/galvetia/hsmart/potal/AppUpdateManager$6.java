package com.galvetia.hsmart.potal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

final class AppUpdateManager$6 implements Runnable {
	final AppUpdateManager manager;
	private final Activity activity;

	AppUpdateManager$6(AppUpdateManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void run() {
		ActivityManager am = ((ActivityManager) this.activity
				.getSystemService(Context.ACTIVITY_SERVICE));
		String packageName =  this.activity.getApplicationInfo().processName;

		// Never exits. It rescans processes and checks only the first one named like this app's
		// processName. At IMPORTANCE_BACKGROUND or above it calls restartPackage; otherwise it yields
		// and rescans.
		while (true) {
			final List<ActivityManager.RunningAppProcessInfo> appList = am
					.getRunningAppProcesses();
			for (final ActivityManager.RunningAppProcessInfo appInfo : appList) {
				if (!appInfo.processName.equals(packageName)) {
					continue;
				}

				if (appInfo.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					am.restartPackage( this.activity.getPackageName());
				} else {
					Thread.yield();
				}
				// 첫 번째 일치하는 프로세스만 확인한 뒤 목록을 다시 조회
				break;
			}
		}
	}
}
