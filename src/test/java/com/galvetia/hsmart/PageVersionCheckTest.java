/*
 * Runs the page's VERSION_CHECK twice after deleting a content page. With the stored content
 * version current, it reports content_result false and downloads nothing. With the major version
 * lowered to 0, it fetches the content again, which restores the page and stores major version 1.
 */
package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.view.HomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageVersionCheckTest {

	@Test
	public void versionCheckUpdatesOnlyOlderContent() throws Exception {
		HomeActivity home = SignIn.home();
		File page2 = new File(ImageUtil.ROOT_PATH + ImageUtil.CONTENT_ROOT, "main/html/main_2.html");
		// Deleting the page makes a download visible, since the page comes back only when content
		// is fetched.
		page2.delete();
		String check = "{'id':'VERSION_CHECK','param':{'callback':'versionDone'}}";
		String answer = SignIn.page(home, check);
		assertTrue(answer, answer.startsWith("javascript:versionDone({\"header\":{\"result\":true"));
		assertTrue(answer, answer.contains("\"content_result\":false"));
		assertFalse(page2.exists());

		ConfigurationModel config = ConfigurationModel.getConfigurationModel();
		config.setVersionContentMajor(0); // content older than the server's
		answer = SignIn.page(home, check);
		assertTrue(answer, answer.contains("\"content_result\":true"));
		assertTrue(page2.isFile());
		// The stored major version now matches what the server offered.
		assertEquals(1, config.getVersionContentMajor());
	}
}
