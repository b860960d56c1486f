/*
 * Holds the app's shared configuration as public static fields: screen sizes, the image source
 * mode, server host, port and path pieces, storage folder names, transaction codes and JSON key
 * names. The URL getters read the host fields again on each call and join them into a scheme,
 * host, port and path ending in a slash, so a later change to those fields shows up in the next
 * call. Static initializers run top to bottom, so REQUESTURL_VALUE reads the ROOT_URL_* fields,
 * IS_SSL and TRCODE_LOGIN, which are all declared above it and already set.
 */
package com.galvetia.hsmart.def;

import android.graphics.Color;

import com.galvetia.hsmart.core.log.Logger;

/**
 * Most fields are mutable statics and can be reassigned at runtime. Values derived at class load,
 * such as REQUESTURL_VALUE, keep their first result.
 */
public class Def  {
    /**
     * Common Defines
     */
    public static String PROJECT_NAME = "ACME";
    
	/**
	 * Used as it stands; nothing in this class reads it.
	 */
	public static String APPLICTION_NAME = "ACME-SMART2 Android";
	/**
	 * Both asset URLs end with '/', so relative paths are appended directly.
	 */
	public static String HYBRID_PATH = "file:///android_asset/hybrid/";
	/**
	 * HYBRID_PATH is this path plus "hybrid/", but the two are separate literals, so changing this
	 * one does not move HYBRID_PATH.
	 */
	public static String ASSET_PATH  = "file:///android_asset/";
	
	public static int TITLE_H = 75;
	public static int TOP_BUTTON_W = 120;
	public static int BOTTOM_H = 75;
	
	/*
	 * Image Mode
	 */
	public static final int MODE_LOCAL = 1;
	/**
	 * The four modes hold the distinct values 1 to 4, and a mode is matched by this number.
	 */
	public static final int MODE_ASSET = 2;
	public static final int MODE_HTTP = 3;
	public static final int MODE_EXTERNAL = 4;
	
	/**
	 * A plain int, so this class does not stop it from being set to a number outside the four
	 * MODE_ constants.
	 */
	public static int IMAGE_MODE = MODE_LOCAL;
	
	/*
	 * Image Host Address for the HTTP MODE setting
	 */
	public static String IMAGE_ROOT = "http://192.168.1.34:8080/Repository/";
	
	public static boolean IS_RELEASE = false;

	// ==============================================================
	// BASE URL
	// ==============================================================
	public static boolean USE_VERSION_CHECK = false; // version Check 후 업데이트거부시 App 종료처리 여부
	/**
	 * With the defaults, getRootURL gives the http scheme, this host, ":80/" and "hsmart/", so the
	 * result ends in "/hsmart/".
	 */
	public static String ROOT_URL_IP = "app-server.example";
	/**
	 * Kept as a string and always placed after a colon, so the default port 80 still appears in
	 * the URL.
	 */
	public static String ROOT_URL_PORT = "80";
	/**
	 * When this is empty, the getters add nothing after the slash that follows the port. Otherwise
	 * they append the value plus "/". Both getters call equals on it, so a null here throws
	 * NullPointerException when they are called.
	 */
	public static String ROOT_URL_DIR = "hsmart";
	public static boolean IS_SSL = false;
	/**
	 * Appended directly after a transaction code, so login becomes "HC0001.json" in
	 * REQUESTURL_VALUE.
	 */
	public static String ROOT_URL_EXT = ".json";
	
	public static String ROOT_DOWNLOAD_URL_IP = "";
	public static String ROOT_DOWNLOAD_URL_PORT = "";
	public static String ROOT_DOWNLOAD_URL_DIR = "";
	public static boolean IS_SSL_DOWNLOAD = false;
	
	/**
	 * Both folder names end in "/", so a file name can be appended directly. CONTENT_UPGRADE_URI
	 * has no trailing slash.
	 */
	public static String ROOT_DOWNLOAD_DIR = "download/";
	public static String ROOT_UPLOAD_DIR = "upload/";
	public static String CONTENT_UPGRADE_URI = "download/update";
	

	/**
	 * No getter in this class builds a URL from the UPDATE_URL_* fields. Each group below has its
	 * own scheme flag, separate from IS_SSL.
	 */
	public static String UPDATE_URL_IP = "";
	public static String UPDATE_URL_PORT = "";	
	public static String UPDATE_URL_DIR = "";
	public static boolean UPDATE_URL_SSL = false;
	
	public static String PUSH_URL_IP = "";
	public static String PUSH_URL_PORT = "";	
	public static String PUSH_URL_CONTEXT = "";
	public static boolean PUSH_URL_SSL = false;

