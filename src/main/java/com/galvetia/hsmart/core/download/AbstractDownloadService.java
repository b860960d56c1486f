/*
 * Base for a bound download service: onCreate fetches the system NotificationManager, and onBind
 * hands every client the same binder, whose getService returns this service as IDownload.
 * Subclasses do the actual download work and keep per-request notifications in notificationMap.
 * The save directory is a static value shared by all instances and changed through
 * setDownloadPath.
 */
package com.galvetia.hsmart.core.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galvetia.hsmart.core.common.Request;

import java.util.HashMap;

/**
 * 다운로드 서비스 기반 클래스
 * <p> 바인딩한 쪽에 DownloadServiceBinder로 IDownload를 넘긴다. </p>
 */
public abstract class AbstractDownloadService extends Service implements IDownload {

	/** 다운로드 파일이 저장될 경로 */
	protected static String path = "/data/data/com.galvetia.hsmart/download/";

	/**
	 * Stays null until onCreate runs, so subclasses must not use it earlier.
	 */
	protected NotificationManager notificationManager;
	/** 진행 중인 요청별 노티피케이션 */
	protected HashMap<Request, Notification> notificationMap = new HashMap<Request, Notification>();

	/**
	 * One binder per service instance, so every bind returns the same object.
	 */
	private final IBinder binder = new DownloadServiceBinder();

	public static String getDownloadPath() {
		return path;
	}

	public static void setDownloadPath(String downloadPath) {
		path = downloadPath;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadServiceBinder extends Binder {
		public IDownload getService() {
			return AbstractDownloadService.this;
		}
	}
}
