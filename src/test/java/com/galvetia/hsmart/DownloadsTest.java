/*
 * Exercises the page requests DOWNLOAD, GOTO_DOWNLOAD and DOWNLOAD_IMAGE end to end under
 * Robolectric, with the Host.Pages shadow recording every URL a web view loads. Each test calls
 * open() for a fresh app pointed at a newly started StandInServer and sends requests through
 * send(). It then waits with until(), answers(), dialog() or started() for what the request
 * produces: javascript answers, notifications, broadcasts, alerts and started screens. The private
 * helpers read notifications and download broadcasts out of Robolectric's shadows.
 */
package com.galvetia.hsmart;

import static com.galvetia.hsmart.DownloadsUploads.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvetia.hsmart.core.download.AbstractDownloadService;
import com.galvetia.hsmart.core.util.FileUtils;
import com.galvetia.hsmart.download.DownloadObject;
import com.galvetia.hsmart.view.DownloadList;
import com.galvetia.hsmart.view.DownloadListActivity;
import com.galvetia.hsmart.view.ImageViewActivity;
import com.galvetia.hsmart.view.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Pages.class)
public class DownloadsTest {

	/**
	 * Builds one uri_list entry in the single-quote form that send() turns into JSON, with
	 * target_path taken relative to the download folder. For example, item(2,
	 * "download/list.csv?", "docs/list.csv", false) gives
	 * {'uri':'download/list.csv?','file_id':2,'overwrite':false,'target_path':'docs/list.csv','target_path_type':'download'}.
	 */
	private static String item(int id, String uri, String target, boolean overwrite) {
		return "{'uri':'" + uri + "','file_id':" + id + ",'overwrite':" + overwrite + ",'target_path':'" + target
				+ "','target_path_type':'download'}";
	}

	@Test
	public void downloadAnswersEachFile() throws Exception {
		MainActivity page = open();
		File dir = new File(AbstractDownloadService.getDownloadPath(), "docs");
		dir.mkdirs();
		// Both targets already hold "old", so the overwrite flag decides each outcome: sample.txt
		// (true) must be replaced and list.csv (false) must be kept.
		Files.write(new File(dir, "sample.txt").toPath(), "old".getBytes());
		Files.write(new File(dir, "list.csv").toPath(), "old".getBytes());

		send(page, "DOWNLOAD", "{'callback':'done','method':'foreground','progressbar':{'provider':'native'},'uri_list':["
				+ item(1, "download/sample.txt?", "docs/sample.txt", true) + "," + item(2, "download/list.csv?", "docs/list.csv", false)
				+ "," + item(3, "download/none.txt?", "docs/none.txt", true) + "]}");
		// Expects one answer per file, in list order, with current_count going 1, 2, 3 against a
		// total_count of 3, including the file that fails.
		List<JSONObject> done = answers(page, "done", 3);
		// The replace undoes JSONObject's escaping of "/" as "\/", so the expected path can be
		// written plainly.
		assertEquals("{\"result\":true,\"file_path\":\"" + dir + "/sample.txt\",\"file_id\":1,\"total_count\":3,\"current_count\":1}",
				done.get(0).toString().replace("\\/", "/"));
		assertArrayEquals(standIn("files/sample.txt"), Files.readAllBytes(new File(dir, "sample.txt").toPath()));
		// not to be overwritten: the file there is kept and reported
		assertEquals("{\"result\":true,\"file_path\":\"" + dir + "/list.csv\",\"file_id\":2,\"total_count\":3,\"current_count\":2}", done.get(1).toString().replace("\\/", "/"));
		assertEquals("old", text(new File(dir, "list.csv")));
		// A file missing on the server still gets its own answer, with result false and an
		// error_text, and leaves no file behind.
		assertFalse(done.get(2).getBoolean("result"));
		assertEquals("file not found: none.txt", done.get(2).getString("error_text"));
		assertEquals(3, done.get(2).getInt("current_count"));
		assertFalse(new File(dir, "none.txt").exists());

		// in the background the answer goes to the screen on top
		MainActivity top = screen(page.getApplication());
		// top is a second screen built on the same application after page, so it is the one on top
		// when the background answer arrives.
		send(page, "DOWNLOAD", "{'callback':'later','method':'background','uri_list':[" + item(4, "download/list.csv?", "docs/list.csv", true) + "]}");
		assertEquals(4, answers(top, "later", 1).get(0).getInt("file_id"));
		// The requesting screen gets no call at all.
		assertTrue(calls(page, "later").isEmpty());
		// With overwrite true, the list.csv kept by the first request is now replaced by the
		// server's copy.
		assertArrayEquals(standIn("files/list.csv"), Files.readAllBytes(new File(dir, "list.csv").toPath()));
	}

