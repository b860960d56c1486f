package com.galvetia.hsmart.core.log;

/**
 * Logger 인터페이스 
 */
public interface LogBackend {

	/**
	 * Log verbos.
	 *
	 * @param tag The tag.
	 * @param msg The message.
	 */
	public void verbose(String tag, String msg);

	/**
	 * Log debugs.
	 *
	 * @param tag The tag.
	 * @param msg The message.
	 */
	public void debug(String tag, String msg);

	/**
	 * Log informations.
	 *
	 * @param tag The tag.
	 * @param msg The message.
	 */
	public void info(String tag, String msg);

	/**
	 * Log warns.
	 *
	 * @param tag The tag.
	 * @param msg The message.
	 */
	public void warn(String tag, String msg);

	/**
	 * Log errors.
	 *
	 * @param tag The tag.
	 * @param msg The message.
	 */
	public void error(String tag, String msg);

	/**
	 * Log to the print stream.
	 *
	 * @param level The level.
	 * @param tag The tag.
	 * @param msg The message.
	 */
	public void println(int level, String tag, String msg);
}
