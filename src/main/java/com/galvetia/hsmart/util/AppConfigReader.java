/*
 * Reads a JSON settings document and copies its values into static fields of AppConfig, Def and
 * ContextMenuButton. LoadAppConfig drives the work. It calls getFileToJson, which uses
 * Def.IMAGE_MODE to choose the source (HTTP, assets, a local file or an external file) and parses
 * the text, using inputStreamToString for stream sources. Every section and key is optional: a
 * missing key leaves the earlier static value in place, so the outcome depends on what those
 * fields held before the call.
 */
package com.galvetia.hsmart.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.ImageUtil;
import com.galvetia.hsmart.def.AppConfig;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.view.ContextMenuButton;
import com.galvetia.hsmart.wrapper.ImageWrappter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigReader {

	public static final String TAG = "AppConfigReader";

	/**
	 * Returns true once JSON was obtained and every section was walked. Returns false when no JSON
	 * came back or a value had the wrong type, for example a TITLEBAR string that makes
	 * getJSONObject throw. Fields set before such a failure keep their new values, because nothing
	 * is rolled back.
	 */
	public static boolean LoadAppConfig(Context context, String fileName) {
		try {
			JSONObject jo = getFileToJson(context, fileName);
			if (jo != null) {
				if (jo.has("URL")) {
					JSONObject jobj = jo.getJSONObject("URL");
					if (jobj.has("LOGIN")) {
						AppConfig.START_PAGE = jobj.getString("LOGIN");
					} else {
						Logger.d(TAG, "URL : LOGIN not found!!");
					}

					if (jobj.has("MAIN")) {
						AppConfig.HOME_PAGE_LIST = jobj.getJSONArray("MAIN");
					} else {
						Logger.d(TAG, "URL : MAIN not found!!");
					}
				} 

				if (jo.has("TITLEBAR")) {
					JSONObject jobj = jo.getJSONObject("TITLEBAR");
					if(jobj.has("TEXTCOLOR")){
						try{
							// Hex colours are parsed as long and then narrowed, so an eight-digit
							// ARGB value fits. For example, "FF000000" parses to 4278190080, and
							// the cast turns it into the int -16777216 (bit pattern 0xFF000000).
							// Integer.parseInt would reject that string as out of range. A parse
							// failure is only printed.
							AppConfig.TEXTCOLOR = (int) Long.parseLong(jobj.getString("TEXTCOLOR"), 16);
						} catch(Exception e){
							e.printStackTrace();
						}
						// Runs even when parsing failed, in which case Def.topTitleColor_02
						// receives whatever AppConfig.TEXTCOLOR already held.
						Def.topTitleColor_02 = AppConfig.TEXTCOLOR;
					} else {
						Logger.d(TAG, "TITLEBAR : TEXTCOLOR not found!!");
					}
					
					// VISIBLE takes precedence, and DEFAULT_VISIBLE is read only when VISIBLE is
					// absent. The same two-key fallback applies to the image keys below and to
					// TOOLBAR.
					if (jobj.has("VISIBLE")) {
						AppConfig.DEFAULT_TITLEBAR_VISIBLE = jobj.getBoolean("VISIBLE");
					} else {
						Logger.d(TAG, "TITLEBAR : VISIBLE not found!!");
						if (jobj.has("DEFAULT_VISIBLE")) {
							AppConfig.DEFAULT_TITLEBAR_VISIBLE = jobj.getBoolean("DEFAULT_VISIBLE");
						} else {
							Logger.d(TAG, "TITLEBAR : DEFAULT_VISIBLE not found!!");
						}
					}

					if (jobj.has("BACKGROUNDIMAGE")) {
						AppConfig.DEFAULT_TITLEBAR_IMAGE = jobj.getString("BACKGROUNDIMAGE");
					} else {
						Logger.d(TAG, "TITLEBAR : BACKGROUNDIMAGE not found!!");
						if (jobj.has("DEFAULT_IMAGE")) {
							AppConfig.DEFAULT_TITLEBAR_IMAGE = jobj.getString("DEFAULT_IMAGE");
						} else {
							Logger.d(TAG, "TITLEBAR : DEFAULT_IMAGE not found!!");
						}
					}
					
					if (jobj.has("BACKBUTTONIMAGE")) {
						AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE = jobj.getString("BACKBUTTONIMAGE");
					} else {
						Logger.d(TAG, "TITLEBAR : BACKBUTTONIMAGE not found!!");
						if (jobj.has("DEFAULT_BACKBUTTONIMAGE")) {
							AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE = jobj.getString("DEFAULT_BACKBUTTONIMAGE");
						} else {
							Logger.d(TAG, "TITLEBAR : DEFAULT_BACKBUTTONIMAGE not found!!");
						}
					}
				}
				
				if (jo.has("TOOLBAR")) {
					JSONObject jobj = jo.getJSONObject("TOOLBAR");
					if (jobj.has("VISIBLE")) {
						AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE = jobj.getBoolean("VISIBLE");
					} else {
						Logger.d(TAG, "BOTTOM_TOOLBAR : VISIBLE not found!!");
						if (jobj.has("DEFAULT_VISIBLE")) {
							AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE = jobj.getBoolean("DEFAULT_VISIBLE");
						} else {
							Logger.d(TAG, "BOTTOM_TOOLBAR : DEFAULT_VISIBLE not found!!");
						}
					}

					if (jobj.has("BACKGROUNDIMAGE")) {
						AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE = jobj.getString("BACKGROUNDIMAGE");
					} else {
						Logger.d(TAG, "TOOLBAR : BACKGROUNDIMAGE not found!!");
						if (jobj.has("DEFAULT_IMAGE")) {
							AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE = jobj.getString("DEFAULT_IMAGE");
						} else {
							Logger.d(TAG, "TOOLBAR : DEFAULT_IMAGE not found!!");
						}
					}
				}
				
				//컨텍스트화면에 관한 설정값
				if(jo.has("CONTEXT")){
					JSONObject jobj = jo.getJSONObject("CONTEXT");
					if(jobj.has("BACKGROUNDCOLOR")) {
						try{
							int bgColor = (int) Long.parseLong(jobj.getString("BACKGROUNDCOLOR"), 16);
							// The button background is forced to transparent and the parsed colour
							// goes to the layout instead. A parse failure skips both calls.
							ContextMenuButton.setContextMenuButtonBgColor(Color.TRANSPARENT);
							ContextMenuButton.setContextLayoutColor(bgColor);
						} catch(Exception e){
							e.printStackTrace();
						}
					} else {
						Logger.d(TAG, "CONTEXT : BACKGROUNDCOLOR not found!!");
					}
					if(jobj.has("TEXTCOLOR")) {
						try{
							int textColor = (int) Long.parseLong(jobj.getString("TEXTCOLOR"), 16);
							ContextMenuButton.setContextMenuButtonTextColor(textColor);
						} catch(Exception e){
							e.printStackTrace();
						}
					} else {
						Logger.d(TAG, "CONTEXT : TEXTCOLOR not found!!");
					}
				}
			 
				if (jo.has("SECURITY")) { 
				 JSONObject jobj = jo.getJSONObject("SECURITY"); 
				 if (jobj.has("ALLOWED_DOMAIN")) {
				AppConfig.ALLOWED_DOMAIN = jobj.getJSONArray("ALLOWED_DOMAIN");
				 } 
				} 

				if (jo.has("HISTORY")) {
					JSONObject jobj = jo.getJSONObject("HISTORY");
					// A MAXCOUNT of zero or below becomes 100. A non-numeric value makes getInt
					// throw, which ends the whole load with false.
					if (jobj.has("MAXCOUNT")) {
						int size = jobj.getInt("MAXCOUNT");
						if(size <= 0){
							AppConfig.MAX_ACTIVITY_STACK_SIZE = 100;
						}else{
							AppConfig.MAX_ACTIVITY_STACK_SIZE = size;
						}
					}
				} 

				// MAXIMUMCOUNT writes the same field as HISTORY/MAXCOUNT, and because this block
				// runs later, it wins when both are present.
				if (jo.has("WEBVIEW")) {
					JSONObject jobj = jo.getJSONObject("WEBVIEW");
					if(jobj.has("MAXIMUMCOUNT")){
						int count = jobj.getInt("MAXIMUMCOUNT");
						if(count <= 0){
							AppConfig.MAX_ACTIVITY_STACK_SIZE = 100;
						}else{
							AppConfig.MAX_ACTIVITY_STACK_SIZE = count;
						}
					}
					
					if (jobj.has("BACKGROUNDCOLOR")) {
						JSONObject json = jobj.getJSONObject("BACKGROUNDCOLOR");
						try{
							// NORMAL and DIALOG sit in separate try blocks, so a bad NORMAL value
							// still lets DIALOG be applied.
							if (json.has("NORMAL")) {
								AppConfig.WEBVIEW_BACKGROUNDCOLOR_NORMAL = (int) Long.parseLong(json.getString("NORMAL"), 16);
							}
						} catch(Exception e){
							e.printStackTrace();
						}
						
						try{ 
							if (json.has("DIALOG")) {
								AppConfig.WEBVIEW_BACKGROUNDCOLOR_DIALOG = (int) Long.parseLong(json.getString("DIALOG"), 16);
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null instead of throwing for a non-200 status, a missing file, a socket timeout, any
	 * other caught exception, or an IMAGE_MODE that matches none of the four branches.
	 */
	public static JSONObject getFileToJson(Context context, String filename) throws JSONException, IOException {
		JSONObject json = null;
		try {
			if (Def.IMAGE_MODE == Def.MODE_HTTP) {
				BasicHttpParams httpParam = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParam, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParam, "utf-8");
				// Both connecting and reading time out after 4000 ms. A read timeout arrives as
				// SocketTimeoutException and is only logged below.
				HttpConnectionParams.setConnectionTimeout(httpParam, 4000);
				HttpConnectionParams.setSoTimeout(httpParam, 4000);
				HttpClient client = new DefaultHttpClient(httpParam);
				HttpGet get = new HttpGet(ImageWrappter.getUri(filename));
				Logger.d(TAG, "JSONUTIL: " + get + " , " + ImageWrappter.getUri(filename));
				HttpResponse response = client.execute(get);

				// Only status 200 is parsed; any other status leaves json null.
				switch (response.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_OK:
					String content = EntityUtils.toString(response.getEntity(), "UTF-8");
					json = new JSONObject(content);
					break;
				}
			} else if (Def.IMAGE_MODE == Def.MODE_ASSET) {
				InputStream is = null;
				// In asset mode the name is resolved under the contents/ folder of the APK assets.
				AssetManager assetManager = context.getAssets();
				is = assetManager.open("contents/" + filename);
				json = new JSONObject(inputStreamToString(is));
				is.close();
			} else if (Def.IMAGE_MODE == Def.MODE_LOCAL) {
				// The path helper must return an absolute file: URI string. Otherwise URI.create
				// or new File(URI) throws IllegalArgumentException, which the generic catch prints
				// before null is returned.
				URI uri = URI.create(ImageUtil.getUri(Def.IMAGE_MODE, filename));
				File file = new File(uri);
				InputStream is = new FileInputStream(file);
				json = new JSONObject(inputStreamToString(is));
				is.close();
			} else if (Def.IMAGE_MODE == Def.MODE_EXTERNAL) {
				URI uri = URI.create(ImageUtil2.getImagePath(Def.IMAGE_MODE, filename));
				File file = new File(uri);
				InputStream is = new FileInputStream(file);
				json = new JSONObject(inputStreamToString(is));
				is.close();
			}
		} catch(FileNotFoundException exception){
			String uri = ImageWrappter.getUri(filename);
			Logger.d(TAG, "FileNotFoundException : " + uri);
		} catch (SocketTimeoutException e) {
			String uri = ImageWrappter.getUri(filename);
			Logger.d(TAG, "Can't Connect : " + uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Reads 4096-byte chunks and decodes each one with the platform default charset. A chunk is
	 * dropped only when it decodes to exactly one newline, tab or carriage return, which happens
	 * when a read returns that single byte. The same characters inside larger chunks are kept. An
	 * IOException stops reading and returns the text gathered so far. The stream is left open for
	 * the caller to close.
	 */
	public static String inputStreamToString(InputStream inputStream) {
		StringBuffer buffer = new StringBuffer();
		byte[] readBuffer = new byte[4096];
		int readByte = -1;
		try {
			String s = null;
			while ((readByte = inputStream.read(readBuffer)) != -1) {
				s = new String(readBuffer, 0, readByte);
				if (!s.equals("\n") && !s.equals("\t") && !s.equals("\r"))
					buffer.append(new String(readBuffer, 0, readByte));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

}
