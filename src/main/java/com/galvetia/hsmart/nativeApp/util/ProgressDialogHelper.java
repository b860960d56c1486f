/*
 * Shows a loading ProgressDialog while work runs off the UI thread, then dismisses it on the UI
 * thread. The static helpers show the dialog, run the given Runnable on a new thread named
 * Progress, and post the dismissal back through Activity.runOnUiThread; one overload also posts a
 * follow-up Runnable. getDialog only builds a dialog with the default loading message and leaves
 * showing it to the caller. The constructor instead finds a method by name through reflection and,
 * after a short delay, runs it on the target's UI thread.
 */
package com.galvetia.hsmart.nativeApp.util;

import com.galvetia.hsmart.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AndroidRuntimeException;

import com.galvetia.hsmart.core.log.Logger;

import java.lang.reflect.Method;

public class ProgressDialogHelper {
	public static ProgressDialog getDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);

		progressDialog.setMessage(context.getString(R.string.wait_for_load));

		return progressDialog;
	}

	public static void showProgressDialog(final Activity activity,
			final Runnable runnable) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		Thread thread = null;
		dialog.setMessage(activity.getString(R.string.wait_for_load));

		try {
			dialog.show();

			// The Runnable runs on this worker thread, so it must not touch views; the dismiss is
			// posted back because the dialog belongs to the UI thread.
			thread = new Thread("Progress") {
				@Override
				public void run() {
					runnable.run();

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
			};
			thread.start();
		} catch (AndroidRuntimeException e) {
			// Reached when showing the dialog or starting the worker raises an
			// AndroidRuntimeException; the worker is stopped if it was already created, and the
			// dialog is closed.
			e.printStackTrace();

			if (thread != null) {
				thread.stop();
			}
			dialog.dismiss();
		}
	}

	public static void showLoginProgressDialog(final Activity activity,
			final Runnable runnable) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		Thread thread = null;
		// Same flow as showProgressDialog, only with the login wait message.
		dialog.setMessage(activity.getString(R.string.wait_for_login));

		try {
			dialog.show();

			thread = new Thread("Progress") {
				@Override
				public void run() {

					runnable.run();

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
			};
			thread.start();
		} catch (AndroidRuntimeException e) {
			e.printStackTrace();

			if (thread != null) {
				thread.stop();
			}
			dialog.dismiss();
		}
	}

	public static void showProgressDialog(final Activity activity,
			String message, final Runnable runnable) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		Thread thread = null;
		dialog.setMessage(message);

		try {
			dialog.show();

			thread = new Thread("Progress") {
				@Override
				public void run() {
					runnable.run();

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							dialog.dismiss();
						}
					});
				}
			};
			thread.start();
		} catch (AndroidRuntimeException e) {
			e.printStackTrace();

			if (thread != null) {
				thread.stop();
			}
			dialog.dismiss();
		}
	}

	public static void showProgressDialog(final Activity activity,
			final Runnable runnable, final Runnable afterUI) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		Thread thread = null;
		dialog.setMessage(activity.getString(R.string.wait_for_load));

		try {
			dialog.show();

			thread = new Thread("Progress") {
				@Override
				public void run() {
					runnable.run();

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// afterUI runs on the UI thread once the worker Runnable has returned,
							// and before the dialog is dismissed.
							afterUI.run();

							dialog.dismiss();
						}
					});
				}
			};
			thread.start();
		} catch (AndroidRuntimeException e) {
			e.printStackTrace();

			if (thread != null) {
				thread.stop();
			}
			dialog.dismiss();
		}
	}

	public ProgressDialogHelper(final ProgressDialog progressDialog,
			final Object invokeObject, final String methodName,
			final Class[] parameterTypes, final Object[] prams) {
		try {
			// 초기 로딩메세지 생성.
			progressDialog.setMessage("잠시만 기다려 주십시오.");

			// 메소드정보 획득.
			final Method method = invokeObject.getClass().getMethod(methodName,
					parameterTypes);
			// getMethod finds only public methods, so both the target method and a public
			// runOnUiThread(Runnable) must exist on invokeObject's class, for example an Activity.
			// If either lookup fails, the outer catch logs it and the dialog is never shown.
			final Method runnableMethod = invokeObject.getClass().getMethod(
					"runOnUiThread", new Class[] { Runnable.class });
			// Runs on the UI thread. An exception from the target method is logged, and the dialog
			// is still dismissed afterwards.
			final Runnable runnable = new Runnable() {

				@Override
				public void run() {
					try {

						// 메소드 실행.
						method.invoke(invokeObject, prams);
					} catch (Exception e) {
						e.printStackTrace();

						Logger.e("ProgressDialogHelper invoke", e.getMessage());
					}

					// 메소드 실행 종료 후 로딩 다이얼로그 삭제.
					progressDialog.dismiss();
				}
			};

			new Thread() {
				@Override
				public void run() {
					try {
						// Delays the UI-thread call by 500 ms; meanwhile the constructor goes on
						// to show the dialog on the calling thread.
						sleep(500);

						// runOnUiThread실행.
						runnableMethod.invoke(invokeObject, runnable);
					} catch (Exception e) {
						e.printStackTrace();

						Logger.e("ProgressDialogHelper invoke", e.getMessage());
					}
				}
			}.start();

			// 로딩 다이얼로그 시작.
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("progressDialogForProcess", e.getMessage());
		}
	}
}
