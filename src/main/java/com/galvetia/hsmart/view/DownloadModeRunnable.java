/*
 * Asks the user in an alert dialog whether the task named by taskId should download synchronously
 * or asynchronously, then starts it through MainActivity.execute with the activity's shared
 * request. SYNC clears the request's async flag and runs with a cancelable progress bar, while
 * ASYNC sets the flag and runs with no progress dialog.
 */
package com.galvetia.hsmart.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvetia.hsmart.core.view.AbstractActivity;

final class DownloadModeRunnable implements Runnable
{
private final String taskId;
final MainActivity mainActivity;

	DownloadModeRunnable(MainActivity mainActivity, String taskId)
	{
		super();
		this.mainActivity = mainActivity;
		this.taskId = taskId;
	}

	@Override
	public final void run()
	{

		// Both buttons change the same MainActivity.request object before executing it, so its
		// async flag holds whichever choice was made last.
		new AlertDialog.Builder(mainActivity).setMessage("다운로드방법선택").setPositiveButton("SYNC", new android.content.DialogInterface.OnClickListener()
		{

			private final String taskId;
			final DownloadModeRunnable runnable;

			{
				runnable = DownloadModeRunnable.this;
				taskId = DownloadModeRunnable.this.taskId;
			}

			public final void onClick(DialogInterface dialog, int which)
			{
				runnable.mainActivity.request.setAsyncDownload(false);
				runnable.mainActivity.execute(taskId, runnable.mainActivity.request, true, AbstractActivity.DIALOG_ID_PROGRESS_BAR_CANCELABLE);
			}

		}).setNegativeButton("ASYNC", new android.content.DialogInterface.OnClickListener()
		{

			private final String taskId;
			final DownloadModeRunnable runnable;

			{
				runnable = DownloadModeRunnable.this;
				taskId = DownloadModeRunnable.this.taskId;
			}

			public final void onClick(DialogInterface dialog, int which)
			{
				runnable.mainActivity.request.setAsyncDownload(true);
				runnable.mainActivity.execute(taskId, runnable.mainActivity.request, false, 0);
			}

		}).create().show();
	}
}
