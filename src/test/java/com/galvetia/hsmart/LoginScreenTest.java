/*
 * Launches the app and checks that it opens on the login screen with the controller singleton as
 * its application. It then taps login with an empty id and with an empty password, and compares
 * each alert to its resource string. Last, it taps the version button and compares the toast text
 * exactly.
 */
package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Test
	public void loginScreenChecksInputAndShowsVersion() throws Exception {
		Activity activity = Host.launch();
		assertTrue(activity instanceof LoginActivity);
		assertSame(activity.getApplication(), Smart2ProcessController.getInstance());
		EditText id = activity.findViewById(R.id.edit_text_id);
		EditText password = activity.findViewById(R.id.edit_text_pass);

		// With both fields empty the id check answers first, so the password alert is reached only
		// once an id is typed.
		id.setText("");
		activity.findViewById(R.id.activity_login_button_login).performClick();
		assertEquals(activity.getString(R.string.validate_id), alertMessage());

		id.setText("user1");
		password.setText("");
		activity.findViewById(R.id.activity_login_button_login).performClick();
		assertEquals(activity.getString(R.string.validate_password), alertMessage());

		activity.findViewById(R.id.activity_login_button_version).performClick();
		assertEquals("Application Version : 1.0.1\nContents Version : 0.0", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the latest alert's message, then dismisses the latest dialog so the next tap starts
	 * with no alert showing.
	 */
	private static String alertMessage() {
		String message = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		ShadowDialog.getLatestDialog().dismiss();
		return message;
	}
}