	// ===== VALUE ======= //
	public static int CONFIG_VERSION = 1;
	/**
	 * Starts at the Logger.ERROR threshold. It can be reassigned, because the field is not final.
	 */
	public static int LOG_LEVEL = Logger.ERROR;

	// ==============================================================
	// HTTP
	// ==============================================================
	public static int GALLARY_REQUEST_CODE = 10101;
	
	/**
	 * Rebuilt on each call and always ends in "/", so callers append a relative path such as a
	 * code plus ROOT_URL_EXT without a leading slash.
	 */
	public static String getRootURL() {
		return getPrefixURL() + "://" + ROOT_URL_IP + ":" + ROOT_URL_PORT + "/" + (ROOT_URL_DIR.equals("") ? "" : ROOT_URL_DIR+"/");
	}
	
	/**
	 * Takes its scheme from IS_SSL_DOWNLOAD, so the download host can use https while the main
	 * host stays on http, or the reverse.
	 */
	public static String getDownloadRootURL() {
		return getDownloadPrefixURL() + "://" + ROOT_DOWNLOAD_URL_IP + ":" + ROOT_DOWNLOAD_URL_PORT + "/" + (ROOT_DOWNLOAD_URL_DIR.equals("") ? "" : ROOT_DOWNLOAD_URL_DIR+"/");
	}
	
	/**
	 * Gives the same result as getRootURL. Upload shares the ROOT_URL_* host and IS_SSL, not the
	 * download host.
	 */
	public static String getUploadRootURL() {
		return getPrefixURL() + "://" + ROOT_URL_IP + ":" + ROOT_URL_PORT + "/" + (ROOT_URL_DIR.equals("") ? "" : ROOT_URL_DIR+"/");
	}
	
	/**
	 * IS_SSL only switches the scheme and leaves ROOT_URL_PORT unchanged. Set the port together
	 * with the flag.
	 */
	public static String getPrefixURL() {
		String prefix = "http";
		if(IS_SSL) {
			prefix = "https";
		}
		return prefix;
	}
	
	/**
	 * Reads only IS_SSL_DOWNLOAD. Setting IS_SSL does not change this result.
	 */
	public static String getDownloadPrefixURL() {
		String prefix = "http";
		if(IS_SSL_DOWNLOAD) {
			prefix = "https";
		}
		return prefix;
	}
	
	public static String PUSH_KEY = "";

	// ==============================================================
	// Background Download, Install Info default Values
	// ==============================================================
	public static String INSTALL_APP_NAME = "_download.apk";

	/**
	 * These three folder names have no trailing slash, unlike ROOT_DOWNLOAD_DIR and
	 * ROOT_UPLOAD_DIR, so a separator must be added before a child path.
	 */
	public static String ROOT_DIR_CONTENT = "contents";
	public static String ROOT_DIR_NATIVE = "native";
	public static String ROOT_DIR_TEMP = "temp";
    
	/**
	 * The standard MIME type for an Android package archive. It matches the ".apk" ending of
	 * INSTALL_APP_NAME.
	 */
	public static final String APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE = "application/vnd.android.package-archive";
	
	// ==============================================================
	// Top config Values================
	// ==============================================================
	public static int topTitleColor_01 = Color.rgb(0, 47,
			129);
	/**
	 * Color.rgb packs the components into an opaque ARGB int. The first title color is a dark blue
	 * and this second one is white.
	 */
	public static int topTitleColor_02 = Color.rgb(255, 255,
			255);

	public static int top_DipFontSize = 18;

	public static boolean IS_RESTART_BY_LOW_MEMORY = true;
	
	/**
	 * Both stay 0 until assigned elsewhere; nothing in this class computes them.
	 */
	public static int screenDensity = 0;
	public static int targetDensity = 0;
	
	// device Mode
	public static boolean DEVICE_REGISTRY_MODE = false;
	
	/**
	 * These start empty and are never filled by this class.
	 */
	public static String LICENSE_NO_VALUE = "";
	public static String USER_TYPE_VALUE = "";
	public static String DEVICE_TYPE_VALUE = "";
	public static String USER_ID_VALUE = "";
	public static String DEVICE_ID_VALUE = "";
	public static String COMPANY_ID_VALUE = "";
	
	public static final String OS_TYPE_NAME = "Android";
	
	// 로그인 API Code
	public static String TRCODE_LOGIN = "HC0001";
	/**
	 * TRCODE_LOGIN and TRCODE_DOWNLOAD are non-final and can be reassigned. The remaining codes
	 * are constants.
	 */
	public static String TRCODE_DOWNLOAD = "HC0004";
	public static final String TRCODE_IMAGESTATUS = "HC0002";
	
