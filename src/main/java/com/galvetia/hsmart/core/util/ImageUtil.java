/*
 * Builds image locations and loads images as BitmapDrawables from app storage, bundled assets or
 * the network. Paths are joined from the mutable statics ROOT_PATH, CONTENT_ROOT and RESOURCE_URL,
 * which the setters replace for every later call, and each loaded drawable gets screenDensity as
 * its target density. getUri and getDrawable choose the source the same way: an http or https url
 * is used as it is, otherwise the mode picks local, asset or HTTP, with local as the fallback.
 */
package com.galvetia.hsmart.core.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.galvetia.hsmart.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 이미지 관련 유틸리티 클래스
 * <p> 이미지에 대한 URL경로 및 설정 셋팅, 얻어오기를 위한 기능 제공 </p>
 */
public class ImageUtil {

	/**
	 * Mode codes for getUri and getDrawable; any other value falls back to the local-file case.
	 */
	public final static int MODE_LOCAL = 0x01;

	public final static int MODE_ASSET = 0x02;

	public final static int MODE_HTTP = 0x03;

	/**
	 * Joined directly to CONTENT_ROOT, so a replacement path needs a trailing slash.
	 */
	public static String ROOT_PATH = "/data/data/com.galvetia.hsmart/";
	
	/**
	 * Base for MODE_HTTP, joined directly to CONTENT_ROOT, so it must end in a slash.
	 */
	public static String RESOURCE_URL = "http://203.0.113.34:8080/Repository/";

	/**
	 * Target density given to every returned drawable; high density until setDensity replaces it.
	 */
	private static int screenDensity = DisplayMetrics.DENSITY_HIGH;
	
	/** 프로젝트 전개시 contents 디렉토리명 */
	public static String CONTENT_ROOT = "contents";
	
	public static String getUri(int type, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		switch (type) {
			case ImageUtil.MODE_LOCAL:
				Logger.d("ImageUtil", "file:///" + ROOT_PATH + CONTENT_ROOT + "/" + url);
				return "file://" + ROOT_PATH + CONTENT_ROOT + "/" + url;
			case ImageUtil.MODE_ASSET:
				Logger.d("ImageUtil", "file:///android_asset/" + CONTENT_ROOT + "/" + url);
				return "file:///android_asset/" + CONTENT_ROOT + "/" + url;
			case ImageUtil.MODE_HTTP:
				Logger.d("ImageUtil", RESOURCE_URL + CONTENT_ROOT + "/" + url);
				return RESOURCE_URL + CONTENT_ROOT + "/" + url;
			default:
				Logger.d("ImageUtil", "file:///" + ROOT_PATH + CONTENT_ROOT + "/" + url);
				return "file:///" + ROOT_PATH + CONTENT_ROOT + "/" + url;
		}
	}

	public static void setDensity(int density) {
		ImageUtil.screenDensity = density;
	}

	public static String getProviderPath() {
		return ROOT_PATH;
	}

	public static void setProviderPath(String path) {
		ImageUtil.ROOT_PATH = path;
	}
	
	public static void setResourceUrl(String resourceUrl) {
		ImageUtil.RESOURCE_URL = resourceUrl;
	}
	
	public static void setContentRoot(String contentRoot) {
		CONTENT_ROOT = contentRoot;
	}

	/**
	 * Picks the source as getUri does but loads the image; unknown types read the local file path.
	 */
	public static Drawable getDrawable(int type, String url, Context context) throws IOException {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return LoadImageFromWebOperations(url);
		}
		switch (type) {
		case ImageUtil.MODE_LOCAL:
			return getDrawableFile(ROOT_PATH + CONTENT_ROOT + "/" + url);
		case ImageUtil.MODE_ASSET:
			return getDrawableAsset(CONTENT_ROOT + "/" + url, context);
		case ImageUtil.MODE_HTTP:
			return LoadImageFromWebOperations(RESOURCE_URL + CONTENT_ROOT + "/" + url);
		}
		return getDrawableFile(ROOT_PATH + CONTENT_ROOT + "/" + url);
	}

	/**
	 * Closing the stream right away works because BitmapDrawable decodes the bitmap in its
	 * constructor.
	 */
	public static Drawable getDrawableAsset(String url,Context context) throws IOException {
		InputStream is = context.getAssets().open(url);
		BitmapDrawable bd = new BitmapDrawable(is);
		is.close();
		bd.setTargetDensity(screenDensity);
		return bd;
	}

	/**
	 * A missing file throws FileNotFoundException to the caller; a failing close is only printed.
	 */
	public static Drawable getDrawableFile(String url) throws FileNotFoundException {
		InputStream is = new FileInputStream(new File(url));
		BitmapDrawable bd = new BitmapDrawable(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bd.setTargetDensity(screenDensity);
		return bd;
	}

	/**
	 * IOException from opening or reading the URL is rethrown; any other exception is printed and
	 * null is returned, for example when getContent yields no InputStream and the cast fails.
	 */
	public static Drawable LoadImageFromWebOperations(String url) throws MalformedURLException, IOException {
		Drawable d = null;
		InputStream is = null;
		try {
			is = (InputStream) new URL(url).getContent();
			BitmapDrawable bd = new BitmapDrawable(is);
			d = bd;
			bd.setTargetDensity(screenDensity);
		} catch (IOException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is != null){
				is.close();
			}
		}
		return d;
	}
}
