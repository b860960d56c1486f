/*
 * Holds mutable static settings for the title bar, bottom toolbar, start page, colours and
 * MAX_ACTIVITY_STACK_SIZE, plus a URL allow check. isAllowUrl walks ALLOWED_DOMAIN and accepts on
 * "*" or when matchesDomain matches. matchesDomain tries the URI host first, then falls back to
 * hasPrefix on the full URL and on the text after the scheme.
 */
package com.galvetia.hsmart.def;

import android.graphics.Color;
import android.net.Uri;

import com.galvetia.hsmart.core.log.Logger;

import org.json.JSONArray;

import java.util.Locale;

public class AppConfig {
	
	/**
	 * Title바 관련 Config
	 */
    public static boolean DEFAULT_TITLEBAR_VISIBLE = true;
    
    // Default Title 이미지 path
    public static String DEFAULT_TITLEBAR_IMAGE = "";
    
	// Default 백버튼 이미지 path
	public static String DEFAULT_TITLEBAR_BACKBUTTON_IMAGE = "";

	/**
	 * 탭바 관련 Config
	 */
    public static boolean DEFAULT_BOTTOM_TOOLBAR_VISIBLE = true;
    
    // Default Bottom 이미지 path
    public static String DEFAULT_BOTTOM_TOOLBAR_IMAGE = "";	
	
    /**
     * 기타 일반 Config
     */
    
	// 시작 페이지 path
    public static String START_PAGE = null;
    
    public static JSONArray HOME_PAGE_LIST = null;
    
    // 메시지 텍스트 칼라
    public static int TEXTCOLOR = Color.rgb(255, 255, 255); 
     
	public static int MAX_ACTIVITY_STACK_SIZE = 100;
	
	// 허용 도메인 목록 ("*"이면 모두 허용)
	public static JSONArray ALLOWED_DOMAIN = null;
	
	/**
	 * Returns false when ALLOWED_DOMAIN is null or empty. An exception while reading entries ends
	 * the loop but keeps any match already found, and every rejection is logged.
	 */
	public static boolean isAllowUrl(String urlStr) {
		
		boolean result = false;
		
		try{
			if(ALLOWED_DOMAIN != null) {
				String regex = null;
				for(int i = 0; i < ALLOWED_DOMAIN.length(); i++) {
					regex = ALLOWED_DOMAIN.getString(i);
					if (regex.equals("*") || matchesDomain(urlStr, regex)) {
						result = true;
					}
                }
			}
		} catch (Exception e) {
		}
		
		if(!result) {
			Logger.d("ProjectUtils", "Not Allowed Url : " + urlStr);
		}
		
		return result;
	}
	
	private static boolean matchesDomain(String urlStr, String domain) {
		if (domain.length() == 0) {
			return false;
		}
		Uri uri = Uri.parse(urlStr);
		String host = uri.getHost();
		if (host != null) {
			String lowerHost = host.toLowerCase(Locale.US);
			String lowerDomain = domain.toLowerCase(Locale.US);
			// Entry example.com matches host example.com and app.example.com but not
			// myexample.com, because a suffix match must begin with a dot.
			if (lowerHost.equals(lowerDomain) || lowerHost.endsWith("." + lowerDomain)) {
				return true;
			}
		}
		// With user info present, only the host test above can succeed.
		if (uri.getUserInfo() != null) {
			return false;
		}
		int sep = urlStr.indexOf("://");
		String rest = sep < 0 ? urlStr : urlStr.substring(sep + 3);
		return hasPrefix(urlStr, domain) || hasPrefix(rest, domain);
	}
	
	private static boolean hasPrefix(String value, String prefix) {
		if (!value.regionMatches(true, 0, prefix, 0, prefix.length())) {
			return false;
		}
		// With prefix example.com/ap, the value example.com/app fails because the next character p
		// is no separator, while example.com/ap?x passes.
		if (value.length() == prefix.length() || prefix.endsWith("/")) {
			return true;
		}
		char next = value.charAt(prefix.length());
		return next == '/' || next == ':' || next == '?' || next == '#';
	}
	
	public static int WEBVIEW_BACKGROUNDCOLOR_NORMAL = Color.WHITE;
	public static int WEBVIEW_BACKGROUNDCOLOR_DIALOG  = Color.TRANSPARENT;
}
