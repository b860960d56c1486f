/*
 * Runs the app's services and launcher under Robolectric and points the app at a local
 * StandInServer. bindServices() registers the DownloadServiceImpl and UploadServiceImpl binders
 * with the shadow instrumentation for their action intents, then creates both services. serve()
 * starts the server on a temporary copy of stubs/server/data and writes its address into the app's
 * configuration preferences. start() then launches the MAIN/LAUNCHER activity, and Pages records
 * web view URLs for the tests to read.
 */
package com.galvetia.hsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;

import com.galvetia.hsmart.download.DownloadServiceImpl;
import com.galvetia.hsmart.upload.UploadServiceImpl;

import android.content.Context;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.configuration.model.InitializeConfiguration;
import com.galvetia.hsmart.def.Def;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;

import server.StandInServer;

/**
 * The host's part under Robolectric: hands each service's binder to the app for the intent it binds
 * with, as Android would from the manifest's intent filters, and starts the launcher activity.
 * The application is created lazily (robolectric.properties), so the binders are in place before
 * its onCreate binds.
 */
public final class Host {

	/**
	 * The app package, used both as the binding intents' package and as the services' component
	 * package.
	 */
	private static final String PACKAGE = R.class.getPackage().getName();
	private static final String DOWNLOAD = "com.galvetia.hsmart.downloadService";
	private static final String UPLOAD = "com.galvetia.hsmart.uploadService";

	private Host() {
	}

	public static Application bindServices() throws Exception {
		Service download = bind(DOWNLOAD, new DownloadServiceImpl());
		Service upload = bind(UPLOAD, new UploadServiceImpl());
		Application app = RuntimeEnvironment.getApplication();
		// ServiceController.create runs each service's onCreate, which registering the binder
		// alone does not do.
		ServiceController.of(download, new Intent(DOWNLOAD)).create();
		ServiceController.of(upload, new Intent(UPLOAD)).create();
		return app;
	}

	private static Service bind(String action, Service service) throws Exception {
		// The key is the action plus the package, which must match the intent the app binds with
		// for the shadow to hand back this binder.
		Intent intent = new Intent(action).setPackage(PACKAGE);
		// The registering method is private to ShadowInstrumentation, so it is called by
		// reflection on the shadow of the current instrumentation.
		Method register = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindServiceForIntent",
				Intent.class, ComponentName.class, IBinder.class);
		register.setAccessible(true);
		register.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()), intent,
				new ComponentName(PACKAGE, service.getClass().getName()), service.onBind(intent));
		return service;
	}

	/**
	 * Starts the server stand-in on a free loopback port with a copy of its data folder, and points
	 * the app at it through its own network settings, as the _Admin settings screen does. Call it
	 * after bindServices (it needs the application) and before the login screen starts.
	 */
	public static StandInServer serve() throws Exception {
		// Each call copies the data into a new temporary folder, so files a test writes there
		// reach neither stubs/server/data nor the next test.
		File data = Files.createTempDirectory("standin").toFile();
		copy(new File("stubs/server/data"), data);
		// Port 0 lets the server take any free port; getPort() then reports the one it got.
		StandInServer server = new StandInServer(0, data);
		server.start();
		String port = String.valueOf(server.getPort());
		RuntimeEnvironment.getApplication().getSharedPreferences(InitializeConfiguration.CONFIG_PREFS, Context.MODE_PRIVATE)
				.edit().putInt(ConfigurationModel.CONFIG_VERSION, Def.CONFIG_VERSION)
				.putString(ConfigurationModel.SERVER_IP, "127.0.0.1").putString(ConfigurationModel.SERVER_PORT, port)
				.putString(ConfigurationModel.SERVER_CONTEXT, "hsmart").putString(ConfigurationModel.SERVER_SSL, "false")
				.putString(ConfigurationModel.DOWNLOAD_IP, "127.0.0.1").putString(ConfigurationModel.DOWNLOAD_PORT, port)
				.putString(ConfigurationModel.DOWNLOAD_CONTEXT, "hsmart").putString(ConfigurationModel.DOWNLOAD_SSL, "false")
				.commit();
		return server;
	}

	/**
	 * Recursive copy of a directory tree; Files.copy fails if a target file already exists, which
	 * a new temporary folder rules out.
	 */
	private static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory()) {
				copy(f, new File(to, f.getName()));
			} else {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath());
			}
		}
	}

	/** Keeps every URL a web view is told to load (the page and its javascript: answers); Robolectric keeps the last. */
	@Implements(WebView.class)
	public static class Pages extends ShadowWebView {
		/**
		 * A copy-on-write list, so a loop over it sees a fixed snapshot even when more URLs are
		 * added during the walk.
		 */
		final List<String> urls = new CopyOnWriteArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			urls.add(url);
			// The URL is still passed on, so the web view's own loading and Robolectric's last-URL
			// record work as before.
			super.loadUrl(url);
		}
	}

	/** The URLs a web view was told to load (needs @Config(shadows = Host.Pages.class)). */
	public static List<String> urls(WebView view) {
		// Throws ClassCastException when the view's shadow is not Pages.
		return ((Pages) Shadow.extract(view)).urls;
	}

	/** Binds the services, then starts the manifest's MAIN/LAUNCHER activity. */
	public static Activity launch() throws Exception {
		Application app = bindServices();
		return start(app);
	}

	/** Starts the manifest's MAIN/LAUNCHER activity (the services are bound already). */
	public static Activity start(Application app) throws Exception {
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume; idling the main looper then
		// runs what those steps posted.
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
