/*
 * Drives the page's LOGIN request. Correct credentials make the app call the page's callback with
 * a true result and a page count of two, and they set the stored user id. A wrong password or a
 * request without a message brings an alert and keeps the user id of the last successful sign-in.
 */
package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLoginTest {

	@Test
	public void pageSignsInWithTheLoginTr() throws Exception {
		HomeActivity home = SignIn.home();
		String answer = SignIn.page(home, login("test02", "test02pw"));
		assertTrue(answer, answer.startsWith("javascript:loginDone({\"header\":{\"result\":true"));
		assertTrue(answer, answer.contains("\"page_count\":2"));
		assertEquals("test02", ConfigurationModel.getConfigurationModel().getUserId());

		SignIn.page(home, login("test01", "nope"));
		assertTrue(SignIn.alert().startsWith("아이디 또는 비밀번호가 올바르지 않습니다.\n"));
		SignIn.page(home, "{'id':'LOGIN','param':{'trcode':'LOGIN','callback':'loginDone'}}");
		assertEquals("InvalidResponseData::No value for message", SignIn.alert());
		assertEquals("test02", ConfigurationModel.getConfigurationModel().getUserId());
	}

	/**
	 * Puts the same id and password both in info and in the message body; SignIn.page turns the
	 * single quotes into double quotes.
	 */
	private static String login(String id, String password) {
		String info = "{'user_id':'" + id + "','password':'" + password + "'}";
		return "{'id':'LOGIN','param':{'trcode':'LOGIN','callback':'loginDone','info':" + info
				+ ",'message':{'header':{},'body':" + info + "}}}";
	}
}
