/*
 * Helpers for driving the app's web screens in tests. open() clears two cached configuration
 * statics, binds the services, starts a StandInServer and the launcher screen, then builds a
 * MainActivity. send() feeds that screen page requests, and calls(), answers(), until(),
 * started(), dialog() and alert() read back from Robolectric's shadows what the app did. The
 * static server is the one open() started last, so it is only meaningful after open().
 */
package com.galvetia.hsmart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.configuration.model.InitializeConfiguration;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.view.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** Test helpers for the download, upload and attachment viewer jobs (issue 6). */
final class DownloadsUploads {

	static StandInServer server;

	private DownloadsUploads() {
	}


	/** The app's start (login screen: it applies the settings that point at the stand-in), then a web screen as SHOW_WEB opens it. */
	static MainActivity open() throws Exception {
		// each test is a new start of the app; the settings it read in an earlier test (kept in statics,
		// which a new process would not have) would point it at that test's stand-in
		for (Field field : new Field[] { InitializeConfiguration.class.getDeclaredField("configurationSharedPreferences"),
				ConfigurationModel.class.getDeclaredField("configurationModel") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
		// Order matters: the services must be bound before the application is first asked for, and
		// the settings written by serve() must be in place before the launcher screen reads them.
		Application app = Host.bindServices();
		server = Host.serve();
		Host.start(app);
		return screen(app);
	}

	static MainActivity screen(Application app) {
		// Opens the web screen on main/html/main_1.html with empty data and callback; it is used
		// for the first screen and for any screen that must be on top later.
		Intent intent = new Intent(app, MainActivity.class).putExtra("targetPage", "main/html/main_1.html")
				.putExtra("data", "").putExtra("callback", "");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** A page request through the screen's own web view client; ' stands for " in param. */
	static void send(BaseActivity screen, String id, String param) throws Exception {
		String json = "{\"id\":\"" + id + "\",\"param\":" + param.replace('\'', '"') + "}";
		screen.webView.getWebViewClient().shouldOverrideUrlLoading(screen.webView, "mcnc://" + URLEncoder.encode(json, "utf-8"));
	}

	/** The arguments of the page's calls of function, as sent so far. */
	static List<String> calls(BaseActivity screen, String function) {
		List<String> found = new ArrayList<>();
		for (String url : Host.urls(screen.webView)) {
			if (url.startsWith("javascript:" + function + "(")) {
				// 12 is the length of "javascript:" plus the opening parenthesis; with function
				// "done" the URL "javascript:done({...})" yields "{...}".
				found.add(url.substring(function.length() + 12, url.length() - 1));
			}
		}
		return found;
	}

	/** Waits for count answers to function and returns them as JSON. */
	static List<JSONObject> answers(BaseActivity screen, String function, int count) throws Exception {
		until(() -> calls(screen, function).size() >= count);
		List<JSONObject> out = new ArrayList<>();
		for (String data : calls(screen, function)) {
			out.add(new JSONObject(data));
		}
		return out;
	}

	/** Runs the main looper and lets background work go on until condition holds (at most 20 s). */
	static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each round runs all pending main-looper work first, so the condition sees what that
			// work did.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Fails the test once 20 s have passed without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The next screen the app started from activity. */
	static Intent started(Activity activity) throws Exception {
		// Peeks first so the wait does not consume the intent; getNextStartedActivity then takes
		// it, so a second call waits for a later screen.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for an alert (not a progress dialog) to show. */
	static AlertDialog dialog() throws Exception {
		// ProgressDialog is itself an AlertDialog, so it is excluded here explicitly.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for an alert, closes it and returns its message. */
	static String alert() throws Exception {
		AlertDialog dialog = dialog();
		// Dismissed, so a following dialog() waits for a new alert rather than returning this one.
		dialog.dismiss();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Depth-first search from view that returns the first view of type, view itself included, or
	 * null when there is none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static byte[] standIn(String path) throws Exception {
		// Reads from stubs/server/data, the source of the server's temporary copy, so it gives the
		// bytes the server hands out.
		return Files.readAllBytes(new File("stubs/server/data", path).toPath());
	}

	static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
