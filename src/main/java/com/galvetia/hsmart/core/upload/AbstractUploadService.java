/*
 * Base for a bound upload service: onBind returns one binder per instance whose getService gives
 * clients this service as IUpload, and subclasses supply the upload logic.
 */
package com.galvetia.hsmart.core.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 업로드 서비스 기반 클래스
 * <p> 바인딩한 쪽에 UploadServiceBinder로 IUpload를 넘긴다. </p>
 */
public abstract class AbstractUploadService extends Service implements IUpload {

	private final IBinder binder = new UploadServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class UploadServiceBinder extends Binder {
		public IUpload getService() {
			return AbstractUploadService.this;
		}
	}
}
