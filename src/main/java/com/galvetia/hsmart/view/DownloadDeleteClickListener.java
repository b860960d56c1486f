/*
 * Deletes a downloaded file after the user confirms a dialog. onClick passes two Runnables to
 * ProgressDialogHelper: an action that removes the file from the download directory and then drops
 * its entry from DownloadListActivity's shared downloadObjects list, and onSuccess, which
 * refreshes the activity's list adapter.
 */
package com.galvetia.hsmart.view;

import android.content.DialogInterface;

import com.galvetia.hsmart.core.download.AbstractDownloadService;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.download.DownloadObject;
import com.galvetia.hsmart.nativeApp.util.ProgressDialogHelper;

import java.io.File;

final class DownloadDeleteClickListener implements DialogInterface.OnClickListener {
	private final DownloadObject download;
	final DownloadListActivity activity;

	DownloadDeleteClickListener(DownloadListActivity activity, DownloadObject download) {
		this.activity = activity;
		this.download = download;
	}

	/**
	 * Refreshes the adapter so the list view matches downloadObjects after the action has removed
	 * an entry.
	 */
	private final Runnable onSuccess = new Runnable() {
		@Override
		public void run() {
			activity.adapter.notifyDataSetChanged();
		}
	};
	private final Runnable action = new Runnable() {
		@Override
		public void run() {
			try {
				// The path is the download directory plus "/" plus the stored file name, e.g. dir
				// "/sdcard/dl" and "a.pdf" give "/sdcard/dl/a.pdf".
				String filePath = AbstractDownloadService.getDownloadPath() + "/" + download.getFileName();
				System.out.println("My File Path = " + filePath);
				File file = new File(filePath);

				// A missing file returns early, so its entry stays in downloadObjects.
				if (!file.exists()) {
					Logger.d("DownloadListActivity : delete file", "파일이 존재하지 않습니다.");

					return;
				}

				boolean isDeleted = file.delete();

				// The list entry is removed only after the file is really deleted; a failed delete
				// leaves both the file and the entry in place.
				if (isDeleted == true) {
					boolean isRemoved = DownloadListActivity.downloadObjects.remove(download);

					if (isRemoved == true) {
						Logger.d("DownloadListActivity : delete file", "파일 삭제 성공");
					}
				}

			} catch (Exception e) {
				// Any exception is only printed, so the dialog flow continues without an error
				// message.
				e.printStackTrace();
			}
		}
	};

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ProgressDialogHelper.showProgressDialog(activity,
				this.action, this.onSuccess);

	}
}
