/*
 * Sends each LogBackend call to the matching android.util.Log method with the same tag and
 * message, adding no filtering of its own.
 */
package com.galvetia.hsmart.core.log;

import android.util.Log;

/**
 * Logger 구현체
 *
 * @see LogBackend
 */
public final class AndroidLogBackend implements LogBackend {

	@Override
	public final void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public final void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public final void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public final void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	@Override
	public final void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	@Override
	public final void println(int level, String tag, String msg) {
		// The level goes to Log.println unchanged as the Android priority.
		Log.println(level, tag, msg);
	}
}