	public static final String TRCODE_SCHDLIST    = "HE0200";
	public static final String TRCODE_SCHDDTL     = "HE0201";
	public static final String TRCODE_SCHDMODY    = "HE0202";
	public static final String TRCODE_SCHDDEL     = "HE0203";
	/**
	 * Spelled TROCDE as it stands. References must use this exact name.
	 */
	public static final String TROCDE_CONTACT_LIST_PHONE = "HE0105";
	
	/* APP.json - Common */
	public static final String JSON_HEADER = "header";
	public static final String INFO_TEXT = "info_text";
	public static final String ERROR_TEXT = "error_text";
	public static final String ERROR_CODE = "error_code";
	public static final String RESULT = "result";
	public static final String TRCODE = "trcode";
	public static final String SESSION_ID = "login_session_id";
	public static final String MESSAGE_VERSION = "message_version";
	
	/* APP.json - Reqeust */
	public static final String JSON_BODY = "body";
	/**
	 * REQ_CLIENT_VERSION, REQ_OS_TYPE, REQ_OS_VESION, REQ_DEVICE_ID, REQ_USER_ID and
	 * REQ_MOBILE_NUM hold the same literals as the unprefixed keys further down. Either name reads
	 * the same JSON field.
	 */
	public static final String REQ_CLIENT_VERSION_CODE = "client_version_code";
	public static final String REQ_CLIENT_VERSION_NAME = "client_version_name";
	public static final String REQ_CLIENT_VERSION = "client_version";
	public static final String REQ_OS_TYPE = "os_type";
	public static final String REQ_OS_VESION = "os_version";
	public static final String REQ_MOBILE_NUM = "mobile_number";
	public static final String REQ_DEVICE_ID = "device_id";
	public static final String REQ_USER_ID = "user_id";
	public static final String REQ_PASSWORD = "password";
	
	/* APP.json - Response */
	public static final String RES_REMOTE_WIPE = "remote_wipe";
	public static final String RES_PAGE_COUNT = "page_count";
	/**
	 * Holds the same literal "email" as CONTACT_EMAIL.
	 */
	public static final String RES_EMAIL = "email";
	public static final String RES_MAIL_USER_ID = "mail_user_id";
	public static final String RES_MAIL_SERVICE_ID = "mail_service_id";
	
	/**
	 * The app version is split into major, minor and build keys. Content and meta below carry only
	 * major and minor.
	 */
	public static final String APP_RESULT = "app_result";
	public static final String APP_FILENAME = "app_filename";
	public static final String APP_MAJOR_VERSION = "app_major_version";
	public static final String APP_MINOR_VERSION = "app_minor_version";
	public static final String APP_BUILD_VERSION = "app_build_version";
	
	/**
	 * Content and meta each have a separate file name key for the major and the minor part, next
	 * to their version keys.
	 */
	public static final String CONTENT_RESULT = "content_result";
	public static final String CONTENT_MAJOR_FILENAME = "content_major_filename";
	public static final String CONTENT_MINOR_FILENAME = "content_minor_filename";
	public static final String CONTENT_MAJOR_VERSION = "content_major_version";
	public static final String CONTENT_MINOR_VERSION = "content_minor_version";

	public static final String META_RESULT = "meta_result";
	public static final String META_MAJOR_FILENAME = "meta_major_filename";
	public static final String META_MINOR_FILENAME = "meta_minor_filename";
	/**
	 * Declared minor before major. The order has no effect, since each key is matched by its
	 * literal.
	 */
	public static final String META_MINOR_VERSION = "meta_minor_version";
	public static final String META_MAJOR_VERSION = "meta_major_version";
	
	/**
	 * These duplicate the REQ_ key literals above. Changing one spelling without the other makes
	 * the two names read different fields.
	 */
	public static final String CLIENT_VERSION = "client_version";
	public static final String USER_ID = "user_id";
	public static final String MOBILE_NUMBER = "mobile_number";
	public static final String DEVICE_ID = "device_id";
	public static final String OS_TYPE = "os_type";
	public static final String OS_VERSION = "os_version";
	public static final String DIVISION = "division";
	public static final String COMPANY = "company";
	public static final String DELAY_TIME = "delay_time";
	public static final String COMPLETION_COUNT = "completion_count";
	public static final String COMPLETION = "completion";
	
	// DOCUZEN 
	public static final String CONVERT_DOC_ID = "doc_id";
	
	// OA
	public static final String CONTACT_COUNT = "contact_count";
	/**
	 * The key is "total_count", without a contact_ prefix.
	 */
	public static final String CONTACT_TOTAL_COUNT = "total_count";
	
