package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvetia.hsmart.configuration.view.NetworkConfigurationActivity;
import com.galvetia.hsmart.core.view.BaseActivity;
import com.galvetia.hsmart.nativeApp.signature.SignatureActivity;
import com.galvetia.hsmart.view.ContextMenuButton;
import com.galvetia.hsmart.view.HomeActivity;
import com.galvetia.hsmart.view.LoginActivity;
import com.galvetia.hsmart.view.MainActivity;
import com.galvetia.hsmart.view.SubViewActivity;
import com.galvetia.hsmart.wrapper.ImageWrappter;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Issue 3: the web screens. HomeActivity is opened with the extras LoginActivity gives it, after the
 * login screen has applied the app's settings and the content pages are in the contents folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.Pages.class, WebScreensTest.Screens.class })
public class WebScreensTest {


	/** Android's removeDialog dismisses the dialog too; Robolectric's only forgets it. */
	@Implements(Activity.class)
	public static class Screens extends ShadowActivity {
		@Implementation
		@Override
		protected void removeDialog(int id) {
			try {
				dismissDialog(id);
			} catch (IllegalArgumentException none) {
			}
			super.removeDialog(id);
		}
	}

	private Activity login;

	@Test
	public void showWebOpensThePageWithItsMessage() throws Exception {
		HomeActivity home = home(1);
		request(home, "{'id':'SHOW_WEB','param':{'target_page':'sub/a.html','message':{'n':1},'callback':'onShow'}}");
		Intent shown = started(home);
		MainActivity a = open(MainActivity.class, shown);
		assertEquals(uri("sub/a.html"), urls(a).get(0));
		assertFalse(a.isModal());
		loaded(a);
		assertTrue(urls(a).contains("javascript:onShow({\"n\":1})"));

		request(home, "{'id':'SHOW_WEB_MODAL','param':{'target_page':'sub/b.html','message':'hello'}}");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		MainActivity b = open(MainActivity.class, started(home));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(b.isModal());
		loaded(b);
		assertTrue(urls(b).contains("javascript:appcallOnLoad(hello)"));

		// the home page itself opens on HomeActivity
		request(a, "{'id':'SHOW_WEB','param':{'target_page':'main/html/main.html'}}");
		assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void gotoWebOpensThePageWithTheServersAnswer() throws Exception {
		HomeActivity home = home(1);
		request(home, "{'id':'GOTO_WEB','param':{'target_page':'sub/doc.html','trcode':'ZZ0007','callback':'onDoc',"
				+ "'message':{'header':{},'body':{'doc_id':'DOC0001'}}}}");
		MainActivity doc = open(MainActivity.class, started(home));
		assertEquals(uri("sub/doc.html"), urls(doc).get(0));
		loaded(doc);
		assertTrue(find(urls(doc), "javascript:onDoc(").contains("\"completion_count\":2"));

		request(home, "{'id':'GOTO_WEB_MODAL','param':{'target_page':'sub/doc.html','trcode':'ZZ0007',"
				+ "'message':{'header':{},'body':{'doc_id':'DOC0001'}}}}");
		MainActivity modal = open(MainActivity.class, started(home));
		assertTrue(modal.isModal());
		loaded(modal);
		assertTrue(find(urls(modal), "javascript:appcallOnLoad(").contains("\"conversion_id\":\"DOC0001\""));

		// the server refuses: an alert with its error, whose OK does not log out
		request(home, "{'id':'GOTO_WEB_MODAL','param':{'target_page':'sub/doc.html','trcode':'ZZ0007',"
				+ "'message':{'header':{},'body':{'doc_id':'DOC0404'}}}}");
		AlertDialog alert = alert();
		assertEquals("document not found: DOC0404\nTrCode:ZZ0007\nErrCode:E7001", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void replaceAndReloadLoadTheTargetPageInPlace() throws Exception {
		HomeActivity home = home(1);
		MainActivity a = show(home, "sub/a.html");
		request(a, "{'id':'REPLACE_WEB','param':{'target_page':'sub/b.html','callback':'onB','message':'m1'}}");
		await(() -> last(a).equals(uri("sub/b.html")));
		loaded(a);
		assertTrue(urls(a).contains("javascript:onB(m1)"));

		request(a, "{'id':'RELOAD_WEB','param':{}}");
		await(() -> last(a).equals(uri("sub/b.html")));
		request(a, "{'id':'RELOAD_WEB','param':{'target_page':'sub/c.html'}}");
		await(() -> last(a).equals(uri("sub/c.html")));

		// without a target page nothing is replaced
		int before = urls(a).size();
		request(a, "{'id':'REPLACE_WEB','param':{}}");
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before, urls(a).size());
	}

	@Test
	public void closingAPageHandsItsResultToTheOpener() throws Exception {
		HomeActivity home = home(1);
		MainActivity a = show(home, "sub/a.html");
		MainActivity b = show(a, "sub/b.html");
		request(b, "{'id':'POP_VIEW','param':{'callback':'onPop','message':'done'}}");
		back(a, b);
		assertEquals("javascript:onPop(done)", last(a));

		request(a, "{'id':'DISMISS_WEB_MODAL','param':{'callback':'onClose','message':'ok'}}");
		back(home, a);
		assertEquals("javascript:onClose(ok)", last(home));

		for (String id : new String[] { "2", "APP_FUNC_GOTO_BACK" }) {
			MainActivity c = show(home, "sub/c.html");
			request(c, "{'id':'" + id + "','param':{}}");
			back(home, c);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
			assertEquals("javascript:onClose(ok)", last(home));
		}
	}

	@Test
	public void goHomeBringsHomeActivityBackOnTop() throws Exception {
		HomeActivity home = home(1);
		MainActivity a = show(home, "sub/a.html");
		request(a, "{'id':'APP_FUNC_GOTO_HOME','param':{}}");
		Intent intent = started(a);
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
	}

	@Test
	public void subViewShowsTitleButtonsAndAnswersItsPage() throws Exception {
		HomeActivity home = home(1);
		String popup = "'target_page':'sub/pop.html','width':300,'height':200,'message':{'k':'v'},'callback':'onSub'";
		request(home, "{'id':'SHOW_SUB_VIEW','param':{" + popup + ",'title':'Pick','buttons':[[{'button_text':'Save',"
				+ "'action':'doSave','action_type':'jscall','image_name':''},{'button_text':'Info','action':'doInfo',"
				+ "'action_type':'link','image_name':''}]]}}");
		Intent intent = started(home);
		assertEquals(10, shadowOf(home).getNextStartedActivityForResult().requestCode);
		SubViewActivity sub = open(SubViewActivity.class, intent);
		assertEquals(uri("sub/pop.html"), urls(sub).get(0));
		assertEquals(View.VISIBLE, ((View) text(sub, "Pick").getParent()).getVisibility());
		text(sub, "Save").performClick();
		assertEquals("javascript:doSave()", last(sub));
		text(sub, "Info").performClick();
		assertEquals("javascript:doSave()", last(sub));
		loaded(sub);
		assertTrue(urls(sub).contains("javascript:onSub({\"k\":\"v\"})"));

		request(sub, "{'id':'EXISTS_FILE','param':{'source_path':'main/html/main_1.html','source_path_type':'contents',"
				+ "'callback':'onExists'}}");
		await(() -> last(sub).startsWith("javascript:onExists("));
		assertTrue(last(sub).contains("\"result\":true"));
		request(sub, "{'id':'DISMISS_POPUP_VIEW','param':{'callback':'onPopup','message':'picked'}}");
		back(home, sub);
		assertEquals("javascript:onPopup(picked)", last(home));

		request(home, "{'id':'SHOW_POPUP_VIEW','param':{" + popup + ",'title':'','buttons':[]}}");
		SubViewActivity untitled = open(SubViewActivity.class, started(home));
		assertEquals(View.GONE, ((View) text(untitled, "").getParent()).getVisibility());
		request(home, "{'id':'SHOW_POPUP_VIEW','param':{" + popup + ",'title':'No buttons'}}");
		assertEquals("InvalidResponseData::No value for buttons", shadowOf(alert()).getMessage().toString());
		// started with neither buttons nor data, it still shows its page
		Intent bare = new Intent(home, SubViewActivity.class).putExtra("target_page", "sub/pop.html").putExtra("title", "");
		assertEquals(uri("sub/pop.html"), urls(open(SubViewActivity.class, bare)).get(0));
	}

	@Test
	public void moreDataTogglesTheContextMenu() throws Exception {
		HomeActivity home = home(1);
		request(home, "{'id':'appcallShowMoreData','param':{}}");
		await(() -> menu(home.getWindow().getDecorView()) != null && menu(home.getWindow().getDecorView()).isShown());
		request(home, "{'id':'appcallShowMoreData','param':{}}");
		await(() -> !menu(home.getWindow().getDecorView()).isShown());
	}

	@Test
	public void homeFlipsItsPagesAndBackAsksToLogOut() throws Exception {
		HomeActivity home = home(3);
		WebView first = home.webView;
		assertEquals(uri("main/html/main_1.html"), urls(home).get(0));
		fling(first, 200);
		assertEquals(uri("main/html/main_3.html"), urls(home).get(0));
		WebView third = home.webView;
		fling(third, -200);
		assertSame(first, home.webView);
		assertSame(first, ((ViewFlipper) first.getParent()).getCurrentView());
		fling(first, -200);
		assertEquals(uri("main/html/main_2.html"), urls(home).get(0));
		fling(home.webView, -200);
		assertSame(third, home.webView);
		assertSame(third, ((ViewFlipper) first.getParent()).getCurrentView());
		fling(third, 50);
		assertSame(third, home.webView);

		home.onBackPressed();
		AlertDialog ask = alert();
		assertEquals("로그아웃을 하시겠습니까?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent logout = started(home);
		assertEquals(LoginActivity.class.getName(), logout.getComponent().getClassName());
		assertTrue(logout.getBooleanExtra("Logout", false));
		EditText password = login.findViewById(R.id.edit_text_pass);
		password.setText("test01pw");
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(login, logout);
		assertEquals("", password.getText().toString());
	}

	@Test
	public void reloadsAndAnswersGoToTheHomePageShown() throws Exception {
		HomeActivity home = home(2);
		WebView first = home.webView;
		request(home, "{'id':'RELOAD_WEB','param':{}}");
		await(() -> shadowOf(first).getReloadInvocations() == 1);
		fling(first, -200);
		WebView second = home.webView;
		request(home, "{'id':'RELOAD_WEB','param':{}}");
		await(() -> shadowOf(second).getReloadInvocations() == 1);
		assertEquals(1, shadowOf(first).getReloadInvocations());

		request(home, "{'id':'GOTO_WEB_MODAL','param':{'target_page':'sub/doc.html','trcode':'ZZ0007',"
				+ "'message':{'header':{},'body':{'doc_id':'DOC0001'}}}}");
		MainActivity modal = open(MainActivity.class, started(home));
		request(modal, "{'id':'DISMISS_WEB_MODAL','param':{'callback':'onClose','message':'ok'}}");
		back(home, modal);
		assertEquals("javascript:onClose(ok)", last(home));
		request(home, "{'id':'GOTO_SIGNATURE','param':{'callback':'signed','target_path_type':'internal','target_path':'sign/home.png'}}");
		SignatureActivity pad = open(SignatureActivity.class, started(home));
		find(pad.getWindow().getDecorView(), v -> v instanceof Button).performClick();
		back(home, pad);
		assertTrue(last(home).startsWith("javascript:signed("));
		assertFalse(Host.urls(first).contains("javascript:onClose(ok)"));

		// the settings screen answers with no extras, on Cancel and on Save
		for (boolean save : new boolean[] { false, true }) {
			request(home, "{'id':'GOTO_SETTINGS','param':{}}");
			NetworkConfigurationActivity settings = open(NetworkConfigurationActivity.class, started(home));
			if (save) {
				SignIn.save(settings);
			} else {
				text(settings, "취소").performClick();
			}
			back(home, settings);
			assertFalse(home.isFinishing());
		}
	}

	@Test
	public void harmlessMistakesGetTheCodesOwnAnswer() throws Exception {
		HomeActivity home = home(1);
		int before = urls(home).size();
		home.webView.getWebViewClient().shouldOverrideUrlLoading(home.webView, "http://127.0.0.1/page.html");
		idle();
		assertEquals(before, urls(home).size());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(home).getNextStartedActivity());

		request(home, "{'param':{}}");
		assertEquals("org.json.JSONException: No value for id", shadowOf(alert()).getMessage().toString());
		ShadowDialog.getLatestDialog().dismiss();
		request(home, "{'id':'NO_SUCH_TASK','param':{}}");
		assertEquals("requestID를 처리하기위한 AsyncTask가 존재하지 않습니다.", shadowOf(alert()).getMessage().toString());
	}

	// ------------------------------------------------------------------ helpers

	private HomeActivity home(int pages) throws Exception {
		Application app = Host.bindServices();
		Host.serve();
		login = Host.start(app);
		for (int i = 1; i <= pages; i++) {
			File page = new File(URI.create(uri("main/html/main_" + i + ".html")));
			page.getParentFile().mkdirs();
			Files.write(page.toPath(), ("<html><body>Main " + i + "</body></html>").getBytes("UTF-8"));
		}
		Intent intent = new Intent(login, HomeActivity.class).putExtra("page_count", pages)
				.putExtra("data", "{\"user_id\":\"test01\",\"page_count\":" + pages + "}");
		return open(HomeActivity.class, intent);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static MainActivity show(Activity from, String page) throws Exception {
		request((BaseActivity) from, "{'id':'SHOW_WEB','param':{'target_page':'" + page + "'}}");
		return open(MainActivity.class, started(from));
	}

	private static void request(BaseActivity screen, String json) throws Exception {
		screen.webView.getWebViewClient().shouldOverrideUrlLoading(screen.webView,
				"mcnc://" + URLEncoder.encode(json.replace('\'', '"'), "UTF-8"));
	}

	/** The engine's part: the page has finished loading. */
	private static void loaded(BaseActivity screen) {
		screen.webView.getWebViewClient().onPageFinished(screen.webView, urls(screen).get(0));
	}

	/** Waits for the child to close and hands its result to the opener, as Android does. */
	private static void back(Activity opener, Activity child) throws Exception {
		await(child::isFinishing);
		shadowOf(opener).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static Intent started(Activity from) throws Exception {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static AlertDialog alert() throws Exception {
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static List<String> urls(BaseActivity screen) {
		return Host.urls(screen.webView);
	}

	private static String last(BaseActivity screen) {
		List<String> urls = urls(screen);
		return urls.get(urls.size() - 1);
	}

	private static String find(List<String> urls, String prefix) {
		return urls.stream().filter(u -> u.startsWith(prefix)).findFirst().orElse("");
	}

	private static String uri(String page) {
		return ImageWrappter.getUri(page);
	}

	private static TextView text(Activity screen, String text) {
		return find(screen.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
	}

	private static View menu(View root) {
		View button = find(root, v -> v instanceof ContextMenuButton);
		return button == null ? null : (View) button.getParent();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, java.util.function.Predicate<View> match) {
		if (match.test(view)) {
			return (T) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void fling(View page, int distance) throws Exception {
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + distance / 2, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + distance, 100, 0));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}
}
