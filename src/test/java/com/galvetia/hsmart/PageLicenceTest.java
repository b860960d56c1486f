package com.galvetia.hsmart;

import static org.junit.Assert.assertFalse;

import com.galvetia.hsmart.configuration.model.InitializeConfiguration;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLicenceTest {

	@Test
	public void refusedLicenceRegistrationStoresNothing() throws Exception {
		HomeActivity home = SignIn.home();
		String url = Def.getRootURL() + "support/license/insertLicense.json";
		SignIn.page(home, "{'id':'REGISTER_LICENSE','param':{'url':'" + url + "','message':{'license_no':'L-1','user_id':'test01'}}}");
		assertFalse(InitializeConfiguration.getConfigurationSharedPreferences().contains("REGISTER_LICENSE"));
		// The same request without its message part.
		SignIn.page(home, "{'id':'REGISTER_LICENSE','param':{'url':'" + url + "'}}");
		assertFalse(InitializeConfiguration.getConfigurationSharedPreferences().contains("REGISTER_LICENSE"));
	}
}
