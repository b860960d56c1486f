package com.galvetia.hsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.interfaces.SqliteInterface;
import com.galvetia.hsmart.view.ImageViewActivity;
import com.galvetia.hsmart.view.MainActivity;
import com.galvetia.hsmart.viewer.ImageViewerTouch;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 5: page jobs that keep data on the device, each sent from a web screen the app opens
 * (as SHOW_WEB opens one) through the screen's own web view client.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {

	/**
	 * The app's internal data directory, used to check where internal, download and contents paths
	 * end up.
	 */
	private static final String ROOT = "/data/data/com.galvetia.hsmart/";
	private Application app;
	private MainActivity screen;
	/**
	 * External storage root with a trailing slash, so relative paths can be appended directly.
	 */
	private String ext;

	@Before
	public void openScreen() throws Exception {
		app = Host.bindServices();
		Intent intent = new Intent(app, MainActivity.class).putExtra("targetPage", "main/html/sub.html")
				.putExtra("data", "").putExtra("callback", "cb");
		screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ext = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		// Also run before each test, so files left by an earlier failed run cannot change the
		// results.
		cleanUp();
		settle();
	}

	@After
	public void cleanUp() {
		// Removes the test folders under every base and the database opened by the sqlite test;
		// paths that do not exist are skipped without error.
		for (String path : new String[] { ext + "i5", ROOT + "i5", ROOT + "download/i5", ROOT + "contents/i5", ROOT + "Amos.db" }) {
			delete(new File(path));
		}
	}

	// ---- storage ----

	@Test
	public void fileStorageIsKeptAndSetOnThePage() throws Exception {
		// File storage is kept in these shared preferences, so it is checked there as well as on
		// the page.
		SharedPreferences prefs = app.getSharedPreferences("webConfigurationSharedPreferences", 0);
		// The page gets the whole storage as one JSON object, and the number 2 is kept as the
		// string 2.
		JSONObject page = storage("FStorage", ask("SET_FSTORAGE", "{data:[{key:'a',value:'1'},{key:'b',value:2}]}"));
		assertEquals("1", page.getString("a"));
		assertEquals("2", prefs.getString("b", null));
		// an element without value: the batch is not committed
		ask("SET_FSTORAGE", "{data:[{key:'c',value:'3'},{key:'d'}]}");
		assertFalse(prefs.contains("c"));
		// Removal sends the storage again, now holding only b.
		page = storage("FStorage", ask("REMOVE_FSTORAGE", "{data:['a']}"));
		assertEquals("{\"b\":\"2\"}", page.toString());
		assertFalse(prefs.contains("a"));
		// Clearing leaves an empty object on the page and empty preferences.
		assertEquals(0, storage("FStorage", ask("CLEAR_FSTORAGE", "{}")).length());
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void memoryStorageIsKeptAndSetOnThePage() throws Exception {
		// A boolean is kept as its text, true.
		JSONObject page = storage("MStorage", ask("SET_MSTORAGE", "{data:[{key:'a',value:true},{key:'b',value:'x'}]}"));
		assertEquals("true", page.getString("a"));
		assertEquals("x", Smart2ProcessController.memoryData.get("b"));
		// an element without value: those before it stay
		ask("SET_MSTORAGE", "{data:[{key:'c',value:'3'},{key:'d'}]}");
		// Unlike file storage, memory storage keeps c even though the batch failed at d.
		assertEquals("3", Smart2ProcessController.memoryData.get("c"));
		page = storage("MStorage", ask("REMOVE_MSTORAGE", "{data:['a','c']}"));
		assertEquals("{\"b\":\"x\"}", page.toString());
		assertEquals(0, storage("MStorage", ask("CLEAR_MSTORAGE", "{}")).length());
		assertTrue(Smart2ProcessController.memoryData.isEmpty());
	}

	// ---- database ----

	@Test
	public void sqliteExecutesAndSelects() throws Exception {
		// the page opens (creates) its database through the web view's SqliteInterface
		SqliteInterface sqlite = (SqliteInterface) shadowOf(screen.webView).getJavascriptInterface("SqliteInterface");
		// Opening creates the named database, which the SQLITE_ jobs below then use after it is
		// closed again.
		assertTrue(sqlite.openDatabase("Amos.db"));
		sqlite.closeDatabase();
		// query may be an array of statements or a single string, and each call answers with
		// result true or false.
		assertEquals(true, call("SQLITE_EXCUTE", "{callback:'cb',query:['create table t (k text, v text)',"
				+ "\"insert into t values ('a', '1')\"]}").get("result"));
		assertEquals(true, call("SQLITE_EXCUTE", "{callback:'cb',query:\"insert into t values ('b', '2')\"}").get("result"));
		// A statement that fails, here on a missing table, answers result false.
		assertEquals(false, call("SQLITE_EXCUTE", "{callback:'cb',query:'insert into nosuch values (1)'}").get("result"));
		// Selected rows come back as an array of objects keyed by column name, under the key given
		// in table_name.
		JSONObject rows = call("SQLITE_SELECT", "{callback:'cb',table_name:'rows',select_query:'select k, v from t order by k'}");
		assertEquals("[{\"k\":\"a\",\"v\":\"1\"},{\"k\":\"b\",\"v\":\"2\"}]", rows.getJSONArray("rows").toString());

		// a database by full path keeps to its file over commit and rollback, and a new transaction
		// can follow an ended one; large numbers are stored whole
		new File(ext + "i5").mkdirs();
		assertTrue(sqlite.openDatabase(ext + "i5/sdcard.db"));
		sqlite.executeSql("create table n (v integer)");
		sqlite.beginTransaction();
		// Bind values are passed as a JSON array string; 1700000000000 is beyond int range, so
		// reading back all its digits shows it was stored whole.
		sqlite.executeSql("insert into n values (?)", "[1700000000000]");
		assertTrue(sqlite.commit());
		sqlite.beginTransaction();
		// The transaction ends without a commit, and the next begin must still succeed.
		sqlite.endTransaction();
		assertTrue(sqlite.beginTransaction());
		// Nothing was written in the rolled-back transaction, so only the committed row is read
		// back.
		assertTrue(sqlite.rollback());
		assertTrue(sqlite.executeSelect("select v from n").contains("1700000000000"));
		sqlite.closeDatabase();
	}

	// ---- files ----

	@Test
	public void directoryInfoListsOneLevelInsideItsBase() throws Exception {
		write(ext + "i5/d/a.txt", "a");
		new File(ext + "i5/d/sub").mkdirs();
		write(ROOT + "i5/b.txt", "b");
		// Lists only the direct children of ext/i5/d, a.txt and sub, and not the file under ROOT;
		// with type internal the base becomes ROOT.
		JSONArray list = call("GET_DIRECTORY_INFO", "{callback:'cb',source_directory:'i5/d'}").getJSONArray("directory_info");
		assertEquals(2, list.length());
		assertEquals(true, isDirectory(list, ext + "i5/d/sub"));
		assertEquals(false, isDirectory(list, ext + "i5/d/a.txt"));
		list = call("GET_DIRECTORY_INFO", "{callback:'cb',source_directory:'i5',source_directory_type:'internal'}")
				.getJSONArray("directory_info");
		assertEquals(ROOT + "i5/b.txt", list.getJSONObject(0).getString("file_path"));
		// A path that climbs out of its base is refused with an alert instead of a callback.
		ask("GET_DIRECTORY_INFO", "{callback:'cb',source_directory:'../..'}");
		assertEquals("source_directory is outside of external", alert());
	}

	@Test
	public void existsFileTellsFileFolderOrMissing() throws Exception {
		write(ext + "i5/a.txt", "a");
		// result tells whether the path exists, and is_directory whether it is a folder.
		JSONObject r = call("EXISTS_FILE", "{callback:'cb',source_path:'i5/a.txt'}");
		assertEquals(true, r.get("result"));
		assertEquals(false, r.get("is_directory"));
		assertEquals(true, call("EXISTS_FILE", "{callback:'cb',source_path:'i5'}").get("is_directory"));
		assertEquals(false, call("EXISTS_FILE", "{callback:'cb',source_path:'i5/none.txt'}").get("result"));
	}

	@Test
	public void removeFilesRemovesEachAndReportsMissing() throws Exception {
		write(ext + "i5/a.txt", "a");
		write(ROOT + "i5/b.txt", "b");
		write(ext + "i5/d/e.txt", "e");
		// Each item names its own base, and the answer list keeps the request order.
		JSONArray list = call("REMOVE_FILES", "{callback:'cb',list:[{source_path:'i5/a.txt',source_path_type:'external'},"
				+ "{source_path:'i5/b.txt',source_path_type:'internal'},{source_path:'i5/c.txt',source_path_type:'external'},"
				+ "{source_path:'i5/d',source_path_type:'external'}]}").getJSONArray("list");
		assertEquals(true, list.getJSONObject(0).get("result"));
		assertEquals(true, list.getJSONObject(1).get("result"));
		assertEquals(false, list.getJSONObject(2).get("result"));
		assertFalse(new File(ext + "i5/a.txt").exists() || new File(ROOT + "i5/b.txt").exists());
		// a folder goes with its contents
		assertEquals(true, list.getJSONObject(3).get("result"));
		// The folder and its file are gone, as EXISTS_FILE confirms.
		assertEquals(false, call("EXISTS_FILE", "{callback:'cb',source_path:'i5/d'}").get("result"));
		assertEquals(false, call("EXISTS_FILE", "{callback:'cb',source_path:'i5/a.txt'}").get("result"));
		// An empty list gets an error_text instead of a list.
		JSONObject empty = call("REMOVE_FILES", "{callback:'cb',list:[]}");
		assertEquals("list is null or lenth : 0", empty.getString("error_text"));
	}

	@Test
	public void moveFileRenamesOrCopiesAcrossRoots() throws Exception {
		write(ext + "i5/a.txt", "a");
		new File(ext + "i5/m").mkdirs();
		// Both paths are on external storage: the file is moved there and the new full path is
		// returned.
		JSONObject r = call("MOVE_FILE", "{callback:'cb',source_path:'i5/a.txt',target_path:'i5/m/b.txt'}");
		assertEquals(ext + "i5/m/b.txt", r.getString("file_path"));
		assertEquals("a", read(ext + "i5/m/b.txt"));
		// Moving from external to internal, the file arrives at the new base and the source is
		// gone.
		r = call("MOVE_FILE", "{callback:'cb',source_path:'i5/m/b.txt',target_path:'i5/c.txt',target_path_type:'internal'}");
		assertEquals(true, r.get("result"));
		assertEquals("a", read(ROOT + "i5/c.txt"));
		assertFalse(new File(ext + "i5/m/b.txt").exists());
		// A missing source answers result false.
		assertEquals(false, call("MOVE_FILE", "{callback:'cb',source_path:'i5/none',target_path:'i5/x'}").get("result"));
	}

	@Test
	public void copyFileCopiesFilesAndFolders() throws Exception {
		write(ext + "i5/d/a.txt", "a");
		write(ext + "i5/d/s/b.txt", "b");
		assertEquals(true, call("COPY_FILE", "{callback:'cb',source_path:'i5/d/a.txt',target_path:'i5/n/a.txt'}").get("result"));
		assertEquals("a", read(ext + "i5/n/a.txt"));
		// A folder is copied with its subfolders across bases, and the source stays.
		call("COPY_FILE", "{callback:'cb',source_path:'i5/d',target_path:'i5/e',target_path_type:'internal'}");
		assertEquals("b", read(ROOT + "i5/e/s/b.txt"));
		assertTrue(new File(ext + "i5/d/s/b.txt").exists());
		JSONObject r = call("COPY_FILE", "{callback:'cb',source_path:'i5/none',target_path:'i5/x'}");
		// A failed copy answers exactly result false and an empty file_path.
		assertEquals("{\"result\":false,\"file_path\":\"\"}", r.toString());
	}

	@Test
	public void writeAndReadFileAsTextOrBase64InsideTheirBase() throws Exception {
		// Text is written as UTF-8, Hangul included, and the full path is returned.
		JSONObject r = call("WRITE_FILE", "{callback:'cb',target_path:'i5/t.txt',data:'한글 text'}");
		assertEquals(ext + "i5/t.txt", r.getString("file_path"));
		assertEquals("한글 text", read(ext + "i5/t.txt"));
		// type base64 writes the decoded bytes; AAH/ becomes 0, 1 and 0xFF, as the assert below
		// states.
		call("WRITE_FILE", "{callback:'cb',target_path:'i5/b.bin',target_path_type:'internal',type:'base64',data:'AAH/'}");
		assertArrayEquals(new byte[] { 0, 1, -1 }, Files.readAllBytes(new File(ROOT + "i5/b.bin").toPath()));
		// A target above the base is refused, and nothing is written there.
		assertEquals(false, call("WRITE_FILE", "{callback:'cb',target_path:'../i5.txt',data:'x'}").get("result"));
		assertFalse(new File(ext + "../i5.txt").exists());

		assertEquals("한글 text", call("READ_FILE", "{callback:'cb',target_path:'i5/t.txt'}").getString("data"));
		assertEquals("AAH/", call("READ_FILE", "{callback:'cb',target_path:'i5/b.bin',target_path_type:'internal',type:'base64'}")
				.getString("data"));
		// A missing file answers result false without a data field.
		r = call("READ_FILE", "{callback:'cb',target_path:'i5/none.txt'}");
		assertEquals(false, r.get("result"));
		assertFalse(r.has("data"));
	}

	@Test
	public void zipAndUnzipCloseTheirProgressDialog() throws Exception {
		write(ext + "i5/z/a.txt", "a");
		write(ext + "i5/z/s/b.txt", "b");
		// Zips a folder that has a subfolder. After each job, success or failure, its progress
		// dialog must be gone.
		JSONObject r = call("ZIP_FILE", "{callback:'cb',source_path:'i5/z',target_path:'i5/out/z.zip'}");
		assertEquals(ext + "i5/out/z.zip", r.getString("file_path"));
		assertProgressGone();
		r = call("UNZIP_FILE", "{callback:'cb',source_path:'i5/out/z.zip',target_directory:'i5/u',target_directory_type:'internal'}");
		assertEquals(true, r.get("result"));
		assertEquals("b", read(ROOT + "i5/u/s/b.txt"));
		assertProgressGone();
		r = call("UNZIP_FILE", "{callback:'cb',source_path:'i5/none.zip',target_directory:'i5/v'}");
		// A missing archive gives File not found with the full path.
		assertEquals("File not found : " + ext + "i5/none.zip", r.getString("error_text"));
		assertProgressGone();
	}

	// ---- viewing files ----

	@Test
	public void openFileShowsImagesOrHandsOthersToAViewerThroughTheProvider() throws Exception {
		png(ext + "i5/a.png", 40, 20);
		write(ROOT + "download/i5/d.pdf", "%PDF");
		// An image opens the app's own image viewer, which receives the full path as imgName.
		JSONObject r = call("OPEN_FILE", "{callback:'cb',target_path:'i5/a.png'}");
		assertEquals(true, r.get("result"));
		Intent image = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(ext + "i5/a.png", image.getStringExtra("imgName"));

		// Any other file is offered to other apps through an ACTION_VIEW content URI from the
		// app's file provider, and reading that URI must give the file's contents.
		call("OPEN_FILE", "{callback:'cb',target_path:'i5/d.pdf',target_path_type:'download'}");
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("content://provider.load.localfile.hsmart/download/i5/d.pdf", viewer.getData().toString());
		assertEquals("%PDF", read(viewer.getData()));

		// A missing file answers false and starts nothing.
		assertEquals(false, call("OPEN_FILE", "{callback:'cb',target_path:'i5/none.png'}").get("result"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void localFileProviderServesTheAppsFilesOnly() throws Exception {
		write(ROOT + "download/i5/a.txt", "download");
		write(ROOT + "contents/i5/a.txt", "contents");
		assertEquals("download", read(Uri.parse("content://provider.load.localfile.hsmart/download/i5/a.txt")));
		assertEquals("contents", read(Uri.parse("content://provider.load.localfile.hsmart/contents/i5/a.txt")));
		try {
			// A path that climbs out of the served folders must fail to open.
			read(Uri.parse("content://provider.load.localfile.hsmart/../../../etc/hostname"));
			throw new AssertionError("served a file outside the app");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void showImageViewOpensAZoomableImageWithACloseButton() throws Exception {
		png(ext + "i5/a.png", 40, 20);
		// is_external takes the path on external storage; otherwise source_path_type chooses the
		// base, here download under ROOT.
		ask("SHOW_IMAGE_VIEW", "{is_external:true,target_path:'i5/a.png'}");
		Intent external = shadowOf(screen).getNextStartedActivity();
		assertEquals(ext + "i5/a.png", external.getStringExtra("imgPath"));
		ask("SHOW_IMAGE_VIEW", "{source_path:'i5/a.png',source_path_type:'download'}");
		assertEquals(ROOT + "download/i5/a.png", shadowOf(screen).getNextStartedActivity().getStringExtra("imgPath"));

		// The viewer is built from the intent the page job started.
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, external).setup().get();
		settle();
		ImageViewerTouch image = find(viewer.getWindow().getDecorView(), ImageViewerTouch.class);
		assertEquals(40, image.getDrawable().getIntrinsicWidth());
		// The fitted scale depends on the view size, so the test compares against the measured
		// value.
		float fitted = scale(image);
		doubleTap(image);
		// The first double tap at fitted size zooms by 2, so the matrix scale doubles; the second
		// returns to fitted.
		assertEquals(2 * fitted, scale(image), 0.01f);
		doubleTap(image);
		assertEquals(fitted, scale(image), 0.01f);
		// The close button finishes the viewer.
		find(viewer.getWindow().getDecorView(), ImageButton.class).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void showImagePickOpensAViewerForTheFileType() throws Exception {
		// The MIME type follows the file_name extension, and the data URI is the file URI of the
		// path.
		ask("SHOW_IMAGE_PICK", "{uri:'" + ext + "i5/a.pdf',file_name:'a.pdf'}");
		Intent pdf = shadowOf(screen).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(ext + "i5/a.pdf")), pdf.getData());
		assertEquals("application/pdf", pdf.getType());
		ask("SHOW_IMAGE_PICK", "{uri:'" + ext + "i5/b.png',file_name:'b.png'}");
		assertEquals("image/png", shadowOf(screen).getNextStartedActivity().getType());
		// Without file_name, nothing is started.
		ask("SHOW_IMAGE_PICK", "{uri:'" + ext + "i5/b.png'}");
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void downloadedFilesOpenInTheirViewers() throws Exception {
		png(ROOT + "download/i5/a.png", 30, 30);
		// The image viewer gets the name as given, not a full path.
		Intent image = download("ImageViewTask", "i5/a.png");
		assertEquals("i5/a.png", image.getStringExtra("imgName"));
		Intent pdf = download("PDFViewTask", "a.pdf");
		// PDF and APK viewers get file URIs under the download folder, with the matching MIME
		// type.
		assertEquals("file:///mnt/sdcard/download/a.pdf", pdf.getData().toString());
		assertEquals("application/pdf", pdf.getType());
		Intent apk = download("APKInstallTask", "a.apk");
		assertEquals("file:///mnt/sdcard/download/a.apk", apk.getData().toString());
		assertEquals("application/vnd.android.package-archive", apk.getType());

		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, image).setup().get();
		assertEquals(30, find(viewer.getWindow().getDecorView(), ImageViewerTouch.class).getDrawable().getIntrinsicHeight());
		// Opened this way, the viewer shows no close button, and back finishes it.
		assertNull(find(viewer.getWindow().getDecorView(), ImageButton.class));
		viewer.onBackPressed();
		settle();
		assertTrue(viewer.isFinishing());
	}

	// ---- helpers ----

	/** Sends a page request through the screen's web view client; returns the last URL the app loaded into the page. */
	private String ask(String id, String param) throws Exception {
		// org.json accepts unquoted keys and single-quoted strings, which keeps the params short.
		String json = "{id:'" + id + "',param:" + param + "}";
		screen.webView.getWebViewClient().shouldOverrideUrlLoading(screen.webView, "mcnc://" + URLEncoder.encode(json, "utf-8"));
		settle();
		// The answer is read from the last URL loaded into the page, so a job that loads nothing
		// leaves the previous value.
		return shadowOf(screen.webView).getLastLoadedUrl();
	}

	/** The page's callback cb(...) answer to a request. */
	private JSONObject call(String id, String param) throws Exception {
		String url = ask(id, param);
		// The job must answer by calling cb. 14 is the length of javascript:cb( and the last
		// character is the closing parenthesis.
		assertTrue(url, url.startsWith("javascript:cb(") && url.endsWith(")"));
		return new JSONObject(url.substring(14, url.length() - 1));
	}

	private static JSONObject storage(String name, String url) throws Exception {
		// Storage jobs answer by assigning the whole storage object to a page variable rather than
		// by calling a callback.
		String prefix = "javascript:bizMOB." + name + " = ";
		assertTrue(url, url.startsWith(prefix));
		return new JSONObject(url.substring(prefix.length()));
	}

	/** Runs a download viewer task from the screen as the download list does; returns the screen it starts. */
	private Intent download(String id, String fileName) throws Exception {
		Request request = new Request();
		request.setSrcActivity(screen);
		request.setDownloadFileName(fileName);
		// Runs the task as the download list would, then returns the activity it started; the test
		// fails if it started none.
		screen.execute(id, request, false, 0);
		settle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertNotNull(id, intent);
		return intent;
	}

	/** Waits until the tasks started so far have run (AsyncTasks run one after another) and the main looper is idle. */
	private static void settle() throws Exception {
		// An array, so the anonymous task can set it from onPostExecute.
		final boolean[] done = { false };
		// A no-op task queued after all earlier ones; since tasks run one after another, its
		// onPostExecute runs only once they are done.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				done[0] = true;
			}
		}.execute();
		// Idles the main looper every 20 ms, for up to 10 seconds, until the marker has posted its
		// result.
		for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs anything posted after the marker finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("tasks did not finish", done[0]);
	}

	private static String alert() {
		// Message of the most recent alert dialog; fails if none was shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The job showed its progress dialog and removed it (Robolectric's removeDialog forgets it, without dismissing). */
	private void assertProgressGone() {
		// The last dialog shown was the progress dialog, and neither the shadow nor the screen's
		// dlg field still holds it.
		assertEquals(Integer.valueOf(1526145), shadowOf(screen).getLastShownDialogId());
		assertNull(shadowOf(screen).getDialogById(1526145));
		assertNull(screen.dlg);
	}

	private static boolean isDirectory(JSONArray list, String path) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("file_path").equals(path)) {
				return list.getJSONObject(i).getBoolean("is_directory");
			}
		}
		throw new AssertionError(path + " not listed in " + list);
	}

	private static float scale(ImageViewerTouch view) {
		float[] values = new float[9];
		// The matrix is copied before reading; its x scale is the fitted scale times the user
		// zoom.
		new Matrix(view.getImageMatrix()).getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Four events at (10, 10), 60 ms apart, sharing one down time. The second down comes
			// 120 ms after the first, inside the platform's double-tap window.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 10, 10, 0));
		}
	}

	/**
	 * Returns the first match depth first, or null, which lets a test assert that a view is
	 * absent.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void write(String path, String text) throws Exception {
		// Creates missing parent folders first; the text is written as UTF-8.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void png(String path, int w, int h) throws Exception {
		new File(path).getParentFile().mkdirs();
		// An all-black PNG of the given size; only its dimensions matter to the tests.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(path));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private String read(Uri uri) throws Exception {
		// left open: closing it needs --add-opens java.base/java.io (Robolectric's FileDescriptor interceptor)
		InputStream in = app.getContentResolver().openInputStream(uri);
		byte[] buffer = new byte[256];
		// One read of up to 256 bytes is enough for these short files. On an empty stream read
		// gives -1, and max turns that into an empty string.
		int n = in.read(buffer);
		return new String(buffer, 0, Math.max(n, 0), StandardCharsets.UTF_8);
	}

	/**
	 * Depth first, because File.delete fails on a folder that still has children. A missing path
	 * is ignored, since listFiles gives null and delete returns false.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
