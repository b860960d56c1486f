/*
 * Sets the session timeout through the page and checks the value echoed to the callback. It then
 * waits in real time for the app to schedule an alarm and fires it. Last, it checks that the login
 * screen starts as a new task with both the Logout and session_timeout extras.
 */
package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.galvetia.hsmart.view.HomeActivity;
import com.galvetia.hsmart.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {

	@Test
	public void sessionTimeoutTakesTheUserBackToLogin() throws Exception {
		HomeActivity home = SignIn.home();
		String set = "{'id':'SET_SESSION_TIMEOUT','param':{'callback':'timeout','session_timeout':";
		// -1 is answered with 1800, while 1 is kept, so with a one-second timeout the next check
		// finds the time already up.
		assertEquals("javascript:timeout({\"session_timeout\":1800})", SignIn.page(home, set + "-1}}"));
		assertEquals("javascript:timeout({\"session_timeout\":1})", SignIn.page(home, set + "1}}"));
		SignIn.page(home, "{'id':'SET_SESSION_TIMEOUT','param':{'callback':'timeout'}}");
		assertEquals("InvalidResponseData::No value for session_timeout", SignIn.alert());

		// the observer's next check (20 s on) finds the time up and sets the alarm that the receiver answers
		ShadowAlarmManager alarms = shadowOf(home.getSystemService(AlarmManager.class));
		// Polls every 200 ms for up to 30 s of wall time, because the check happens on a real
		// clock rather than on the paused looper.
		for (long end = System.currentTimeMillis() + 30000; alarms.peekNextScheduledAlarm() == null && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
		}
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Lets the receiver run on the main looper and start the login screen.
		SignIn.settle();
		// Read from the application rather than the activity, because the receiver starts the
		// screen.
		Intent login = shadowOf(home.getApplication()).getNextStartedActivity();
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0); // started by the receiver
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("Logout", false) && login.getBooleanExtra("session_timeout", false));
	}
}
