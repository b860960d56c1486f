/*
 * Sends a raw server call, in which the page supplies its own requestURL, header and body, and
 * checks what reaches the done callback. The right password gives a true result, and a wrong one
 * gives false with E1002. A request without requestURL brings an alert instead.
 */
package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageServerCallTest {

	@Test
	public void rawServerCallAnswersThePageAsTheServerDid() throws Exception {
		HomeActivity home = SignIn.home();
		String answer = SignIn.page(home, call("test02pw"));
		assertTrue(answer, answer.startsWith("javascript:done({\"header\":{\"result\":true"));
		answer = SignIn.page(home, call("nope"));
		assertTrue(answer, answer.startsWith("javascript:done({\"header\":{\"result\":false,\"error_code\":\"E1002\""));

		SignIn.page(home, "{'id':'1','param':{'callback':'done'}}");
		assertEquals("InvalidResponseData::No value for requestURL", SignIn.alert());
	}

	private static String call(String password) {
		return "{'id':'1','requestURL':'" + Def.getRootURL() + "LOGIN.json','header':{},"
				+ "'body':{'user_id':'test02','password':'" + password + "'},'param':{'callback':'done'}}";
	}
}
