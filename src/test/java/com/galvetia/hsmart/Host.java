package com.galvetia.hsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.galvetia.hsmart.download.DownloadServiceImpl;
import com.galvetia.hsmart.upload.UploadServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part under Robolectric: hands each service's binder to the app for the intent it binds
 * with, as Android would from the manifest's intent filters, and starts the launcher activity.
 */
public final class Host {

	private Host() {
	}

	public static void bindServices() {
		bind("com.galvetia.hsmart.downloadService", DownloadServiceImpl.class);
		bind("com.galvetia.hsmart.uploadService", UploadServiceImpl.class);
	}

	private static void bind(String action, Class<? extends Service> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass),
				Robolectric.setupService(serviceClass).onBind(intent));
	}

	/** Binds the services, then starts the manifest's MAIN/LAUNCHER activity. */
	public static Activity launch() throws ClassNotFoundException {
		bindServices();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}
}
