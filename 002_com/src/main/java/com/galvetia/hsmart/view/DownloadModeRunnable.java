package com.galvetia.hsmart.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvetia.hsmart.core.view.AbstractActivity;

final class DownloadModeRunnable implements Runnable
{
private final String trCode;
final MainActivity mainActivity;

	DownloadModeRunnable(MainActivity maintacivity, String trcode)
	{
		super();
		mainActivity = maintacivity;
		trCode = trcode;
	}

	@Override
	public final void run()
	{

		new AlertDialog.Builder(mainActivity).setMessage("다운로드방법선택").setPositiveButton("SYNC", new android.content.DialogInterface.OnClickListener()
		{

			private final String trCode;
			final DownloadModeRunnable runnable;

			{
				runnable = DownloadModeRunnable.this;
				trCode = DownloadModeRunnable.this.trCode;
			}

			public final void onClick(DialogInterface dialog, int which)
			{
				runnable.mainActivity.request.setAsyncDownload(false);
				runnable.mainActivity.execute(trCode, runnable.mainActivity.request, true, AbstractActivity.DIALOG_ID_PROGRESS_BAR_CANCELABLE);
			}

		}).setNegativeButton("ASYNC", new android.content.DialogInterface.OnClickListener()
		{

			private final String trCode;
			final DownloadModeRunnable runnable;

			{
				runnable = DownloadModeRunnable.this;
				trCode = DownloadModeRunnable.this.trCode;
			}

			public final void onClick(DialogInterface dialog, int which)
			{
				runnable.mainActivity.request.setAsyncDownload(true);
				runnable.mainActivity.execute(trCode, runnable.mainActivity.request, false, 0);
			}

		}).create().show();
	}
}
