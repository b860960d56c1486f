package com.galvetia.hsmart;

import static com.galvetia.hsmart.DownloadsUploads.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galvetia.hsmart.imageViewer.ImageViewer;
import com.galvetia.hsmart.view.MainActivity;
import com.galvetia.hsmart.viewer.ImageViewerTouch;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Pages.class)
public class UploadsAndViewerTest {

	/** Two pictures on the device. */
	private static File[] pictures() throws Exception {
		File dir = Files.createTempDirectory("pictures").toFile();
		File[] files = { new File(dir, "first.png"), new File(dir, "second.png") };
		Files.write(files[0].toPath(), standIn("documents/DOC0001/1.png"));
		Files.write(files[1].toPath(), "second picture".getBytes());
		return files;
	}

	private static File uploaded(String name) {
		return new File(server.getDataFolder(), "upload/" + name);
	}

	/**
	 * Builds the stream_data array with the full path as file_id, no resizing, and the file name
	 * as attribute name. For first.png and second.png it gives
	 * [{...'attribute_name':'first.png'},{...'attribute_name':'second.png'}], with a comma only
	 * between entries; with no files it gives [].
	 */
	private static String streams(File... files) {
		StringBuilder sb = new StringBuilder();
		for (File f : files) {
			sb.append(sb.length() == 0 ? "" : ",").append("{'file_id':'" + f + "','resize_flag':false,'attribute_name':'" + f.getName() + "'}");
		}
		return "[" + sb + "]";
	}

	@Test
	public void uploadImageDataSendsFilesAndFields() throws Exception {
		MainActivity page = open();
		File[] pictures = pictures();
		send(page, "UPLOAD_IMAGE_DATA", "{'trcode':'PHOTOS','success_callback':'sent','error_callback':'failed',"
				+ "'form_data':{'title':'two pictures'},'stream_data':" + streams(pictures) + "}");
		// Callback calls add up over the test, so each wait names the total expected so far.
		until(() -> calls(page, "sent").size() == 1);
		assertArrayEquals(Files.readAllBytes(pictures[0].toPath()), Files.readAllBytes(uploaded("first.png").toPath()));
		assertArrayEquals(Files.readAllBytes(pictures[1].toPath()), Files.readAllBytes(uploaded("second.png").toPath()));
		// The form fields are kept as JSON beside the uploaded files.
		assertEquals("two pictures", new JSONObject(text(uploaded("fields.json"))).getString("title"));

		// A file that does not exist fails the whole send: the error callback runs, and the
		// success count stays at one.
		send(page, "UPLOAD_IMAGE_DATA", "{'trcode':'PHOTOS','success_callback':'sent','error_callback':'failed','stream_data':"
				+ streams(new File(pictures[0].getParent(), "gone.png")) + "}");
		until(() -> calls(page, "failed").size() == 1);
		assertEquals(1, calls(page, "sent").size());
	}

