/*
 * Defines string identifiers for tasks: a few numeric codes, app-level functions, web navigation,
 * media, storage, file, capture, license and device actions. As interface fields they are
 * implicitly public static final constants, usable unqualified by any implementing class. Every
 * value is distinct except that TASK_ID_GOEXITTASK and TASK_ID_APPLICATION_EXIT both hold
 * APPLICATION_EXIT, and near-alike values such as GOTO_DOWNLOAD and DOWNLOAD are separate tasks.
 */
package com.galvetia.hsmart.def;

public interface TaskID {

	/**
	 * The numeric ids 1 to 3 share no value with the named ids below, so a string compare cannot
	 * confuse them.
	 */
	public static final String TASK_ID_HTTPPOST = "1";
	public static final String TASK_ID_ACTIVITYFINISH = "2";
	public static final String TASK_ID_COMM = "3";

	public static final String TASK_ID_GOHOME = "APP_FUNC_GOTO_HOME";
	public static final String TASK_ID_GOBACK = "APP_FUNC_GOTO_BACK";
	public static final String TASK_ID_GOLOGOUT = "APP_FUNC_LOG_OUT";
	/**
	 * Holds the same string as TASK_ID_APPLICATION_EXIT, so comparing values treats the two
	 * constants as one task.
	 */
	public static final String TASK_ID_GOEXITTASK = "APPLICATION_EXIT";

    public static final String TASK_ID_APPLICATION_EXIT = "APPLICATION_EXIT";
    public static final String TASK_ID_APPLICATION_RESTART = "APPLICATION_RESTART";
	public static final String TASK_ID_GOSETTING = "APP_FUNC_GOTO_SETTING";
	public static final String TASK_ID_GOABOUT = "APP_FUNC_GOTO_ABOUT";
	/**
	 * Unlike its neighbours this value is camel case, and Java string equality is case-sensitive,
	 * so only the exact spelling matches.
	 */
	public static final String TASK_ID_SHOWMOREDATA = "appcallShowMoreData";

	// ===============================================================
	// WEBCALL
	// ===============================================================
	public static final String TASK_ID_GOTO_WEB = "GOTO_WEB";
	/**
	 * SHOW_WEB, GOTO_WEB_MODAL and SHOW_WEB_MODAL are three separate values, none equal to
	 * GOTO_WEB.
	 */
	public static final String TASK_ID_SHOW_WEB = "SHOW_WEB";
	public static final String TASK_ID_GOTO_WEB_MODAL = "GOTO_WEB_MODAL";
	public static final String TASK_ID_DISMISS_WEB_MODAL = "DISMISS_WEB_MODAL";

	/**
	 * Its value GOTO_DOWNLOAD differs from DOWNLOAD, held by TASK_ID_DOWNLOAD, and from
	 * DOWNLOAD_IMAGE, so these three ids are never interchangeable.
	 */
	public static final String TASK_ID_MAIL_DOWNLOAD = "GOTO_DOWNLOAD";

	public static final String TASK_ID_RELOAD_WEB = "RELOAD_WEB";

	public static final String TASK_ID_VERSION_CHECK = "VERSION_CHECK";

	public static final String TASK_ID_LOGIN = "LOGIN";

	public static final String TASK_ID_SHOW_WEB_MODAL = "SHOW_WEB_MODAL";

	public static final String TASK_ID_TEL = "TEL";

	public static final String TASK_ID_SMS = "SMS";

	public static final String TASK_ID_GOTO_SCHEDULE = "GOTO_SCHEDULE";

	public static final String TASK_ID_GET_CONTACT = "GET_CONTACT";
	
	public static final String TASK_ID_GET_CONTACT_DETAIL = "GET_CONTACT_DETAIL";

	/**
	 * These three values are mixed case, unlike most ids here, so a case-sensitive match needs the
	 * exact spelling ImageViewTask, PDFViewTask or APKInstallTask.
	 */
	public static final String TASK_ID_SHOW_IMAGE = "ImageViewTask";

	public static final String TASK_ID_SHOW_PDF = "PDFViewTask";
	
	public static final String TASK_ID_APK_INSTALL = "APKInstallTask";

	public static final String TASK_ID_DOWNLOAD_IMAGE = "DOWNLOAD_IMAGE";
	
	public static final String TASK_ID_GOTO_ATTACH_TO_IMAGE = "GOTO_ATTACH_TO_IMAGE";
	

	public static final String TASK_ID_SHOW_WAIT_CURSOR = "SHOW_WAIT_CURSOR";

	/**
	 * GET_IMAGE, GET_IMAGE_PICK and SHOW_IMAGE_PICK are three different values.
	 */
	public static final String TASK_ID_GET_IMAGE = "GET_IMAGE";

	public static final String TASK_ID_POPUP_MESSAGE_BOX = "POPUP_MESSAGE_BOX";

	public static final String TASK_ID_SETTINGS_ACTION = "SETTINGS_ACTION";

	public static final String TASK_ID_QR_AND_BAR_CODE = "QR_AND_BAR_CODE";
	
	/**
	 * POP_VIEW is a separate value from DISMISS_POPUP_VIEW and DISMISS_WEB_MODAL.
	 */
	public static final String TASK_ID_POP_VIEW = "POP_VIEW";
	
	public static final String TASK_ID_REPLACE_WEB = "REPLACE_WEB";
	
