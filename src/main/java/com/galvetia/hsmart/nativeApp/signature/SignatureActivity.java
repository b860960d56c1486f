/*
 * Signature capture screen built in code: onCreate reads the callback, target path, size and
 * orientation extras, locks the orientation if asked, and lays out a SignatureView above a
 * Save/Cancel row. Save renders the stroke at the requested size and writes it as BMP, JPEG or PNG
 * depending on the path's extension. It then returns the path as a JSON string literal with a
 * DISMISS_WEB_MODAL action. Cancel or a write failure ends with RESULT_CANCELED.
 */
package com.galvetia.hsmart.nativeApp.signature;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvetia.hsmart.R;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.BmpWriter;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 서명 화면. SignatureTask 가 callback, target_path, width, height, orientation 을 넘겨준다.
 * 저장하면 서명을 target_path 에 이미지로 쓰고, 그 경로를 callback 으로 페이지에 돌려준다.
 */
public class SignatureActivity extends Activity implements View.OnClickListener {

	private final String logTag = this.toString();

	private SignatureView signatureView;
	private Button saveButton;
	private Button cancelButton;

	private String callback;
	private String targetPath;
	private int signatureWidth;
	private int signatureHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		callback = intent.getStringExtra("callback");
		targetPath = intent.getStringExtra("target_path");
		// Missing size extras default to 128 x 64; the same pair sets the view's aspect ratio and
		// the output image size.
		signatureWidth = intent.getIntExtra("width", 128);
		signatureHeight = intent.getIntExtra("height", 64);
		String orientation = intent.getStringExtra("orientation");

		Logger.d(logTag, "target_path::" + targetPath + " size::" + signatureWidth + "x" + signatureHeight
				+ " orientation::" + orientation);

		// Any orientation value other than land or port, including null, leaves the system's
		// orientation handling unchanged.
		if ("land".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if ("port".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.DKGRAY);

		LinearLayout padArea = new LinearLayout(this);
		padArea.setGravity(Gravity.CENTER);
		signatureView = new SignatureView(this, signatureWidth, signatureHeight);
		padArea.addView(signatureView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 lets the pad fill whatever the button row leaves; SignatureView
		// then shrinks itself inside that area to keep its ratio.
		root.addView(padArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		saveButton = new Button(this);
		saveButton.setText(R.string.signature_save);
		saveButton.setOnClickListener(this);
		cancelButton = new Button(this);
		cancelButton.setText(R.string.signature_cancel);
		cancelButton.setOnClickListener(this);
		buttons.addView(saveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			save();
		} else if (v == cancelButton) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void save() {
		String path = targetPath;
		// An empty or missing target path falls back to signature.bmp in the app's files
		// directory, so that case always takes the BMP branch.
		if (path == null || path.length() == 0) {
			path = new File(getFilesDir(), "signature.bmp").getAbsolutePath();
		}

		try {
			File file = new File(path);
			// The mkdirs result is not checked; if the directory still does not exist, the
			// FileOutputStream below throws and the IOException branch cancels.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// The extension check ignores case; any name not ending in .bmp, .jpg or .jpeg is
			// written as PNG.
			String lower = path.toLowerCase();
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (lower.endsWith(".bmp")) {
					// BmpWriter 는 가로가 8의 배수여야 한다
					int width = (signatureWidth + 7) / 8 * 8;
					// The bitmap is rendered at the rounded width, for example 130 becomes
					// (130+7)/8*8 = 136, so the stroke is stretched slightly to fill it rather
					// than padded.
					Bitmap bitmap = signatureView.getBitmap(width, signatureHeight);
					int[] pixels = new int[width * signatureHeight];
					// A stride equal to the width fills the array row by row with no gaps, the
					// layout toBmpBytes is given with the same dimensions.
					bitmap.getPixels(pixels, 0, width, 0, 0, width, signatureHeight);
					out.write(BmpWriter.toBmpBytes(pixels, width, signatureHeight));
				} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
					signatureView.getBitmap(signatureWidth, signatureHeight)
							.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} else {
					signatureView.getBitmap(signatureWidth, signatureHeight)
							.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			} finally {
				// Closing in finally releases the file whether the write succeeded or threw.
				out.close();
			}
		} catch (IOException e) {
			Logger.e(logTag, "signature save fail::" + e);
			// A failed write still finishes the activity, so the page sees a cancel and no error
			// message.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		Logger.d(logTag, "signature saved::" + path);

		Intent result = new Intent();
		result.putExtra("action", "DISMISS_WEB_MODAL");
		// The callback extra is sent back unchanged next to the action name.
		result.putExtra("callback", callback);
		// 페이지에서 javascript:callback(message) 로 불리므로 문자열 리터럴로 넘긴다
		result.putExtra("message", JSONObject.quote(path));
		setResult(RESULT_OK, result);
		finish();
	}
}
