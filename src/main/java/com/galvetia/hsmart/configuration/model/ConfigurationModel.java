/*
 * Persists the app's server, version, content, log and login settings in one SharedPreferences
 * store and copies the connection settings into the static fields of Def. A single lazily created
 * instance owns the preferences object and one shared editor. Every setter puts one value and
 * commits it at once, and every getter reads with a fallback, mostly the current Def field.
 * applyConfiguration pulls each stored or fallback value, turns the string flags into booleans,
 * and writes the results into Def, Logger and ImageWrappter. Because the getters fall back to Def,
 * applying a key that was never written leaves its Def field unchanged.
 */
package com.galvetia.hsmart.configuration.model;

import android.content.SharedPreferences;

import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.def.Def;
import com.galvetia.hsmart.wrapper.ImageWrappter;

/**
 * The class has no explicit constructor, so the field initializers below do all of its setup when
 * getConfigurationModel first creates it.
 */
public class ConfigurationModel {

	/**
	 * Holds the instance returned by getConfigurationModel and read by applyConfiguration; it
	 * stays null until the first call.
	 */
	private static ConfigurationModel configurationModel = null;

	/**
	 * Taken from InitializeConfiguration when the instance is built, so those preferences must
	 * exist before the first getConfigurationModel call; a null here would fail on the edit() call
	 * below.
	 */
	private SharedPreferences configurationSharedPreferences = InitializeConfiguration.getConfigurationSharedPreferences();
	/**
	 * One editor shared by every setter; each setter commits right after its put, so no change is
	 * left waiting in the editor between calls.
	 */
	private SharedPreferences.Editor configurationEditor = configurationSharedPreferences.edit();

	/**
	 * Stored entries are found by these exact strings, so renaming one makes values saved under
	 * the old name unreachable and its getter falls back to the default.
	 */
	public static String CONFIG_VERSION = "config_version";
	public static String SERVER_IP = "server_ip";
	public static String SERVER_PORT = "server_port";
	public static String SERVER_CONTEXT = "server_context";
	public static String SERVER_SSL = "server_ssl";
	public static String DOWNLOAD_IP = "download_ip";
	public static String DOWNLOAD_PORT = "download_port";
	public static String DOWNLOAD_CONTEXT = "download_context";
	public static String DOWNLOAD_SSL = "download_ssl";
	public static String UPDATE_IP = "update_ip";
	public static String UPDATE_PORT = "update_port";
	public static String UPDATE_CONTEXT = "update_context";
	public static String UPDATE_SSL = "update_ssl";
	public static String PUSH_IP = "push_ip";
	public static String PUSH_PORT = "push_port";
	public static String PUSH_CONTEXT = "push_context";
	public static String PUSH_SSL = "push_ssl";
	public static String LOG_LEVEL = "log_level";
	public static String CONTENTS_MODE = "contents_mode";
	public static String WEB_CONTENTS_URL = "web_contents_url";
	public static String DEVICE_REGISTRY_MODE = "device_registry_mode";
	public static String VERSIONAPPMAJOR = "versionAppMajor";
	public static String VERSIONAPPMINOR = "versionAppMinor";
	public static String VERSIONAPPBUILD = "versionAppBuild";
	public static String VERSIONCONTENTMAJOR = "versionContentMajor";
	public static String VERSIONCONTENTMINOR = "versionContentMinor";
	public static String VERSIONMETAMAJOR = "versionMetaMajor";
	public static String VERSIONMETAMINOR = "versionMetaMinor";
	public static String APP_TESTER = "app_tester";
	public static String CONTENTSROOT = "contentsRoot";

	/**
	 * PREFERENCE_NOTFOUND is the fallback of getStringSharedPreferences, which lets callers tell a
	 * missing key apart from a stored empty string.
	 */
	public static final String DEV_SETTING = "is_dev_setting";
	public static final String PREFERENCE_NOTFOUND = "_PREFERENCE_NOT_FOUND_";

	/**
	 * 컨피규레이션 모델
	 *
	 * @return
	 */
	public static ConfigurationModel getConfigurationModel() {
		// The first call builds the instance together with its preferences and editor; later calls
		// return that same object.
		if (configurationModel == null) {
			configurationModel = new ConfigurationModel();
		}

		return configurationModel;
	}

