/*
 * Runs a sign-in with device registration switched on and checks the whole round. Saving the
 * setting in NetworkConfigurationActivity makes the first sign-in go to DeviceRegistActivity with
 * an alert. A wrong code there is refused with another alert. The right code finishes that screen
 * with a toast, and the same credentials then lead to HomeActivity. The steps share the app's
 * state, so their order matters.
 */
package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galvetia.hsmart.configuration.view.NetworkConfigurationActivity;
import com.galvetia.hsmart.potal.DeviceRegistActivity;
import com.galvetia.hsmart.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

	@Test
	public void registrationModeActivatesTheDeviceBeforeSignIn() throws Exception {
		Activity login = SignIn.launch();
		NetworkConfigurationActivity settings = SignIn.settings(login);
		settings.findViewById(R.id.radioDeviceRegTrue).performClick();
		SignIn.save(settings);

		Intent intent = SignIn.signIn(login, "test01", "test01pw");
		assertEquals(DeviceRegistActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("단말 등록 후 다시 로그인하세요.", SignIn.alert());
		DeviceRegistActivity regist = Robolectric.buildActivity(DeviceRegistActivity.class, intent).setup().get();
		// The registration screen reuses the login layout's ids: the user-id field takes the code
		// and the password field takes the phone number.
		EditText authNo = regist.findViewById(R.id.id_login_EditText_userId);
		((EditText) regist.findViewById(R.id.id_login_EditText_password)).setText("01012345678");

		authNo.setText("000000");
		regist.findViewById(R.id.id_login_LoginButton).performClick();
		SignIn.settle();
		assertTrue(SignIn.alert().startsWith("인증번호가 올바르지 않습니다.\n"));

		authNo.setText("123456");
		regist.findViewById(R.id.id_login_LoginButton).performClick();
		SignIn.settle();
		// A finishing screen plus the toast shows the second code was accepted.
		assertTrue(regist.isFinishing());
		assertEquals("디바이스 등록 성공", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), SignIn.signIn(login, "test01", "test01pw").getComponent().getClassName());
	}
}
