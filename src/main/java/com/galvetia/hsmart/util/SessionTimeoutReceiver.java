/*
 * Handles the session-timeout broadcast, which is recognised by the app package name plus
 * ".SessionTimeout". When ActivityStack holds activities, it shows the auto-logout toast and
 * restarts the start activity with logout extras. When no activity is open, it shuts its own
 * process down instead. It needs the application object to be a Smart2ProcessController.
 */
package com.galvetia.hsmart.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionTimeoutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is derived at runtime. For example, package "a.b" expects
		// "a.b.SessionTimeout".
		String ALARM_ACTION = context.getPackageName() + ".SessionTimeout";
		String action = intent.getAction();

		// This line sits outside the try, so an intent with no action throws NullPointerException
		// here.
		if (action.equals(ALARM_ACTION)) {
			try {				
				Logger.d("AlarmReceiver:", "SessionTimeoutReceiver " + ALARM_ACTION);

				ArrayList activityList = ActivityStack.getActivityList();
				if(activityList.size() > 0) {
					Toast.makeText(context, ActivityObserver.AUTO_LOGOUT, Toast.LENGTH_LONG).show();
					
					// If the application object is not a Smart2ProcessController, the
					// ClassCastException is caught below and only printed, so no logout happens.
					Smart2ProcessController smart2 = (Smart2ProcessController)context.getApplicationContext();
					Class clazz = smart2.getActivityClass(Smart2ProcessController.START_ACTIVITY);
					
					Intent i = new Intent(context, clazz);	
					i.putExtra("Logout", true);
					i.putExtra("session_timeout", true);
					// NEW_TASK is required when starting an activity from a receiver context.
					// CLEAR_TOP with SINGLE_TOP removes activities above an existing start
					// activity and hands it this intent, rather than creating a new instance.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(i);
				} else {
					Logger.d("AlarmReceiver:", "SessionTimeoutReceiver requestKillProcess() ");
					requestKillProcess(context);	
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Process KILL
	 */
	private void requestKillProcess(final Context appContext) {
		// API levels below FROYO restart the package directly.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			// Build.VERSION.SDK is a string, so it is parsed before being compared with the FROYO
			// level.
			ActivityManager activityManager = (ActivityManager) appContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.restartPackage(appContext.getPackageName());
		} else {
			// On newer levels a background thread polls its own process forever. It restarts the
			// package whenever importance is IMPORTANCE_BACKGROUND or more; otherwise it yields and
			// polls again. The loop never exits.
			Thread terminationSecurity = new Thread(new Runnable() {
				@Override
				public void run() {

					ActivityManager activityManager = (ActivityManager) appContext
							.getSystemService(Context.ACTIVITY_SERVICE);

					// The process name identifies this app's entry among all running processes.
					String myProcessName = appContext.getApplicationInfo().processName;
					while (true) {
						List runningAppProcesses = activityManager
								.getRunningAppProcesses();
						RunningAppProcessInfo running = null;
						for (Iterator iterator = runningAppProcesses
								.iterator(); iterator.hasNext();) {
							RunningAppProcessInfo rapi = (RunningAppProcessInfo) iterator
									.next();
							if (!(rapi.processName.equals(myProcessName))) {
								continue;
							}
							running = rapi;
							break;
						}

						// If its own entry is not listed, the loop polls again at once without
						// yielding.
						if (running != null) {
							// Larger importance values mean less important processes.
							// IMPORTANCE_BACKGROUND and every level above it trigger the restart.
							if (running.importance >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
								activityManager
										.restartPackage(appContext
												.getPackageName());
								continue;
							} else {
								Thread.yield();
							}
						}
					}
				}
			}, "Process Killer");
			terminationSecurity.start();
		}
	}
}