	/**
	 * 설정 서버 Ip 설정
	 * 
	 * @param _IP
	 * @return
	 */
	public Boolean setNetwork_accessIP(String _IP) {
		configurationEditor.putString(SERVER_IP, _IP);

		// commit writes synchronously and returns false if the write fails; this setter passes
		// that result on, while the void setters such as setServerContextRoot drop it.
		return configurationEditor.commit();
	}

	/**
	 * 설정 서버 Ip 얻기
	 * 
	 * @return
	 */
	public String getNetwork_accessIP() {
		// Falls back to Def.ROOT_URL_IP when no IP is stored; applyConfiguration writes the result
		// back into that field, so an unset key keeps its current Def value.
		return configurationSharedPreferences.getString(SERVER_IP, Def.ROOT_URL_IP);
	}

	/**
	 * 설정 서버 포트 설정
	 * 
	 * @param _port
	 * @return
	 */
	public boolean setNetwork_accessPort(String _port) {
		configurationEditor.putString(SERVER_PORT, _port);
		return configurationEditor.commit();
	}

	/**
	 * 설정 서버 포트 얻기
	 * 
	 * @return
	 */
	public String getNetwork_accessPort() {
		return configurationSharedPreferences.getString(SERVER_PORT, Def.ROOT_URL_PORT);
	}

	/**
	 * 서버 Context 설정
	 * 
	 * @param _context
	 */
	public void setServerContextRoot(String _context) {
		configurationEditor.putString(SERVER_CONTEXT, _context);
		configurationEditor.commit();
	}

	/**
	 * 서버 Context 얻기
	 * 
	 * @return
	 */
	public String getServerContextRoot() {
		return configurationSharedPreferences.getString(SERVER_CONTEXT, Def.ROOT_URL_DIR);
	}

	/**
	 * SSL 얻기
	 * 
	 * @return
	 */
	public String getNetwork_SSL() {
		// SSL flags are kept as strings; concatenating the boolean Def.IS_SSL with "" gives the
		// fallback "true" or "false", which applyConfiguration parses back.
		return configurationSharedPreferences.getString(SERVER_SSL, Def.IS_SSL+"");
	}

	/**
	 * SSL 설정
	 * 
	 * @param _ssl
	 */
	public void setNetwork_SSL(String _ssl) {
		configurationEditor.putString(SERVER_SSL, _ssl);
		configurationEditor.commit();
	}

	/**
	 * 다운로드서버 IP 얻기
	 * 
	 * @return
	 */
	public String getNetwork_downloadURL() {
		// Uses the same Def.ROOT_URL_IP fallback as the access server, so an unset download IP
		// reads as the access server's default IP.
		return configurationSharedPreferences.getString(DOWNLOAD_IP, Def.ROOT_URL_IP);
	}

	/**
	 * 다운로드 서버 IP 설정
	 */
	public boolean setNetwork_downloadURL(String _ip) {
		configurationEditor.putString(DOWNLOAD_IP, _ip);
		return configurationEditor.commit();
	}

	/**
	 * 다운로드 서버 포트
	 * 
	 * @return
	 */
	public String getNetwork_downloadPort() {
		return configurationSharedPreferences.getString(DOWNLOAD_PORT, Def.ROOT_DOWNLOAD_URL_PORT);
	}

	/**
	 * 다운로드 서버 포트 설정
	 */
	public boolean setNetwork_downloadPort(String _port) {
		configurationEditor.putString(DOWNLOAD_PORT, _port);
		return configurationEditor.commit();
	}

	/**
	 * 다운로드 서버 Context Folder
	 * 
	 * @return
	 */
	public String getNetwork_downloadContext() {
		return configurationSharedPreferences.getString(DOWNLOAD_CONTEXT, Def.ROOT_DOWNLOAD_URL_DIR);
	}

	/**
	 * 다운로드 서버 Context 설정
	 */
	public boolean setNetwork_downloadContext(String _dirURL) {
		configurationEditor.putString(DOWNLOAD_CONTEXT, _dirURL);
		return configurationEditor.commit();
	}

	/**
	 * SSL
	 * 
	 * @return
	 */
	public String getNetwork_downloadSSL() {
		// The fallback is Def.IS_SSL_DOWNLOAD, which applyConfiguration sets separately from the
		// access server's Def.IS_SSL.
		return configurationSharedPreferences.getString(DOWNLOAD_SSL, Def.IS_SSL_DOWNLOAD+"");
	}

