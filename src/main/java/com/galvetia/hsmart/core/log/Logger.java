package com.galvetia.hsmart.core.log;

/**
 * 프레임워크 기본 Logger 
 */

public class Logger {

	public static final int	VERBOSE		= 2;
	public static final int FILTER		= 3;
	public static final int	DEBUG		= 4;
	public static final int	INFO		= 5;
	public static final int	WARN		= 6;
	public static final int	ERROR		= 7;
	/**
	 * setLogLevel(DONTLOGGING) stores 7, so even e() stops, since 7 < ERROR is false.
	 */
	public static final int	DONTLOGGING	= 8;

	public static final String WEB_TAG  = "  FOR_WEB";
	
	private static final LogBackend logger = new AndroidLogBackend();

	/**
	 * This default is not shifted by setLogLevel, so d() is silent (4 < 4 is false) while i(), w()
	 * and e() log.
	 */
	public static int LogLevel = DEBUG;

	/* non-java doc
	 * Sets the LogLevel (stored as level - 1).
	 *
	 * @param level the level.
	 */
	public static void setLogLevel(int level) {
		// Stored one lower so every check can use a strict "<". For example, setLogLevel(DEBUG)
		// stores 3, and d() then logs because 3 < 4.
		LogLevel = level - 1;
	}
	
	/*
	 * LogLevel이 VERBOSE 상태일 때는 메시지 뒤에 WEB_TAG를 붙여 debug 로그로 남긴다.
	 */
	public static void f(String tag, String msg) {
		// This is true only after setLogLevel(FILTER), which stores FILTER - 1, that is 2. Messages
		// then get WEB_TAG appended.
		if(LogLevel == VERBOSE) {
			logger.debug(tag, msg + WEB_TAG);
		}else if (LogLevel < DEBUG) {
			logger.debug(tag, msg);
		}
	}

	/* non-java doc
	 * Allows to log debugs.
	 *
	 * @param tag the tag.
	 * @param msg the msg.
	 */
	public static void d(String tag, String msg) {
		if (LogLevel < DEBUG) {
			logger.debug(tag, msg);
		}
	}

	/* non-java doc
	 * Allows to log errors.
	 *
	 * @param tag the tag.
	 * @param msg the msg.
	 */
	public static void e(String tag, String msg) {
		if (LogLevel < ERROR) {
			logger.error(tag, msg);
		}
	}

	/* non-java doc
	 * Allows to log informations.
	 *
	 * @param tag the tag.
	 * @param msg the msg.
	 */
	public static void i(String tag, String msg) {
		if (LogLevel < INFO) {
			logger.info(tag, msg);
		}
	}

	/* non-java doc
	 * Allows to log verbos.
	 *
	 * @param tag the tag.
	 * @param msg the msg.
	 */
	public static void v(String tag, String msg){
		if (LogLevel < VERBOSE) {
			logger.verbose(tag, msg);
		}
	}

	/* non-java doc
	 * Allows to log warns.
	 *
	 * @param tag the tag.
	 * @param msg the msg.
	 */
	public static void w(String tag, String msg) {
		if (LogLevel < WARN) {
			logger.warn(tag, msg);
		}
	}

	/* non-java doc
	 * Allows to write logs.
	 *
	 * @param level the level.
	 * @param tag the tag.
	 * @param msg the msg.
	 */
	public static void write(int level, String tag, String msg) {
		// Ignores LogLevel; always forwarded to the backend.
		logger.println(level, tag, msg);
	}
}