	/**
	 * Lookups use these literals exactly, so respelling "deparment", "company_telphone" or
	 * "compnay_fax" changes which JSON field is read. CONTACT_DEPARMENT and CONTACT_DEPARTMENT are
	 * two distinct keys.
	 */
	public static final String CONTACT_FAX_NUMBER = "fax_number";
	public static final String CONTACT_DEPARMENT = "deparment";
	public static final String CONTACT_CONCURRENT = "concurrent";
	public static final String CONTACT_COMPANY_TELEPHONE = "company_telphone";
	public static final String CONTACT_TITLE = "title";
	public static final String CONTACT_FULL_NAME = "full_name";
	public static final String CONTACT_COMPANY_NAME = "company_name";
	public static final String CONTACT_CONTACT_UID = "contact_uid";
	/**
	 * CONTACT_CONTACT_BOX_ID ("contact_box_id") and CONTACT_CONTACT_BOX ("contact_box") are
	 * different keys.
	 */
	public static final String CONTACT_CONTACT_BOX_ID = "contact_box_id";
	public static final String CONTACT_PHOTO_ID = "photo_id";
	public static final String CONTACT_PHOTO_NAME = "photo_name";
	public static final String CONTACT_MEMO = "memo";
	public static final String CONTACT_MARRIAGE_ANNIVERSARY = "marriage_anniversary";
	public static final String CONTACT_BIRTHDAY = "birthday";
	public static final String CONTACT_SECRETARY_TELEPHONE = "secretary_telephone";
	public static final String CONTACT_SECRETARY_NAME = "secretary_name";
	public static final String CONTACT_OTHER_COUNTRY = "other_country";
	public static final String CONTACT_OTHER_STREET_ADDRESS = "other_street_address";
	public static final String CONTACT_OTHER_CITY = "other_city";
	public static final String CONTACT_OTHER_STATE = "other_state";
	public static final String CONTACT_OTHER_POSTAL_CODE = "other_postal_code";
	public static final String CONTACT_HOME_COUNTRY = "home_country";
	public static final String CONTACT_HOME_STREET_ADDRESS = "home_street_address";
	public static final String CONTACT_HOME_CITY = "home_city";
	public static final String CONTACT_HOME_STATE = "home_state";
	public static final String CONTACT_HOME_POSTAL_CODE = "home_postal_code";
	public static final String CONTACT_HOME_TELEPHONE2 = "home_telephone2";
	/**
	 * The base key has no number and the second field adds "2". The email and im keys below follow
	 * the same pattern, up to "3".
	 */
	public static final String CONTACT_HOME_TELEPHONE = "home_telephone";
	public static final String CONTACT_OFFICE_NAME = "office_name";
	public static final String CONTACT_WEBPAGE = "webpage";
	/**
	 * Holds the same literal as REQ_MOBILE_NUM and MOBILE_NUMBER.
	 */
	public static final String CONTACT_MOBILE_NUMBER = "mobile_number";
	public static final String CONTACT_EMAIL3 = "email3";
	public static final String CONTACT_EMAIL2 = "email2";
	public static final String CONTACT_EMAIL = "email";
	public static final String CONTACT_IM3 = "im3";
	public static final String CONTACT_IM2 = "im2";
	public static final String CONTACT_IM = "im";
	public static final String CONTACT_COMPANY_COUNTRY = "company_country";
	public static final String CONTACT_COMPANY_STREET_ADDRESS = "company_street_address";
	public static final String CONTACT_COMPANY_CITY = "company_city";
	public static final String CONTACT_COMPANY_STATE = "company_state";
	public static final String CONTACT_COMPANY_POSTAL_CODE = "company_postal_code";
	public static final String CONTACT_COMPNAY_FAX = "compnay_fax";
	public static final String CONTACT_COMPANY_TELEPHONE2 = "company_telephone2";
	public static final String CONTACT_DEPARTMENT = "department";
	public static final String CONTACT_NICK_NAME = "nick_name";
	public static final String CONTACT_LAST_NAME = "last_name";
	public static final String CONTACT_FIRST_NAME = "first_name";
	public static final String CONTACT_CONTACT_BOX = "contact_box";
	
	// TRCODE_LOGIN must be initialized before this URL is built
	public static String REQUESTURL = "requestURL";
	/**
	 * Built once, during static initialization. With the defaults, the value is the root URL
	 * ending in "/hsmart/" followed by "HC0001.json". If TRCODE_LOGIN, ROOT_URL_* or IS_SSL are
	 * reassigned later, the field must be set again to reflect them.
	 */
	public static String REQUESTURL_VALUE = getRootURL() + Def.TRCODE_LOGIN + Def.ROOT_URL_EXT;
	
	/**
	 * These two start as null, not as empty strings like the other account fields, so readers must
	 * check for null before using them.
	 */
	public static String ACCOUNT_NAME = null;
	public static String ACCOUNT_TYPE = null;
}