	/**
	 * 다운로드 서버 SSL 설정
	 * 
	 * @param _ssl
	 */
	public void setNetwork_downloadSSL(String _ssl) {
		configurationEditor.putString(DOWNLOAD_SSL, _ssl);
		configurationEditor.commit();
	}

	/**
	 * 이미지 모드
	 * 
	 * @return
	 */
	public int getImageMode() {
		// Stored as an int, defaulting to Def.MODE_LOCAL; if a string is ever written under
		// CONTENTS_MODE through setStringSharedPreferences, this getInt throws ClassCastException.
		return configurationSharedPreferences.getInt(CONTENTS_MODE, Def.MODE_LOCAL);
	}

	/**
	 * 이미지 모드 설정
	 * 
	 * @param _mode
	 * @return
	 */
	public boolean setImageMode(int _mode) {
		configurationEditor.putInt(CONTENTS_MODE, _mode);
		return configurationEditor.commit();
	}

	/**
	 * 이미지 리소스 URL 얻기
	 * 
	 * @return
	 */
	public String getNetwork_resourceURL() {
		// Unlike the other getters, the fallback here is a fixed literal URL rather than a Def
		// field, so applyConfiguration sets Def.IMAGE_ROOT to that literal whenever the key is
		// unset.
		return configurationSharedPreferences.getString(WEB_CONTENTS_URL, "http://192.168.0.1:8080/Repository/");
	}

	/**
	 * 이미지 리소스 URL 설정
	 * 
	 * @param _dirURL
	 * @return
	 */
	public boolean setNetwork_resourceURL(String _dirURL) {
		configurationEditor.putString(WEB_CONTENTS_URL, _dirURL);
		return configurationEditor.commit();
	}

	/**
	 * 컨텐츠 루트 경로
	 * 
	 * @return
	 */
	public String getContentsRoot() {
		// Defaults to Def.ROOT_DIR_CONTENT; applyConfiguration does not copy this value into Def.
		return configurationSharedPreferences.getString(CONTENTSROOT, Def.ROOT_DIR_CONTENT);
	}

	/**
	 * 컨텐츠 루트 경로 설정
	 * 
	 * @param _context
	 */
	public void setContentsRoot(String _context) {
		configurationEditor.putString(CONTENTSROOT, _context);
		configurationEditor.commit();
	}

	/**
	 * 애플리케이션 버전 얻기
	 * 
	 * @return
	 */
	public int getVersionAppMajor() {
		// Version parts default to 0, so a device that never stored a version reads 0 for major,
		// minor and build alike; none of the version values are copied by applyConfiguration.
		return configurationSharedPreferences.getInt(VERSIONAPPMAJOR, 0);
	}

	/**
	 * 애플리케이션 버전 설정
	 * 
	 * @param _version
	 */
	public void setVersionAppMajor(int _version) {
		configurationEditor.putInt(VERSIONAPPMAJOR, _version);
		configurationEditor.commit();
	}

	/**
	 * 마이너 애플리케이션 버전
	 * 
	 * @return
	 */
	public int getVersionAppMinor() {
		return configurationSharedPreferences.getInt(VERSIONAPPMINOR, 0);
	}

	/**
	 * 마이너 애플리케이션 버전 설정
	 * 
	 * @param _version
	 */
	public void setVersionAppMinor(int _version) {
		configurationEditor.putInt(VERSIONAPPMINOR, _version);
		configurationEditor.commit();
	}

	/**
	 * 애플리케이션 빌드 버전
	 * 
	 * @return
	 */
	public int getVersionAppBuild() {
		return configurationSharedPreferences.getInt(VERSIONAPPBUILD, 0);
	}

	/**
	 * 애플리케이션 빌드 버전 설정
	 * 
	 * @param _version
	 */
	public void setVersionAppBuild(int _version) {
		configurationEditor.putInt(VERSIONAPPBUILD, _version);
		configurationEditor.commit();
	}

	/**
	 * 컨텐츠 버전 얻기
	 * 
	 * @return
	 */
	public int getVersionContentMajor() {
		return configurationSharedPreferences.getInt(VERSIONCONTENTMAJOR, 0);
	}

