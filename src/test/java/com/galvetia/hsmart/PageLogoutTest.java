/*
 * Walks the ways the home screen leaves the session. A back press asks for confirmation, and
 * cancelling starts nothing. The page's logout request, once confirmed, starts the login screen
 * with a Logout extra. APPLICATION_EXIT starts it with Exit, or with Logout when its kill type is
 * logout. In between, another user signs in and opens home again, and the server then reports the
 * first user's session closed.
 */
package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.view.HomeActivity;
import com.galvetia.hsmart.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class PageLogoutTest {

	@Test
	public void logOutAndExitGoBackToTheLoginScreen() throws Exception {
		Activity login = SignIn.launch();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SignIn.signIn(login, "test01", "test01pw")).setup().get();
		SignIn.settle();
		home.onBackPressed();
		SignIn.settle();
		// Cancelling the confirmation must leave no started activity.
		assertEquals("로그아웃을 하시겠습니까?", SignIn.confirm(false));
		assertNull(shadowOf(home).getNextStartedActivity());

		SignIn.page(home, "{'id':'APP_FUNC_LOG_OUT','param':{'user_id':'test01'}}");
		SignIn.confirm(true);
		// Peeking leaves the intent queued, so loginWith below still takes it, and the test then
		// hands the same intent to the login screen.
		Intent logout = shadowOf(home).peekNextStartedActivity();
		assertTrue(loginWith(home, "Logout"));
		// the login screen still in the stack takes it; signing in there (another user) opens home again
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(login, logout);
		Intent again = SignIn.signIn(login, "test02", "test02pw");
		assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(2, again.getIntExtra("page_count", 0));
		// the server has closed the session already
		String answer = SignIn.page(home, "{'id':'1','requestURL':'" + Def.getRootURL() + "logout?user_id=test01','param':{'callback':'done'}}");
		assertTrue(answer, answer.contains("\"error_text\":\"not logged in: test01\""));

		SignIn.page(home, "{'id':'APPLICATION_EXIT','param':{}}");
		assertTrue(loginWith(home, "Exit"));
		SignIn.page(home, "{'id':'APPLICATION_EXIT','param':{'kill_type':'logout','user_id':'test01'}}");
		assertTrue(loginWith(home, "Logout"));
	}

	/**
	 * Takes the next started intent off the queue, so each call checks one start. It holds when
	 * that start is the login screen with the given boolean extra set, and it throws if nothing
	 * was started.
	 */
	private static boolean loginWith(HomeActivity home, String extra) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		return intent.getComponent().getClassName().equals(LoginActivity.class.getName()) && intent.getBooleanExtra(extra, false);
	}
}
