package com.galvetia.hsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.galvetia.hsmart.configuration.view.NetworkConfigurationActivity;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.view.HomeActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StandInServer;

/**
 * Shared steps of the sign-in and content-update tests (issue 4): the app started from its launcher
 * against the server stand-in. Each test class runs in its own JVM, as a fresh start of the app.
 */
final class SignIn {

	/**
	 * Number of task threads started by the executor that have not finished yet.
	 */
	private static final AtomicInteger running = new AtomicInteger();
	/**
	 * Set by launch; tests read its port and data folder.
	 */
	static StandInServer server;

	private SignIn() {
	}

	/** Binds the services, starts the stand-in and the launcher; tasks run on counted threads. */
	static Activity launch() throws Exception {
		// Gives each task its own thread and counts it, which is what settle waits on.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			running.incrementAndGet();
			new Thread(() -> {
				try {
					// The finally keeps the count right when a task throws, so settle does not
					// wait out its whole limit.
					r.run();
				} finally {
					running.decrementAndGet();
				}
			}).start();
		});
		android.app.Application app = Host.bindServices();
		server = Host.serve();
		// The launcher is started on the application that binding the services returned.
		return Host.start(app);
	}

	/** Runs the main looper until no task works in the background and nothing is queued. */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Both conditions are needed: a finishing task can post to the looper after an idle pass,
		// and a looper message can start another task.
		while (running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives task threads time to run between idle passes.
			Thread.sleep(20);
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app is still busy");
			}
		}
	}

	/** Types id and password on the login screen and taps login; returns the screen it started, if any. */
	static Intent signIn(Activity login, String id, String password) throws Exception {
		((EditText) login.findViewById(R.id.edit_text_id)).setText(id);
		((EditText) login.findViewById(R.id.edit_text_pass)).setText(password);
		login.findViewById(R.id.activity_login_button_login).performClick();
		settle();
		// Null when the tap started nothing, as after a refused sign-in.
		return shadowOf(login).getNextStartedActivity();
	}

	/** Signs in as test01 and opens the home screen the login screen asked for. */
	static HomeActivity home() throws Exception {
		Intent intent = signIn(launch(), "test01", "test01pw");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		settle();
		return home;
	}

	/** Opens the network settings screen the way the login screen does for the id _Admin. */
	static NetworkConfigurationActivity settings(Activity login) throws Exception {
		Intent intent = signIn(login, "_Admin", "");
		return Robolectric.buildActivity(NetworkConfigurationActivity.class, intent).setup().get();
	}

	/** Types the update and push servers, which the settings screen also requires, and taps Save. */
	static void save(NetworkConfigurationActivity settings) {
		((EditText) settings.findViewById(R.id.id_configuration_Network_downloadURLEditText)).setText("127.0.0.1");
		((EditText) settings.findViewById(R.id.id_configuration_Network_downloadPortEditText)).setText("8080");
		((EditText) settings.findViewById(R.id.id_configuration_Push_AccessIPEditText)).setText("127.0.0.1");
		((EditText) settings.findViewById(R.id.id_configuration_Push_AccessPortEditText)).setText("8080");
		tap(settings, "저장");
	}

	/** Taps the visible view that shows this text. */
	static void tap(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches views whose text contains the word, ignoring case; get(0)
		// throws IndexOutOfBoundsException when nothing matches.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Sends a page request (JSON, ' for ") through the screen's own web view client; returns what the
	 * app loaded back into the page.
	 */
	static String page(BaseActivity screen, String json) throws Exception {
		WebView view = screen.webView;
		// Every single quote becomes a double quote, so {'id':'1'} becomes {"id":"1"}; no value in
		// a request can therefore hold an apostrophe.
		String request = json.replace('\'', '"');
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mcnc://" + URLEncoder.encode(request, "UTF-8"));
		settle();
		// After settle this is the app's answer, usually a javascript: callback URL; if the app
		// loaded nothing, an earlier URL comes back.
		return shadowOf(view).getLastLoadedUrl();
	}

	/** The message of the latest alert, which is then dismissed. */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	/** The message of the latest alert, answered with its OK (true) or cancel button. */
	static String confirm(boolean ok) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// settle lets whatever the button started, such as a logout, finish before the message is
		// returned.
		settle();
		return message;
	}
}