	/**
	 * 컨텐츠 버전 설정
	 * 
	 * @param _version
	 */
	public void setVersionContentMajor(int _version) {
		configurationEditor.putInt(VERSIONCONTENTMAJOR, _version);
		configurationEditor.commit();
	}

	/**
	 * 마이너 컨텐츠 버전 얻기
	 * 
	 * @return
	 */
	public int getVersionContentMinor() {
		return configurationSharedPreferences.getInt(VERSIONCONTENTMINOR, 0);
	}

	/**
	 * 마이너 컨텐츠 버전 설정
	 * 
	 * @param _version
	 */
	public void setVersionContentMinor(int _version) {
		configurationEditor.putInt(VERSIONCONTENTMINOR, _version);
		configurationEditor.commit();
	}

	/**
	 * 메타 버전 얻기
	 *
	 * @return
	 */
	public int getVersionMetaMajor() {
		return configurationSharedPreferences.getInt(VERSIONMETAMAJOR, 0);
	}

	/**
	 * 메타 버전 설정
	 *
	 * @param _version
	 */
	public void setVersionMetaMajor(int _version) {
		configurationEditor.putInt(VERSIONMETAMAJOR, _version);
		configurationEditor.commit();
	}

	/**
	 * 메타 버전 얻기
	 *
	 * @return
	 */
	public int getVersionMetaMinor() {
		return configurationSharedPreferences.getInt(VERSIONMETAMINOR, 0);
	}

	/**
	 * 메타 버전 설정
	 *
	 * @param _version
	 */
	public void setVersionMetaMinor(int _version) {
		configurationEditor.putInt(VERSIONMETAMINOR, _version);
		configurationEditor.commit();
	}

	/**
	 * 업데이트 아이피 설정
	 * 
	 * @param ip
	 * @return
	 */
	public boolean setUpdateIp(String ip) {
		configurationEditor.putString(UPDATE_IP, ip);
		return configurationEditor.commit();
	}

	/**
	 * 업데이트 아이피 얻기
	 * 
	 * @return
	 */
	public String getUpdateIp() {
		// The update server settings fall back to their own Def.UPDATE_URL_* fields, independent
		// of the access and download servers.
		return configurationSharedPreferences.getString(UPDATE_IP, Def.UPDATE_URL_IP);
	}

	/**
	 * 업데이트 포트 설정
	 * 
	 * @param port
	 * @return
	 */
	public boolean setUpdatePort(String port) {
		configurationEditor.putString(UPDATE_PORT, port);
		return configurationEditor.commit();
	}

	/**
	 * 업데이트 포트 얻기
	 * 
	 * @return
	 */
	public String getUpdatePort() {
		return configurationSharedPreferences.getString(UPDATE_PORT, Def.UPDATE_URL_PORT);
	}

	/**
	 * 업데이트 context 설정
	 * 
	 * @param context
	 * @return
	 */
	public boolean setUpdateContext(String context) {
		configurationEditor.putString(UPDATE_CONTEXT, context);
		return configurationEditor.commit();
	}

	/**
	 * 업데이트 context 얻기
	 * 
	 * @return
	 */
	public String getUpdateContext() {
		return configurationSharedPreferences.getString(UPDATE_CONTEXT, Def.UPDATE_URL_DIR);
	}

	/**
	 * 업데이트 SSL 설정
	 * 
	 * @param ssl
	 * @return
	 */
	public boolean setUpdateSsl(String ssl) {
		configurationEditor.putString(UPDATE_SSL, ssl);
		return configurationEditor.commit();
	}

	/**
	 * 업데이트 SSL 얻기
	 * 
	 * @return
	 */
	public String getUpdateSsl() {
		// String.valueOf gives the same "true" or "false" text that concatenation gives in the
		// other SSL getters.
		return configurationSharedPreferences.getString(UPDATE_SSL, String.valueOf(Def.UPDATE_URL_SSL));
	}

	/**
	 * PUSH IP
	 * 
	 * @return
	 */
	public String getPushIp() {
		return configurationSharedPreferences.getString(PUSH_IP, Def.PUSH_URL_IP);
	}

	public boolean setPushIp(String ip) {
		configurationEditor.putString(PUSH_IP, ip);
		return configurationEditor.commit();
	}

	public String getPushPort() {
		return configurationSharedPreferences.getString(PUSH_PORT, Def.PUSH_URL_PORT);
	}

