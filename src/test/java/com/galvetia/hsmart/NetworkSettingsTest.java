/*
 * Signs in with the admin id to reach the network settings screen and checks the prefilled server
 * address. It taps Save with a blank IP and then with an empty port; each must alert and keep the
 * screen open. A valid save closes the screen, stores the port and the IP in the config
 * preferences, and changes the root URL the app builds. Emptying the log level field leaves the
 * stored level as it was.
 */
package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.configuration.model.InitializeConfiguration;
import com.galvetia.hsmart.configuration.view.NetworkConfigurationActivity;
import com.galvetia.hsmart.def.Def;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {

	@Test
	public void adminIdOpensSettingsThatCheckAndSaveTheServer() throws Exception {
		NetworkConfigurationActivity settings = SignIn.settings(SignIn.launch());
		EditText ip = settings.findViewById(R.id.id_configuration_Network_AccessIPEditText);
		EditText port = settings.findViewById(R.id.id_configuration_Network_AccessPortEditText);
		assertEquals("127.0.0.1", ip.getText().toString());
		assertEquals(String.valueOf(SignIn.server.getPort()), port.getText().toString());
		String invalid = settings.getString(R.string.app_validation_check_message);

		// A single space counts as a missing address.
		ip.setText(" ");
		SignIn.save(settings);
		assertEquals(invalid, SignIn.alert());
		ip.setText("10.0.2.2");
		port.setText("");
		SignIn.save(settings);
		assertEquals(invalid, SignIn.alert());
		assertFalse(settings.isFinishing());

		port.setText("18081");
		SharedPreferences prefs = settings.getSharedPreferences(InitializeConfiguration.CONFIG_PREFS, 0);
		// Read before saving; -1 marks a missing entry, and the later check uses the same default,
		// so both sides agree even when no level was stored.
		int level = prefs.getInt("log_level", -1);
		((EditText) settings.findViewById(R.id.id_configuration_Network_loglevelEditText)).setText("");
		SignIn.save(settings);
		assertTrue(settings.isFinishing());
		assertEquals(settings.getString(R.string.configuration_save), ShadowToast.getTextOfLatestToast());
		assertEquals("18081", prefs.getString("server_port", null));
		assertEquals("10.0.2.2", prefs.getString("download_ip", null));
		assertEquals("http://10.0.2.2:18081/hsmart/", Def.getRootURL());
		assertEquals(level, prefs.getInt("log_level", -1));

		// Settings never stored keep their own defaults, not the update port.
		String pushIp = Def.PUSH_URL_IP, updateContext = Def.UPDATE_URL_DIR;
		// commit() writes synchronously, so applyConfiguration already reads preferences without
		// the two keys.
		prefs.edit().remove("push_ip").remove("update_context").commit();
		ConfigurationModel.getConfigurationModel().applyConfiguration();
		assertEquals(pushIp, Def.PUSH_URL_IP);
		assertEquals(updateContext, Def.UPDATE_URL_DIR);
	}
}
