/*
 * Stand-in for the bundled PhoneGap-style library's PhonegapActivity, which can't be had under
 * this package: an Activity that declares the three calls the app's screens implement.
 */
package com.renvovia.api;

import android.app.Activity;
import android.content.Intent;

public abstract class PhonegapActivity extends Activity {

	public abstract void addService(String serviceType, String className);

	public abstract void sendJavascript(String statement);

	public abstract void startActivityForResult(Plugin command, Intent intent, int requestCode);
}