	/**
	 * PUSH Port 설정
	 * 
	 * @param port
	 * @return
	 */
	public boolean setPushPort(String port) {
		configurationEditor.putString(PUSH_PORT, port);
		return configurationEditor.commit();
	}

	/**
	 * PUSH context 얻기
	 * 
	 * @return
	 */
	public String getPushContext() {
		return configurationSharedPreferences.getString(PUSH_CONTEXT, Def.PUSH_URL_CONTEXT);
	}

	/**
	 * PUSH context 설정
	 * 
	 * @param context
	 * @return
	 */
	public boolean setPushContext(String context) {
		configurationEditor.putString(PUSH_CONTEXT, context);
		return configurationEditor.commit();
	}

	/**
	 * PUSH SSL 얻기
	 * 
	 * @return
	 */
	public String getPushSsl() {
		return configurationSharedPreferences.getString(PUSH_SSL, String.valueOf(Def.PUSH_URL_SSL));
	}

	/**
	 * PUSH SSL 설정
	 * 
	 * @param ssl
	 * @return
	 */
	public boolean setPushSsl(String ssl) {
		configurationEditor.putString(PUSH_SSL, ssl);
		return configurationEditor.commit();
	}

	/**
	 * 로그 레벨 얻기
	 * 
	 * @return
	 */
	public int getLogLevel() {
		// Defaults to Logger.ERROR when no level is stored.
		return configurationSharedPreferences.getInt(LOG_LEVEL, Logger.ERROR);
	}

	/**
	 * 로그 레벨 설정
	 * 
	 * @param _level
	 * @return
	 */
	public boolean setLogLevel(int _level) {
		configurationEditor.putInt(LOG_LEVEL, _level);
		return configurationEditor.commit();
	}

	/**
	 * 디바이스 등록 모드
	 * 
	 * @return
	 */
	public String getDeviceRegistyMode() {
		// The fallback is the text form of Def.DEVICE_REGISTRY_MODE; applyConfiguration compares
		// it case-sensitively, unlike the SSL flags.
		return configurationSharedPreferences.getString(DEVICE_REGISTRY_MODE, String.valueOf(Def.DEVICE_REGISTRY_MODE));
	}

	/**
	 * 디바이스 등록 모드 설정
	 * 
	 * @param value
	 */
	public boolean setDeviceRegistyMode(String value) {
		configurationEditor.putString(DEVICE_REGISTRY_MODE, value);
		return configurationEditor.commit();
	}

	/**
	 * 개발자용 환경설정을 사용함
	 * 
	 * @return
	 */
	public boolean getDevSetting() {
		// Returns true when the flag was never stored, so the developer settings count as on until
		// setDevSetting(false) is committed.
		return configurationSharedPreferences.getBoolean(DEV_SETTING, true);
	}

	/**
	 * 개발자용 환경설정을 사용함
	 * 
	 * @param enabled
	 * @return
	 */
	public boolean setDevSetting(boolean enabled) {
		configurationEditor.putBoolean(DEV_SETTING, enabled);
		return configurationEditor.commit();
	}

	/**
	 * 로그인 유저 아이디
	 * 
	 * @return
	 */
	public String getUserId() {
		// The login keys use literal strings rather than the constants above; each reads as an
		// empty string when absent, and none is copied by applyConfiguration.
		return configurationSharedPreferences.getString("userId", "");
	}

	/**
	 * 로그인 유저 아이디 설정
	 * 
	 * @param userId
	 * @return
	 */
	public boolean setUserId(String userId) {
		configurationEditor.putString("userId", userId);
		return configurationEditor.commit();
	}

	/**
	 * 세션 아이디
	 * 
	 * @return
	 */
	public String getSessionId() {
		return configurationSharedPreferences.getString("sessionId", "");
	}

	/**
	 * 세션 아이디 설정
	 * 
	 * @param sessionId
	 * @return
	 */
	public boolean setSessionId(String sessionId) {
		configurationEditor.putString("sessionId", sessionId);
		return configurationEditor.commit();
	}

	/**
	 * 비밀번호
	 * 
	 * @return
	 */
	public String getPassword() {
		return configurationSharedPreferences.getString("password", "");
	}

	/**
	 * 비밀번호 설정
	 * 
	 * @param password
	 * @return
	 */
	public boolean setPassword(String password) {
		configurationEditor.putString("password", password);
		return configurationEditor.commit();
	}