    public static final String TASK_ID_SQLITE_SETECT = "SQLITE_SELECT";

    public static final String TASK_ID_SQLITE_EXCUTE = "SQLITE_EXCUTE";
    
	public static final String TASK_ID_SHOW_MAP = "SHOW_MAP";

    public static final String TASK_ID_GOTO_SIGNATURE = "GOTO_SIGNATURE";

    public static final String TASK_ID_GET_IMAGE_PICK = "GET_IMAGE_PICK";

    public static final String TASK_ID_GOTO_FILE_UPLOAD = "GOTO_FILE_UPLOAD";
    
	public static final String TASK_ID_SHOW_IMAGE_PICK = "SHOW_IMAGE_PICK";
	
	public static final String TASK_ID_SHOW_WEBSITE = "SHOW_WEBSITE"; 
	
	public static final String TASK_ID_SHOW_SUB_VIEW = "SHOW_SUB_VIEW";
	public static final String TASK_ID_SHOW_POPUP_VIEW = "SHOW_POPUP_VIEW";
	public static final String TASK_ID_DISMISS_POPUP_VIEW = "DISMISS_POPUP_VIEW";
	
	/**
	 * Storage ids come in an F family and an M family, each with set, remove and clear, giving six
	 * distinct values.
	 */
	public static final String TASK_ID_SET_FSTORAGE = "SET_FSTORAGE";
	public static final String TASK_ID_SET_MSTORAGE = "SET_MSTORAGE";
	
	public static final String TASK_ID_REMOVE_FSTORAGE = "REMOVE_FSTORAGE";
    public static final String TASK_ID_REMOVE_MSTORAGE = "REMOVE_MSTORAGE";
    
	public static final String TASK_ID_CLEAR_FSTORAGE = "CLEAR_FSTORAGE";
    public static final String TASK_ID_CLEAR_MSTORAGE = "CLEAR_MSTORAGE";
    
	public static final String TASK_ID_GET_DEVICEINFO = "GET_DEVICEINFO";
	
	/**
	 * The two upload ids differ only in the IMAGE or FORM word of their values.
	 */
	public static final String TASK_ID_UPLOAD_IMAGE_DATA = "UPLOAD_IMAGE_DATA";
	public static final String TASK_ID_UPLOAD_FORM_DATA = "UPLOAD_FORM_DATA";
	
	public static final String TASK_ID_GET_NETWORK_INFO = "GET_NETWORK_INFO";
	

	//file
    public static final String TASK_ID_GET_DIRECTORY_INFO = "GET_DIRECTORY_INFO";
    public static final String TASK_ID_REMOVE_FILES = "REMOVE_FILES";
    public static final String TASK_ID_MOVE_FILE = "MOVE_FILE";
    public static final String TASK_ID_COPY_FILE = "COPY_FILE";
    public static final String TASK_ID_EXISTS_FILE = "EXISTS_FILE";
    public static final String TASK_ID_ZIP_FILE = "ZIP_FILE";
    public static final String TASK_ID_UNZIP_FILE = "UNZIP_FILE";
    
    /**
     * CAMERA_CAPTURE and IMAGE_CAPTURE are distinct, so a match on one never selects the other.
     */
    public static final String TASK_ID_CAMERA_CAPTURE = "CAMERA_CAPTURE";
    public static final String TASK_ID_IMAGE_CAPTURE = "IMAGE_CAPTURE";

	public static final String TASK_ID_REGISTER_LICENSE = "REGISTER_LICENSE";
	public static final String TASK_ID_ACTIVATION_TR = "ACTIVACTION_TR";
	public static final String TASK_ID_UPDATE20 = "UPDATE20";
	public static final String TASK_ID_AUTH = "AUTH";
	
	/**
	 * GOTO_SETTINGS differs from APP_FUNC_GOTO_SETTING, held by TASK_ID_GOSETTING, and from
	 * SETTINGS_ACTION, so these are three separate tasks.
	 */
	public static final String TASK_ID_GOTO_SETTINGS = "GOTO_SETTINGS";
	
	public static final String TASK_ID_SET_SESSION_TIMEOUT = "SET_SESSION_TIMEOUT";	
	
	public static final String TASK_ID_CHECK_USE_APPLICATION = "CHECK_USE_APPLICATION";
	
	public static final String TASK_ID_SHOW_MESSAGE = "SHOW_MESSAGE";
	
	public static final String TASK_ID_GET_LOCATION = "GET_LOCATION";
	
	public static final String TASK_ID_GET_SYSTEM_SETTING = "GET_SYSTEM_SETTING";

    public static final String TASK_ID_OPEN_FILE = "OPEN_FILE";

    public static final String TASK_ID_RUN_APPLICATION = "RUN_APPLICATION";

	public static final String TASK_ID_WRITE_FILE = "WRITE_FILE";

    public static final String TASK_ID_READ_FILE = "READ_FILE";

    public static final String TASK_ID_DOWNLOAD = "DOWNLOAD";

    /**
     * SHOW_IMAGE_VIEW is distinct from ImageViewTask, held by TASK_ID_SHOW_IMAGE.
     */
    public static final String TASK_ID_SHOW_IMAGE_VIEW = "SHOW_IMAGE_VIEW";

    /**
     * GET_MEDIA_PICK and GET_IMAGE_PICK are distinct values.
     */
    public static final String TASK_ID_GET_MEDIA_PICK = "GET_MEDIA_PICK";
}
