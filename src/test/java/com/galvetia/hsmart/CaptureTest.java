/*
 * Drives a web screen the way a page would. ask sends a request URL through the screen's web view
 * client and returns the activity it started for a result. answer feeds that activity's result
 * back to the screen and returns the last URL loaded into the page, which is how the page's
 * callback is checked. settle waits for the AsyncTasks counted by the executor installed in
 * openPage and for the main looper. Each test sends a few successful requests and then a cancelled
 * one, which must leave the page's last URL unchanged.
 */
package com.galvetia.hsmart;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.nativeApp.signature.SignatureActivity;
import com.galvetia.hsmart.task.CameraCaptureTask;
import com.galvetia.hsmart.nativeApp.signature.SignatureView;
import com.galvetia.hsmart.view.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.core.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Camera, gallery, signature and QR code, each asked for by a page on a web screen the app opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

	/**
	 * Tasks handed to the executor but not yet finished; settle treats 0 as all background work
	 * done.
	 */
	private final AtomicInteger running = new AtomicInteger();
	private MainActivity web;

	@Before
	public void openPage() throws Exception {
		// AsyncTasks still run on the pool's threads; counted so that a test can wait for them
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			// Counted before the hand-off, so settle cannot see 0 while a task is still queued.
			running.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					r.run();
				} finally {
					// Decremented in finally, so a task that throws does not keep settle waiting
					// until its time runs out.
					running.decrementAndGet();
				}
			});
		});
		Application app = Host.bindServices();
		// as ShowWebTask opens a page
		Intent page = new Intent(app, MainActivity.class).putExtra("targetPage", "sub/html/capture.html")
				.putExtra("data", "").putExtra("callback", "");
		// setup() creates, starts and resumes the screen; settle then lets the page's startup work
		// finish before a test sends requests.
		web = Robolectric.buildActivity(MainActivity.class, page).setup().get();
		settle();
	}

	@Test
	public void cameraHandsTheFilePathBack() throws Exception {
		// Registered under the media store authority, so the task's media calls reach Media in
		// this test.
		Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		for (String name : new String[] {"a.jpg", "b.jpg"}) {
			// Internal target directory pics with a new name each round, so each round registers
			// one more file.
			IntentForResult camera = ask("CAMERA_CAPTURE", "{\"callback\":\"shot\",\"target_directory_type\":\"internal\","
					+ "\"target_directory\":\"pics\",\"picture_name\":\"" + name + "\"}");
			assertEquals(CameraCaptureTask.CAMERA_CAPTURE, camera.requestCode);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			String url = answer(camera, RESULT_OK, null);
			assertTrue(url, url.startsWith("javascript:shot({") && url.endsWith("})"));
			// 16 is the length of javascript:shot( and the last character is the closing
			// parenthesis, so what remains is the JSON object.
			String path = new JSONObject(url.substring(16, url.length() - 1)).getString("file_path");
			// the camera writes the picture where the task pointed it
			assertTrue(path, path.endsWith("/pics/" + name) && new File(path).isFile());
			// The picture path was the last one registered with Media, and the URI Media returned
			// for it is the one the camera was told to write to: id 1 in the first round, 2 in the
			// second.
			assertEquals(path, media.paths.get(media.paths.size() - 1));
			assertEquals(MediaStore.Files.getContentUri("external", media.paths.size()),
					camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		}
		String before = last();
		// A cancelled capture sends nothing to the page, so its last URL stays as it was.
		assertEquals(before, answer(ask("CAMERA_CAPTURE", "{\"callback\":\"shot\",\"picture_name\":\"c.jpg\"}"), RESULT_CANCELED, null));
	}

	/** Stands in for the device's media provider: files each scanned file under a content URI. */
	public static class Media extends ContentProvider {
		final List<String> paths = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Each call appends arg, so the returned URI id equals the number of files filed so
			// far: 1 for the first call, 2 for the second.
			paths.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", paths.size()));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void galleryHandsThePickedImageBack() throws Exception {
		// Image pick uses the directory type and no MIME extra for both calls.
		pick("GET_IMAGE_PICK", "{\"callback\":\"picked\"}", "vnd.android.cursor.dir/image",
				"{\"callback\":\"picked\"}", "vnd.android.cursor.dir/image");
	}

	@Test
	public void mediaPickHandsThePickedItemBack() throws Exception {
		pick("GET_MEDIA_PICK", "{\"callback\":\"picked\",\"type_list\":[\"image\"]}", "image/* image/*",
				"{\"callback\":\"picked\",\"type_list\":[\"video\",\"audio/*\"]}", "*/* video/*,audio/*");
	}

	/**
	 * Each case holds the request param, the expected type description and the URI the picker
	 * returns. The type description is the intent type, followed, when EXTRA_MIME_TYPES is set, by
	 * a space and the types joined by commas.
	 */
	private void pick(String id, String param1, String type1, String param2, String type2) throws Exception {
		String[][] cases = {{param1, type1, "content://media/external/images/media/7"},
				{param2, type2, "content://media/external/video/media/8"}};
		for (String[] c : cases) {
			IntentForResult pick = ask(id, c[0]);
			assertEquals(Def.GALLARY_REQUEST_CODE, pick.requestCode);
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			String[] types = pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
			assertEquals(c[1], pick.intent.getType() + (types == null ? "" : " " + String.join(",", types)));
			assertEquals("picked", pick.intent.getStringExtra("callback"));
			// The picked URI reaches the page as a quoted JavaScript string argument.
			assertEquals("javascript:picked(" + JSONObject.quote(c[2]) + ")", answer(pick, RESULT_OK, new Intent().setData(Uri.parse(c[2]))));
		}
		String before = last();
		assertEquals(before, answer(ask(id, param1), RESULT_CANCELED, null));
	}

	@Test
	public void signatureIsSavedAtTheTargetPathAndHandedBack() throws Exception {
		// a BMP is as wide as the next multiple of 8, each row padded to 4 bytes
		String[][] cases = {{"sign/s1.bmp", "", "128", "64"}, {"sign/s2.png", ",\"width\":200,\"height\":80,\"orientation\":\"port\"", "200", "80"},
				{"sign/s4.bmp", ",\"width\":100,\"height\":50", "104", "50"}, {"sign/s5.bmp", ",\"width\":250,\"height\":90", "256", "90"}};
		for (String[] c : cases) {
			IntentForResult sign = ask("GOTO_SIGNATURE", "{\"callback\":\"signed\",\"target_path_type\":\"internal\",\"target_path\":\""
					+ c[0] + "\"" + c[1] + "}");
			assertEquals(10, sign.requestCode);
			String path = sign.intent.getStringExtra("target_path");
			assertTrue(path, path.endsWith(c[0]));
			assertEquals(SignatureActivity.class.getName(), sign.intent.getComponent().getClassName());
			// The signature screen is built from the intent the task started, so it sees the
			// target path and size.
			Activity pad = Robolectric.buildActivity(SignatureActivity.class, sign.intent).setup().get();
			settle();
			View view = find(pad.getWindow().getDecorView(), SignatureView.class, 0);
			// a stroke across the middle of the pad
			int y = view.getHeight() / 2;
			touch(view, MotionEvent.ACTION_DOWN, 0, y);
			touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2, y);
			touch(view, MotionEvent.ACTION_UP, view.getWidth(), y);
			// The first button saves the signature and finishes the pad.
			find(pad.getWindow().getDecorView(), Button.class, 0).performClick();
			assertTrue(pad.isFinishing());
			byte[] file = Files.readAllBytes(new File(path).toPath());
			Bitmap saved = BitmapFactory.decodeByteArray(file, 0, file.length);
			assertEquals(Integer.parseInt(c[2]), saved.getWidth());
			assertEquals(Integer.parseInt(c[3]), saved.getHeight());
			// OR-ing in full alpha compares only the colour, so the centre pixel must lie on the
			// black stroke.
			assertEquals(Color.BLACK, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2) | 0xff000000);
			// The top centre is off the stroke, so it shows the white background.
			assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 2, 0));
			// The pad's own result code and intent are forwarded, and the page gets the saved path
			// as a quoted string.
			assertEquals("javascript:signed(" + JSONObject.quote(path) + ")",
					answer(sign, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent()));
		}
		String before = last();
		IntentForResult sign = ask("GOTO_SIGNATURE", "{\"callback\":\"signed\",\"target_path\":\"sign/s3.png\"}");
		Activity pad = Robolectric.buildActivity(SignatureActivity.class, sign.intent).setup().get();
		// The second button cancels, giving RESULT_CANCELED with nothing sent to the page.
		find(pad.getWindow().getDecorView(), Button.class, 1).performClick();
		assertEquals(RESULT_CANCELED, shadowOf(pad).getResultCode());
		assertEquals(before, answer(sign, RESULT_CANCELED, shadowOf(pad).getResultIntent()));
	}

	@Test
	public void qrCodeTextGoesBackToThePage() throws Exception {
		// The second text holds quotes and an ampersand, so the callback must carry it escaped by
		// JSONObject.quote.
		for (String text : new String[] {"HSMART-0001", "https://example.com/q?a=1&b=\"2\""}) {
			IntentForResult scan = ask("QR_AND_BAR_CODE", "{\"callback\":\"scanned\"}");
			assertEquals(10, scan.requestCode);
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
			Camera camera = openCamera(capture);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// a frame without a code: it keeps looking
			shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
			settle();
			// The activity asked for another one-shot frame instead of finishing.
			assertFalse(capture.isFinishing());
			// Built at the size the camera reports, so DecodeTask reads the luminance plane at the
			// right width.
			shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
			settle();
			assertTrue(capture.isFinishing());
			assertEquals("javascript:scanned(" + JSONObject.quote(text) + ")",
					answer(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent()));
		}
		String before = last();
		IntentForResult scan = ask("QR_AND_BAR_CODE", "{\"callback\":\"scanned\"}");
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		openCamera(capture);
		// Backing out without a scan gives RESULT_CANCELED.
		capture.onBackPressed();
		assertEquals(RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertEquals(before, answer(scan, RESULT_CANCELED, shadowOf(capture).getResultIntent()));
	}

	/** The page asks through the screen's own web view client; returns the screen the task started. */
	private IntentForResult ask(String id, String param) throws Exception {
		String json = "{\"id\":\"" + id + "\",\"param\":" + param + "}";
		web.webView.getWebViewClient().shouldOverrideUrlLoading(web.webView, "mcnc://" + URLEncoder.encode(json, "utf-8"));
		settle();
		// Pops the next recorded start, so each ask consumes one started activity; the result is
		// null if the task started none.
		return shadowOf(web).getNextStartedActivityForResult();
	}

	/** Hands the started screen's result back to the web screen; returns what the page was last sent. */
	private String answer(IntentForResult started, int resultCode, Intent data) throws Exception {
		// Delivers the result as if the started activity had returned to the screen.
		shadowOf(web).receiveResult(started.intent, resultCode, data);
		settle();
		return shadowOf(web.webView).getLastLoadedUrl();
	}

	private String last() {
		return shadowOf(web.webView).getLastLoadedUrl();
	}

	/**
	 * Polls up to 400 times at 10 ms, about 4 seconds, idling the main looper each round so
	 * onPostExecute callbacks can run and start more work.
	 */
	private void settle() throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(getMainLooper()).idle();
			if (running.get() == 0) {
				// One more idle for anything the last finished task posted.
				shadowOf(getMainLooper()).idle();
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("background work did not end");
	}

	/** The system creates the preview surface, and the screen opens the camera. */
	private static Camera openCamera(CaptureActivity capture) {
		SurfaceView surface = find(capture.getWindow().getDecorView(), SurfaceView.class, 0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface))
				.getFakeSurfaceHolder();
		// Robolectric never creates the surface on its own, so the callbacks registered in
		// onCreate are called by hand.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera is read from the activity's private field, the one surfaceCreated opened.
		return ReflectionHelpers.getField(capture, "camera");
	}

	/** An NV21 preview frame with a QR code of the text in the middle. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// A 300x300 module matrix, one bit per pixel.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 leaves the chroma bytes neutral; the luminance plane is overwritten below.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The offsets centre the code: with a width of 640 the code spans x 170 to 469.
				int cx = x - (width - 300) / 2;
				int cy = y - (height - 300) / 2;
				boolean black = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
				// Only the first width*height bytes, the luminance plane, are written: 0 for a
				// dark module and 255 for a light one.
				frame[y * width + x] = (byte) (black ? 0 : 255);
			}
		}
		return frame;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, and the signature view gets the events through
		// normal dispatch.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The nth view of a class under root, depth first. */
	private static <T extends View> T find(View root, Class<T> type, int nth) {
		List<View> found = new ArrayList<>();
		collect(root, type, found);
		// Throws IndexOutOfBoundsException when fewer than nth+1 views match.
		return type.cast(found.get(nth));
	}

	private static void collect(View view, Class<?> type, List<View> found) {
		// Pre-order: a parent is listed before its children.
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