	@Test
	public void uploadFormDataSendsFilesAndFields() throws Exception {
		MainActivity page = open();
		File[] pictures = pictures();
		send(page, "UPLOAD_FORM_DATA", "{'trcode':'FORM','success_callback':'sent','error_callback':'failed',"
				+ "'form_data':{'name':'홍길동','age':'30'},'stream_data':" + streams(pictures) + "}");
		until(() -> calls(page, "sent").size() == 1);
		assertArrayEquals(Files.readAllBytes(pictures[1].toPath()), Files.readAllBytes(uploaded("second.png").toPath()));
		JSONObject fields = new JSONObject(text(uploaded("fields.json")));
		assertEquals("홍길동", fields.getString("name"));
		assertEquals("30", fields.getString("age"));

		// fields alone: the stand-in wants a file
		send(page, "UPLOAD_FORM_DATA", "{'trcode':'FORM','success_callback':'sent','error_callback':'failed','form_data':{'name':'x'}}");
		until(() -> calls(page, "failed").size() == 1);
		assertEquals(1, calls(page, "sent").size());

		// a file that is not there: the page hears of it and the progress dialog goes away
		send(page, "UPLOAD_FORM_DATA", "{'trcode':'FORM','success_callback':'sent','error_callback':'failed','stream_data':"
				+ streams(new File(pictures[0].getParent(), "gone.png")) + "}");
		// The error count is 2 because the fields-only send above already failed once; the
		// progress dialog must be gone as well.
		until(() -> calls(page, "failed").size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fileUploadSendsTheImageInItsTr() throws Exception {
		MainActivity page = open();
		File[] pictures = pictures();
		for (int i = 0; i < 2; i++) {
			// The attribute names photo0 and photo1 become the stored file names checked below.
			send(page, "GOTO_FILE_UPLOAD", "{'trcode':'IMAGE_UPLOAD','callback':'sent','uri':'" + pictures[i] + "','attribute_name':'photo" + i
					+ "','message':{'header':{'trcode':'IMAGE_UPLOAD'},'body':{}}}");
			// Asks for the answers received so far, i + 1 of them, and reads the one from round i.
			JSONObject answer = answers(page, "sent", i + 1).get(i);
			// The server's answer lists the received file, with a size equal to the local file's
			// length.
			assertEquals(pictures[i].length(), answer.getJSONObject("body").getJSONArray("files").getJSONObject(0).getInt("file_size"));
			assertArrayEquals(Files.readAllBytes(pictures[i].toPath()), Files.readAllBytes(uploaded("photo" + i).toPath()));
		}
		// a picture the device does not have: the stand-in gets no image, the page its answer and an alert
		send(page, "GOTO_FILE_UPLOAD", "{'trcode':'IMAGE_UPLOAD','callback':'sent','uri':'/nowhere/none.png','attribute_name':'photo',"
				+ "'message':{'header':{'trcode':'IMAGE_UPLOAD'},'body':{}}}");
		// The third answer, from the missing picture, carries the server's error code.
		assertEquals("E6001", answers(page, "sent", 3).get(2).getJSONObject("header").getString("error_code"));
		assertTrue(alert().startsWith("no image in the message"));
	}

	@Test
	public void attachmentViewerShowsTheDocumentPages() throws Exception {
		MainActivity page = open();
		send(page, "GOTO_ATTACH_TO_IMAGE", "{'trcode':'ZZ0007','message':{'header':{'trcode':'ZZ0007'},'body':{'conversion_id':'DOC0001'}}}");
		Intent intent = started(page);
		assertEquals(ImageViewer.class.getName(), intent.getComponent().getClassName());
		ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
		// 10000 is the page title, 10002 moves to the next page and 10001 moves back, as the steps
		// below show.
		TextView title = viewer.findViewById(10000);
		ImageView image = find(viewer.getWindow().getDecorView(), ImageViewerTouch.class);
		// The first page image is set asynchronously; once it is there, the viewer has finished
		// opening.
		until(() -> image.getDrawable() != null);
		assertEquals("1 Page", title.getText().toString());

		viewer.findViewById(10002).performClick();
		until(() -> "2 Page".equals(title.getText().toString()));
		// Next on the last page, page 2, keeps that page and alerts instead.
		viewer.findViewById(10002).performClick();
		assertEquals("마지막 항목입니다.", alert());
		viewer.findViewById(10001).performClick();
		assertEquals("1 Page", title.getText().toString());

		// the page list
		viewer.onCreateOptionsMenu(null);
		AlertDialog list = dialog();
		ListAdapter pages = list.getListView().getAdapter();
		// Three entries, with "2 Page" at position 2; clicking it moves the viewer to that page.
		assertEquals(3, pages.getCount());
		assertEquals("2 Page", pages.getItem(2));
		shadowOf(list).clickOnItem(2);
		until(() -> "2 Page".equals(title.getText().toString()));

		send(page, "GOTO_ATTACH_TO_IMAGE", "{'trcode':'ZZ0007','message':{'header':{'trcode':'ZZ0007'},'body':{'conversion_id':'DOC0009'}}}");
		// An unknown conversion id brings an alert naming the id, TR code and error code, and no
		// viewer is started.
		assertEquals("document not found: DOC0009\nTrCode:ZZ0007\nErrCode:E7001", alert());
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