	/**
	 * All notifications posted so far through the app's NotificationManager, as Robolectric's
	 * shadow records them.
	 */
	private static List<Notification> notifications(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static List<String> titles(Context context) {
		List<String> titles = new ArrayList<>();
		for (Notification shown : notifications(context)) {
			if (shown.extras.getString(Notification.EXTRA_TITLE) != null) {
				titles.add(shown.extras.getString(Notification.EXTRA_TITLE));
			}
		}
		// Natural order, so the result does not depend on which download finished first.
		titles.sort(null);
		return titles;
	}

	/**
	 * Returns one "fileName:value" entry per downloadBroadcast intent that carries extra, in the
	 * order the intents were sent; for example "sample.txt:100" for extra "percent".
	 */
	private static List<String> broadcasts(Context context, String extra) {
		List<String> out = new ArrayList<>();
		for (Intent intent : shadowOf((Application) context.getApplicationContext()).getBroadcastIntents()) {
			if ("com.galvetia.hsmart.downloadBroadcast".equals(intent.getAction()) && intent.hasExtra(extra)) {
				out.add(intent.getStringExtra("fileName") + ":" + intent.getExtras().get(extra));
			}
		}
		return out;
	}

	@Test
	public void gotoDownloadManagerDownloadsInTheBackground() throws Exception {
		MainActivity page = open();
		send(page, "GOTO_DOWNLOAD", "{'method':'manager','uri':'download/sample.txt?','display_name':'sample.txt'}");
		send(page, "GOTO_DOWNLOAD", "{'method':'manager','uri':'download/none.txt?','display_name':'none.txt'}");
		send(page, "GOTO_DOWNLOAD", "{'method':'manager','uri':'download/list.csv?','display_name':'list.csv'}");
		// Three requests are sent but only two titled notifications are awaited, since none.txt is
		// missing on the server.
		until(() -> titles(page).size() == 2);

		// a notification and a broadcast for each file; none.txt's ongoing notification is gone
		assertEquals("[list.csv, sample.txt]", titles(page).toString());
		assertEquals(2, notifications(page).size());
		// Tapping the notification opens the download list.
		assertEquals(DownloadListActivity.class.getName(),
				shadowOf(notifications(page).get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// Broadcasts come in request order, with each file reporting completion and 100 percent.
		assertEquals("[sample.txt:true, list.csv:true]", broadcasts(page, "complete").toString());
		assertEquals("[sample.txt:100, list.csv:100]", broadcasts(page, "percent").toString());
		assertTrue(ShadowToast.showedToast("sample.txt이(가) 다운로드됩니다."));
		assertArrayEquals(standIn("files/list.csv"), Files.readAllBytes(new File(AbstractDownloadService.getDownloadPath(), "list.csv").toPath()));
	}

	@Test
	public void gotoDownloadAsksSyncOrAsync() throws Exception {
		MainActivity page = open();
		// Without a 'method' the app asks how to download. The positive button downloads and opens
		// the file through the content provider; the negative one downloads in the background.
		send(page, "GOTO_DOWNLOAD", "{'uri':'download/sample.txt?','display_name':'sample.txt'}");
		AlertDialog choice = dialog();
		assertEquals("다운로드방법선택", String.valueOf(shadowOf(choice).getMessage()));
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent view = started(page);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://provider.load.localfile.hsmart/download/sample.txt", view.getDataString());

		send(page, "GOTO_DOWNLOAD", "{'uri':'download/list.csv?','display_name':'list.csv'}");
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> broadcasts(page, "complete").size() == 1);
		assertEquals("[list.csv:true]", broadcasts(page, "complete").toString());

		// an APK into the internal download folder: the installer gets a copy of what was downloaded
		Files.write(new File(server.getDataFolder(), "files/app.apk").toPath(), "package bytes".getBytes());
		// The app.apk written just before went into the temporary data folder of the StandInServer
		// that open() started, not into stubs/server/data.
		send(page, "GOTO_DOWNLOAD", "{'uri':'download/app.apk?','display_name':'app.apk'}");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = started(page);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reading the path the installer was given shows it holds a copy of the downloaded bytes.
		assertEquals("package bytes", text(new File(install.getData().getPath())));

		send(page, "GOTO_DOWNLOAD", "{'uri':'download/none.txt?','display_name':'none.txt'}");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("file not found: none.txt", alert());
		assertNull(shadowOf(page).getNextStartedActivity());

		// a copy that can't be written starts no installer and keeps the download
		new File(install.getData().getPath()).delete();
		// A directory at the copy's path makes the next copy fail.
		new File(install.getData().getPath()).mkdir();
		send(page, "GOTO_DOWNLOAD", "{'uri':'download/app.apk?','display_name':'app.apk'}");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work, then queues a latch on AsyncTask.SERIAL_EXECUTOR.
		// That executor runs tasks one at a time in order, so the latch opens only after every
		// task queued there earlier has finished.
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch copied = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(copied::countDown);
		assertTrue(copied.await(20, TimeUnit.SECONDS));
		assertNull(shadowOf(page).getNextStartedActivity());
		// The download itself is kept even though no installer started.
		assertTrue(new File(AbstractDownloadService.getDownloadPath(), "app.apk").exists());
	}

	@Test
	public void downloadImageOpensTheImageViewer() throws Exception {
		MainActivity page = open();
		for (int n = 1; n <= 2; n++) {
			// file_name picks the page of document DOC0001 and display_name the name it is saved
			// under in the download folder. ImageViewActivity receives that full path in "imgName"
			// and shows an image 120 pixels wide.
			send(page, "DOWNLOAD_IMAGE", "{'uri':'download/document/DOC0001?file_name=" + n + "','display_name':'page" + n + ".png'}");
			Intent intent = started(page);
			assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(new File(AbstractDownloadService.getDownloadPath(), "page" + n + ".png").getPath(), intent.getStringExtra("imgName"));
			ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
			assertEquals(120, find(viewer.getWindow().getDecorView(), ImageView.class).getDrawable().getIntrinsicWidth());
		}
		send(page, "DOWNLOAD_IMAGE", "{'uri':'download/document/DOC0001?file_name=9','display_name':'page9.png'}");
		// Page 9 does not exist, so the request ends in an alert and no viewer.
		assertEquals("page 9 of document DOC0001 not found", alert());
	}

	@Test
	public void downloadListShowsProgressDeletesAndOpens() throws Exception {
		MainActivity page = open();
		// with no download folder yet the list still opens
		FileUtils.cleanupData(AbstractDownloadService.getDownloadPath());
		// Even with no download folder, the list screen opens.
		assertNotNull(find(Robolectric.buildActivity(DownloadListActivity.class).setup().get().getWindow().getDecorView(), ListView.class));
		send(page, "GOTO_DOWNLOAD", "{'method':'manager','uri':'download/sample.txt?','display_name':'sample.txt'}");
		until(() -> titles(page).size() == 1);
		// The list is opened with the notification's own intent, as a tap on it would.
		Intent fromNotification = shadowOf(notifications(page).get(0).contentIntent).getSavedIntent();
		DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class, fromNotification).setup().get();
		ListView rows = find(list.getWindow().getDecorView(), ListView.class);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("sample.txt\nCompleted", rowText(rows, 0, R.id.download_textview));

		// a download while the list is open: its progress comes with the broadcast
		send(page, "GOTO_DOWNLOAD", "{'method':'manager','uri':'download/list.csv?','display_name':'list.csv'}");
		// Runs the main looper one task at a time rather than idling it. The loop therefore stops
		// as soon as the second row appears, so the row can be seen before its completion is
		// handled.
		long end = System.currentTimeMillis() + 20000;
		while (rows.getAdapter().getCount() < 2 && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// At that point list.csv shows 100% from the broadcast but is not yet complete.
		assertFalse(((DownloadObject) rows.getAdapter().getItem(1)).isComplete());
		assertEquals("list.csv", rowText(rows, 1, R.id.download_textview));
		assertEquals("100%", rowText(rows, 1, R.id.textView));
		until(() -> ((DownloadObject) rows.getAdapter().getItem(1)).isComplete());
		assertEquals("list.csv\nCompleted", rowText(rows, 1, R.id.download_textview));

		// delete after confirmation
		File sample = new File(AbstractDownloadService.getDownloadPath(), "sample.txt");
		// getView with no view to reuse builds a fresh row, whose delete icon is clicked.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_imageview).performClick();
		AlertDialog confirm = dialog();
		assertEquals("파일을 삭제하시겠습니까?", String.valueOf(shadowOf(confirm).getMessage()));
		assertTrue(sample.exists());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> rows.getAdapter().getCount() == 1);
		assertFalse(sample.exists());

		// open on a tap
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// The tap on row 0, which is list.csv after the deletion, starts a viewer for that file.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("content://provider.load.localfile.hsmart/download/list.csv", open.getDataString());

		// view.DownloadList is declared and opens
		Intent other = new Intent(list, DownloadList.class);
		// Resolving the intent shows DownloadList is declared in the manifest.
		assertNotNull(list.getPackageManager().resolveActivity(other, 0));
		DownloadList downloadList = Robolectric.buildActivity(DownloadList.class, other).setup().get();
		assertEquals(3, downloadList.getListView().getAdapter().getCount());
	}

	/**
	 * Builds a fresh row view for position and returns the text of its child view id, whatever the
	 * adapter wrote there.
	 */
	private static String rowText(ListView rows, int position, int id) {
		View row = rows.getAdapter().getView(position, null, rows);
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}
}
