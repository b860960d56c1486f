/*
 * Launches the app through Host, draws its whole window into an ARGB bitmap and saves it as a PNG,
 * then walks the view tree and prints each visible text. The single test asserts nothing, so it
 * fails only when launching, drawing or writing throws.
 */
package com.galvetia.hsmart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app as a device would (see README), writes target/screen.png and prints the
 * texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Activity activity = Host.launch();
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because Bitmap.createBitmap rejects a width or
		// height of zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target folder must exist or FileOutputStream throws; try-with-resources closes the
		// file even when compress fails.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + activity.getClass().getName() + " -> target/screen.png");
		printTexts(decor);
	}

	/**
	 * Depth-first walk in child order; an invisible or gone view is skipped together with its
	 * whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text prints the hint in brackets instead, and a null hint prints as [null].
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view.getContentDescription() != null) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
