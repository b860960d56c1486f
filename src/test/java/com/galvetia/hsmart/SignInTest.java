/*
 * Starts from an empty content folder and checks the whole sign-in. A wrong password alerts and
 * starts nothing, while the right one downloads content and asks for home with the sign-in answer
 * and the page count. Home loads the first main page and, once it finishes, hands the answer to
 * appcallOnLoad; native screens then find their images in the downloaded content. Starting the app
 * again with current content downloads nothing, so a deleted page stays deleted.
 */
package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galvetia.hsmart.core.util.FileUtils;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.view.DownloadListActivity;
import com.galvetia.hsmart.view.HomeActivity;
import com.galvetia.hsmart.view.SubViewActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Pages.class)
public class SignInTest {

	@Test
	public void signInUpdatesContentAndOpensHome() throws Exception {
		File contents = new File(ImageUtil.ROOT_PATH + ImageUtil.CONTENT_ROOT);
		File page2 = new File(contents, "main/html/main_2.html");
		// Removing all content makes the first sign-in fetch it, which the page2 check below
		// confirms.
		FileUtils.delete(contents);
		Activity login = SignIn.launch();

		assertNull(SignIn.signIn(login, "test01", "wrong"));
		assertTrue(SignIn.alert().startsWith("아이디 또는 비밀번호가 올바르지 않습니다.\n"));

		Intent intent = SignIn.signIn(login, "test01", "test01pw");
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries the page count from the server's answer, 2 here.
		assertEquals(2, intent.getIntExtra("page_count", 0));
		assertTrue(page2.isFile());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		String url = shadowOf(home.webView).getLastLoadedUrl();
		assertTrue(url, url.endsWith("contents/main/html/main_1.html"));
		// The Robolectric web view does not load pages, so the page finish is signalled by hand to
		// let home call appcallOnLoad.
		shadowOf(home.webView).getWebViewClient().onPageFinished(home.webView, url);
		String data = intent.getStringExtra("data");
		// data is the sign-in answer as JSON, whose body names the signed-in user.
		assertEquals("test01", new JSONObject(data).getJSONObject("body").getString("user_id"));
		assertTrue(Host.urls(home.webView).contains("javascript:appcallOnLoad(" + data + ")"));

		// the content brings the images the native screens read: the sub view's title bar, the download list's back button
		SignIn.page(home, "{'id':'SHOW_POPUP_VIEW','param':{'target_page':'sub/pop.html','width':300,'height':200,'message':{},"
				+ "'callback':'','title':'Pick','buttons':[]}}");
		SubViewActivity sub = Robolectric.buildActivity(SubViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ArrayList<View> title = new ArrayList<>();
		sub.getWindow().getDecorView().findViewsWithText(title, "Pick", View.FIND_VIEWS_WITH_TEXT);
		// The title view's parent carries the title bar background, and a positive intrinsic width
		// shows that its image was decoded from the content.
		assertTrue(((View) title.get(0).getParent()).getBackground().getIntrinsicWidth() > 0);
		DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		// The view tagged 2 is checked the same way.
		assertTrue(list.getWindow().getDecorView().findViewWithTag("2").getBackground().getIntrinsicWidth() > 0);

		// the app started again with current content: nothing is downloaded, so a page removed here stays away
		page2.delete();
		// A new launcher on the same application, as if the app were opened again.
		Activity again = Host.start(login.getApplication());
		assertEquals(HomeActivity.class.getName(), SignIn.signIn(again, "test01", "test01pw").getComponent().getClassName());
		assertFalse(page2.exists());
	}
}
