package com.galvetia.hsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.galvetia.hsmart.download.DownloadServiceImpl;
import com.galvetia.hsmart.upload.UploadServiceImpl;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part under Robolectric: hands each service's binder to the app for the intent it binds
 * with, as Android would from the manifest's intent filters, and starts the launcher activity.
 * The application is created lazily (robolectric.properties), so the binders are in place before
 * its onCreate binds.
 */
public final class Host {

	private static final String PACKAGE = R.class.getPackage().getName();
	private static final String DOWNLOAD = "com.galvetia.hsmart.downloadService";
	private static final String UPLOAD = "com.galvetia.hsmart.uploadService";

	private Host() {
	}

	public static Application bindServices() throws Exception {
		Service download = bind(DOWNLOAD, new DownloadServiceImpl());
		Service upload = bind(UPLOAD, new UploadServiceImpl());
		Application app = RuntimeEnvironment.getApplication();
		ServiceController.of(download, new Intent(DOWNLOAD)).create();
		ServiceController.of(upload, new Intent(UPLOAD)).create();
		return app;
	}

	private static Service bind(String action, Service service) throws Exception {
		Intent intent = new Intent(action).setPackage(PACKAGE);
		Method register = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindServiceForIntent",
				Intent.class, ComponentName.class, IBinder.class);
		register.setAccessible(true);
		register.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()), intent,
				new ComponentName(PACKAGE, service.getClass().getName()), service.onBind(intent));
		return service;
	}

	/** Binds the services, then starts the manifest's MAIN/LAUNCHER activity. */
	public static Activity launch() throws Exception {
		Application app = bindServices();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
