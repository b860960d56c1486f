package com.galvetia.hsmart.wrapper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galvetia.hsmart.configuration.model.ConfigurationModel;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.util.ImageUtil2;

import java.io.IOException;

///////////////////////////////////////////////////////////////////////////////
// 
// 	The example of Image Wrapper
// 	 
///////////////////////////////////////////////////////////////////////////////

public class ImageWrappter {
	/**
	 * Off by default, so loaded images keep their own density until setUseTargetDensity(true).
	 * This is shared by every caller.
	 */
	private static boolean bUseTargetDensity = false;

	/**
	 * Load image mode
	 * 
	 * @param mode
	 *            1(LOCAL), 2(ASSET), 3(HTTP)
	 */
	public static void setMode(int mode) {
		Logger.d("ImageWrappter", "setMode : " + mode
				+ "   1(LOCAL) 2(ASSET) 3(HTTP)");

		// HTTP mode: resource base URL must end with a slash
		if (mode == ImageUtil.MODE_HTTP) {
			String url = ConfigurationModel.getConfigurationModel().getNetwork_resourceURL();
			if (!url.endsWith("/"))
				url += "/";
			ImageUtil.setResourceUrl(url);
		}

		// Stored last, so a throw above leaves the previous mode in place.
		Def.IMAGE_MODE = mode;
	}

	/**
	 * set targetDensity (e.g. 160, 240, 320, 480)
	 * 
	 * @param targetDensity
	 *            density applied to loaded images
	 */
	public static void setTargetDensity(int targetDensity) {
		Def.targetDensity = targetDensity;
	}

	/**
	 * use targetDensity
	 * 
	 * @param bUseTargetDensity
	 *            whether loaded images get the target density
	 */
	public static void setUseTargetDensity(boolean bUseTargetDensity) {
		ImageWrappter.bUseTargetDensity = bUseTargetDensity;
	}

	public static Drawable setDensity(Drawable image) {
		// Zero for either density means unset, and the drawable is returned untouched. Otherwise
		// it must be a BitmapDrawable, or the cast throws ClassCastException.
		if (image == null || Def.targetDensity == 0
				|| Def.screenDensity == 0)
			return image;

		((BitmapDrawable) image).setTargetDensity(Def.targetDensity);

		return image;
	}

	/**
	 * 
	 * @param url
	 *            (Local : assets/Image/a.png, Http :
	 *            http://host/path/Image/a.png)
	 * @return Image(Drawable)
	 * @throws IOException
	 */
	public static Drawable getDrawable(String url, Context context)
			throws IOException {
		Drawable image = null;

		// Mode 4 is served by ImageUtil2; every other mode, unknown ones included, goes to
		// ImageUtil.
		if (Def.IMAGE_MODE == 4) {
			image = ImageUtil2
					.loadDrawable(Def.IMAGE_MODE, url, context);
		} else {
			image = ImageUtil.getDrawable(Def.IMAGE_MODE, url, context);
		}

		// setDensity passes null through, so a null load result is returned as is.
		if (bUseTargetDensity) {
			image = setDensity(image);
		}

		return image;
	}

	/**
	 * 
	 * @param mode
	 *            1(LOCAL), 2(ASSET), 3(HTTP), 4
	 * @param url
	 *            (Asset : /image/apple.png, Http :
	 *            http://host:8081/resource/image/apple.png)
	 * @return Image(Drawable)
	 * @throws IOException
	 */
	public static Drawable getDrawable(int mode, String url, Context context)
			throws IOException {
		Drawable image = null;
		if (mode == 4) {
			image = ImageUtil2.loadDrawable(mode, url, context);
		} else {
			image = ImageUtil.getDrawable(mode, url, context);
		}

		if (bUseTargetDensity) {
			image = setDensity(image);
		}

		return image;
	}

	/**
	 * get Drawable in the assets folder
	 * 
	 * @param assetFileName
	 *            Ex) /image/apple.png
	 * @return Image(Drawable)
	 * @throws IOException
	 */
	public static Drawable getDrawableAsset(String assetFileName,
			Context context) throws IOException {
		Drawable image = ImageUtil.getDrawableAsset(assetFileName, context);

		if (bUseTargetDensity) {
			image = setDensity(image);
		}
		return image;
	}

	/**
	 * 
	 * @param uri
	 *            (Local : assets/Image/a.png, Http :
	 *            http://host/path/Image/a.png)
	 * @return String
	 */
	public static String getUri(String uri) {
		// Absolute http/https URIs skip mode handling; the overload taking a mode has no such
		// check.
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			return uri;
		} else {
			if (Def.IMAGE_MODE == 4) {
				uri = ImageUtil2.getImagePath(Def.IMAGE_MODE, uri);
			} else {
				uri = ImageUtil.getUri(Def.IMAGE_MODE, uri);
			}
		}

		return uri;
	}

	/**
	 * 
	 * @param mode
	 *            1(LOCAL), 2(ASSET), 3(HTTP), 4
	 * @param uri
	 *            (Asset : /image/apple.png, Http :
	 *            http://host:8081/resource/image/apple.png)
	 * @return String
	 */
	public static String getUri(int mode, String uri) {
		if (mode == 4) {
			uri = ImageUtil2.getImagePath(mode, uri);
		} else {
			uri = ImageUtil.getUri(mode, uri);
		}

		return uri;
	}

}