	/**
	 * 부울린 쉐어드 기본 설정 얻기
	 * 
	 * @param key
	 * @return
	 */
	public boolean getBooleanSharedPreferences(String key) {
		// The generic accessors take any key and return a fixed fallback on absence: false here,
		// PREFERENCE_NOTFOUND for strings, and -1 for ints.
		return configurationSharedPreferences.getBoolean(key, false);
	}

	/**
	 * 부울린 쉐어드 기본 설정
	 * 
	 * @param key
	 * @param value
	 */
	public void setBooleanSharedPreferences(String key, boolean value) {
		configurationEditor.putBoolean(key, value);
		configurationEditor.commit();
	}

	/**
	 * 스트링 쉐어드 기본 설정 얻기
	 * 
	 * @param key
	 * @return
	 */
	public String getStringSharedPreferences(String key) {
		return configurationSharedPreferences.getString(key, PREFERENCE_NOTFOUND);
	}

	/**
	 * 스트링 쉐어드 기본 설정
	 * 
	 * @param key
	 * @param value
	 */
	public void setStringSharedPreferences(String key, String value) {
		configurationEditor.putString(key, value);
		configurationEditor.commit();
	}

	/**
	 * 인트 쉐어드 기본 설정 얻기
	 * 
	 * @param key
	 * @return
	 */
	public int getIntSharedPreferences(String key) {
		// A stored -1 reads the same as a missing key, because -1 is also the fallback.
		return configurationSharedPreferences.getInt(key, -1);
	}

	/**
	 * 인트 쉐어드 기본 설정
	 * 
	 * @param key
	 * @param value
	 */
	public void setIntSharedPreferences(String key, int value) {
		// The key may be one of the typed keys above; writing an int under a key that another
		// getter reads as a string makes that getter throw ClassCastException.
		configurationEditor.putInt(key, value);
		configurationEditor.commit();
	}

	/**
	 * Application Configuration 변경 사항 적용
	 */
	public void applyConfiguration() {
		// Reads through the static singleton, so getConfigurationModel must have created it first;
		// for that instance, config and this are the same object.
		ConfigurationModel config = configurationModel;

		Def.ROOT_URL_IP = config.getNetwork_accessIP();
		Def.ROOT_URL_PORT = config.getNetwork_accessPort();
		Def.ROOT_URL_DIR = config.getServerContextRoot();
		// equalsIgnoreCase makes "TRUE" or "True" give true, while any other text, such as "1" or
		// "yes", gives false.
		Def.IS_SSL = config.getNetwork_SSL().equalsIgnoreCase("true") ? true : false;
		Def.ROOT_DOWNLOAD_URL_IP = config.getNetwork_downloadURL();
		Def.ROOT_DOWNLOAD_URL_PORT = config.getNetwork_downloadPort();
		Def.ROOT_DOWNLOAD_URL_DIR = config.getNetwork_downloadContext();
		Def.IS_SSL_DOWNLOAD = config.getNetwork_downloadSSL().equalsIgnoreCase("true") ? true : false;
		Def.UPDATE_URL_IP = config.getUpdateIp();
		Def.UPDATE_URL_PORT = config.getUpdatePort();
		Def.UPDATE_URL_DIR = config.getUpdateContext();
		Def.UPDATE_URL_SSL = config.getUpdateSsl().equalsIgnoreCase("true") ? true : false;
		Def.LOG_LEVEL = config.getLogLevel();
		// Besides updating Def, the log level and image mode are also passed straight to Logger
		// and ImageWrappter.
		Logger.setLogLevel(config.getLogLevel());
		ImageWrappter.setMode(config.getImageMode());
		Def.IMAGE_MODE = config.getImageMode();
		Def.IMAGE_ROOT = config.getNetwork_resourceURL() ;
		Def.PUSH_URL_IP = config.getPushIp();
		Def.PUSH_URL_PORT = config.getPushPort();
		Def.PUSH_URL_CONTEXT = config.getPushContext();
		Def.PUSH_URL_SSL = config.getPushSsl().equalsIgnoreCase("true") ? true : false;
		// Uses equals, so only the lowercase "true" turns device registry on; "True" gives false,
		// unlike the SSL flags above.
		Def.DEVICE_REGISTRY_MODE = config.getDeviceRegistyMode().equals("true") ? true : false;
	}

}
