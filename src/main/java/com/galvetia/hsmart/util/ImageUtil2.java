package com.galvetia.hsmart.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.Def;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class ImageUtil2 {

	public static String appDataPath = "/data/data/com.galvetia.hsmart/";
	/**
	 * Resolved once, when the class loads.
	 */
	public static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static String repositoryUrl = "http://192.168.1.34:8080/Repository/";
	private static int targetDensity = DisplayMetrics.DENSITY_HIGH;
	public static String contentsDir = "contents";
	public static String bizMobContentsDir = "bizMOB/contents";

	/**
	 * 각 용도와 이미지 이름으로 Image Resource url 생성
	 * 
	 * @param type
	 *            : 1.앱 데이터, <br/>
	 *            2.assets, <br/>
	 *            3.repository, <br/>
	 *            4.외부 저장소<br/>
	 * @param url
	 *            : 이미지 이름
	 * @return 이미지 위치 definition
	 */
	public static String getImagePath(int type, String url) {
		String path = null;
		// url must not be null. A type outside 1 to 4 falls back to the app data contents
		// directory.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			switch (type) {
				case Def.MODE_LOCAL:
					path = "file://" + appDataPath + contentsDir + "/" + url;
					Logger.d("ImageUtil", "file:///" + appDataPath + contentsDir + "/" + url);
					break;
				case Def.MODE_ASSET:
					path = "file:///android_asset/" + contentsDir + "/" + url;
					Logger.d("ImageUtil", path);
					break;
				case Def.MODE_HTTP:
					path = repositoryUrl + contentsDir + "/" + url;
					Logger.d("ImageUtil", path);
					break;
				case Def.MODE_EXTERNAL:
					path = "file://"+externalStoragePath + bizMobContentsDir +"/"+ url;
					Logger.d("ImageUtil", "file:///" + externalStoragePath + bizMobContentsDir + "/" + url);
					break;
				default:
					path = "file:///" + appDataPath + contentsDir + "/" + url;
					Logger.d("ImageUtil", path);
					break;
			}
		} else {
			path = url;
		}
		return path;
	}

	/**
	 * 각 용도와 이미지 이름으로 bitmap생성
	 * 
	 * @param type
	 *            : 1.앱 데이터, <br/>
	 *            2.assets, <br/>
	 *            3.repository, <br/>
	 *            4.외부 저장소<br/>
	 * @param url
	 *            : 이미지 이름
	 * @param context
	 *            : context
	 * @return 로딩된 Drawable
	 * @exception IOException
	 */
	public static Drawable loadDrawable(int type, String url, Context context) throws IOException {
		Drawable drawable = null;

		if (!url.startsWith("http://") && !url.startsWith("https://")) {

			switch (type) {
				case Def.MODE_LOCAL:
					drawable = loadFileDrawable(appDataPath + contentsDir + "/" + url);
					break;
				case Def.MODE_ASSET:
					// Asset paths are relative to the assets root and have no leading slash.
					InputStream assetStream = context.getAssets().open(contentsDir + "/" + url);
					BitmapDrawable assetsDrawable = new BitmapDrawable(assetStream);
					assetStream.close();
					// Every loader sets the same target density so images scale the same whichever source
					// they come from.
					assetsDrawable.setTargetDensity(targetDensity);
					drawable = assetsDrawable;
					break;
				case Def.MODE_HTTP:
					drawable = loadUrlDrawable(repositoryUrl + contentsDir + "/" + url);
					break;
				case Def.MODE_EXTERNAL:
					drawable = loadFileDrawable(externalStoragePath + bizMobContentsDir +"/"+ url);
					break;
				default:
					drawable = loadFileDrawable(appDataPath + contentsDir + "/" + url);
					break;
			}
		} else {
			drawable = loadUrlDrawable(url);
		}

		return drawable;
	}

	/**
	 * 디바이스내 이미지로드
	 * 
	 * @param url
	 *            : 이미지 위치
	 * @return 로딩된 Drawable
	 * @exception FileNotFoundException
	 */
	private static Drawable loadFileDrawable(String url) throws FileNotFoundException {
		// Throws FileNotFoundException when the file is missing.
		FileInputStream is = new FileInputStream(new File(url));
		BitmapDrawable drawable = new BitmapDrawable(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		drawable.setTargetDensity(targetDensity);
		return drawable;
	}

	/**
	 * 외부 url로 부터 이미지로드
	 * 
	 * @param url
	 *            : 이미지 위치
	 * @return 로딩된 Drawable
	 * @exception IOException, MalformedURLException
	 */
	private static Drawable loadUrlDrawable(String url) throws MalformedURLException, IOException {
		InputStream is = null;
		BitmapDrawable drawble = null;
		try {
			URL imgUrl = new URL(url);
			is = (InputStream) imgUrl.getContent();
			drawble = new BitmapDrawable(is);
			drawble.setTargetDensity(targetDensity);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A failure while closing the stream is thrown as an IOException.
			if (is != null) {
				is.close();
			}
		}
		return drawble;
	}

}
